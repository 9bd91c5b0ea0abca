/*
 * An AWT applet that plots a travel path from pasted text log lines onto a fixed 534-pixel square
 * panel, using lines that hold "YOUR LOCATION IS", "YOU SAY, 'MAP", "YOU SAY, 'LABEL" and "YOU
 * SAY, 'STOP'". Draw, Draw Selected (which uses only the highlighted text) and every repaint pass
 * the text to doDraw. doDraw clears the panel and gets the coordinate limits, either by scanning
 * the lines once or by reading the four limit fields. It then draws a labelled grid and scans the
 * text again, joining successive locations with black segments and placing numbered blue keys. The
 * keys, their label texts and their pixel positions are kept in the key list and two hashtables,
 * which showKey reads to turn a picked key red and show its label. Components are built lazily by
 * their getters, placed at fixed bounds under a null layout, and wired in init to one shared event
 * handler.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.List;
import java.awt.Point;
import java.util.Hashtable;

public class Mapper extends java.applet.Applet {
    private java.awt.Button ivjDrawButton = null;
    /**
     * One listener instance serves every button, the key list and the checkbox; it tells them
     * apart by event source.
     */
    IvjEventHandler ivjEventHandler = new IvjEventHandler();
    private java.awt.List ivjKeyList = null;
    private java.awt.Label ivjKeySelectedText = null;
    private java.awt.TextArea ivjLogText = null;
    private java.awt.Label ivjMapNameText = null;
    private java.awt.Button ivjClearButton = null;
    /**
     * Width and height in pixels of the map panel; translatePoint scales the world limits onto
     * exactly this area and clearMap fills it.
     */
    private static final int gW = 534;
    private static final int gH = 534;
    /**
     * Maps a key number as a string, such as "3", to the text taken from its 'label' line; rebuilt
     * by each doDraw.
     */
    private Hashtable keys = null;
    /**
     * Key last drawn red by showKey; empty when no key has been picked since the last draw.
     */
    private String lastSelected = "";
    /**
     * Maps a key number to the pixel point where its number was drawn, already shifted by (-4,
     * +5), so showKey can redraw the number at the same spot.
     */
    private Hashtable keyCoords = null;
    private java.awt.Panel ivjMapPanel = null;
    private java.awt.Image lastDrawn = null;
    private java.awt.Button ivjDrawSelectedButton = null;
    private java.awt.Checkbox ivjAutoDetect = null;
    private java.awt.TextField ivjEast = null;
    private java.awt.Label ivjELabel = null;
    private java.awt.Label ivjEWLabel = null;
    private java.awt.Label ivjNLabel = null;
    private java.awt.TextField ivjNorth = null;
    private java.awt.Label ivjNSLabel = null;
    private java.awt.Label ivjSLabel = null;
    private java.awt.TextField ivjSouth = null;
    private java.awt.TextField ivjWest = null;
    private java.awt.Label ivjWLabel = null;
    private java.awt.Checkbox ivjMaintainAspect = null;
    private java.awt.Label ivjSLabel1 = null;

    /**
     * With detection on, the four limit fields are greyed and read-only because doDraw overwrites
     * them with the detected limits. The aspect checkbox is usable only then. Switching detection
     * off also unticks it, and the manual branch of doDraw does not read it.
     */
    private void changeAutoDetect(boolean detect) {
        getNorth().setEnabled(!detect);
        getSouth().setEnabled(!detect);
        getEast().setEnabled(!detect);
        getWest().setEnabled(!detect);
        getNorth().setEditable(!detect);
        getSouth().setEditable(!detect);
        getEast().setEditable(!detect);
        getWest().setEditable(!detect);
        getMaintainAspect().setState(detect);
        getMaintainAspect().setEnabled(detect);
        if (detect) {
            getNorth().setBackground(Color.lightGray);
            getSouth().setBackground(Color.lightGray);
            getEast().setBackground(Color.lightGray);
            getWest().setBackground(Color.lightGray);
        } else {
            getNorth().setBackground(Color.white);
            getSouth().setBackground(Color.white);
            getEast().setBackground(Color.white);
            getWest().setBackground(Color.white);
        }
    }

    /**
     * Paints the panel colour over the whole map area and empties the key list and both labels.
     * keys, keyCoords and lastSelected stay as they are until the next doDraw replaces them.
     */
    private void clearMap(Graphics g) {
        g.setColor(new Color(247, 243, 222));
        g.fillRect(0, 0, gW, gH);
        getKeyList().removeAll();
        getMapNameText().setText("");
        getKeySelectedText().setText("");
    }

    /**
     * connEtoC1:  (DrawButton.action.actionPerformed(java.awt.event.ActionEvent) --> Mapper.doDraw(Ljava.lang.String;Ljava.awt.Graphics;Ljava.awt.List;)V)
     * @param arg1 java.awt.event.ActionEvent
     */
    private void connEtoC1(java.awt.event.ActionEvent arg1) {
        // Draws through the panel's own Graphics rather than the applet's and disposes of it
        // afterwards. Any failure, such as unparsable limits or a malformed location line, is
        // printed by handleException and leaves a partly drawn map.
        try {
            Graphics mapGraphics = getMapPanel().getGraphics();
            this.doDraw(getLogText().getText(), mapGraphics, getKeyList());
            mapGraphics.dispose();
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * connEtoC2:  (ClearButton.action.actionPerformed(java.awt.event.ActionEvent) --> Mapper.clearMap(Ljava.awt.Graphics;)V)
     * @param arg1 java.awt.event.ActionEvent
     */
    private void connEtoC2(java.awt.event.ActionEvent arg1) {
        // Same pattern as connEtoC1, but it only clears the panel and the key display.
        try {
            Graphics mapGraphics = this.getMapPanel().getGraphics();
            this.clearMap(mapGraphics);
            mapGraphics.dispose();
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * connEtoC3:  (KeyList.item.itemStateChanged(java.awt.event.ItemEvent) --> Mapper.showKey(Ljava.lang.String;Ljava.awt.Graphics;)V)
     * @param arg1 java.awt.event.ItemEvent
     */
    private void connEtoC3(java.awt.event.ItemEvent arg1) {
        // The key list is single-select, so getSelectedItem gives the one key number that was
        // clicked.
        try {
            Graphics mapGraphics = getMapPanel().getGraphics();
            this.showKey(getKeyList().getSelectedItem(), mapGraphics);
            mapGraphics.dispose();
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * connEtoC4:  (DrawSelectedButton.action.actionPerformed(java.awt.event.ActionEvent) --> Mapper.doDraw(Ljava.lang.String;Ljava.awt.Graphics;Ljava.awt.List;)V)
     * @param arg1 java.awt.event.ActionEvent
     */
    private void connEtoC4(java.awt.event.ActionEvent arg1) {
        // Only the highlighted part of the log is parsed, so the limits, keys and map name come
        // from those lines alone.
        try {
            Graphics mapGraphics = getMapPanel().getGraphics();
            this.doDraw(getLogText().getSelectedText(), mapGraphics, getKeyList());
            mapGraphics.dispose();
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * connEtoC5:  (AutoDetect.item.itemStateChanged(java.awt.event.ItemEvent) --> Mapper.changeAutoDetect(Z)V)
     * @param arg1 java.awt.event.ItemEvent
     */
    private void connEtoC5(java.awt.event.ItemEvent arg1) {
        try {
            // Passes the new checkbox state, so the fields follow each tick or untick.
            this.changeAutoDetect(getAutoDetect().getState());
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * Parses logText twice. The first pass runs only with auto-detect on and finds the bounding
     * box of every location and the map name; the second draws. Lines are cut at each '\n', and
     * every line after the first keeps its leading newline, which the substring searches ignore.
     * Text after the last '\n' is never examined. The grid and the keys depend on LL and UR, so
     * the first pass must finish before anything is drawn.
     */
    public void doDraw(String logText, Graphics g, List keyList) {
        String line = "";
        boolean done = false;
        int newlinePos = 0;
        Point oldCoord = new Point();
        int count = 0;
        Point LL = new Point();
        Point UR = new Point();
        int width, height;
        // Clearing first also empties the key list, so each draw starts without keys from the
        // previous one.
        clearMap(g);
        if (getAutoDetect().getState()) {
            // With newlinePos at 0 the search starts from index 1; the first line is the text up
            // to that newline.
            newlinePos = logText.indexOf('\n', newlinePos + 1);
            String upperLine = "";
            if (newlinePos > -1) {
                line = logText.substring(0, newlinePos);
                upperLine = line.toUpperCase();
            } else {
                // only one line....
                done = true;
            }

            int oldNewlinePos = newlinePos;
            // first turns true at the first location found. Until then LL and UR stay at (0,0),
            // which is also the box used when the log has no location lines.
            boolean first = false;
            while (!done) {
                if (upperLine.indexOf("YOUR LOCATION IS") >= 0) {
                    Point newCoord = getPointFromLine(upperLine);

                    // Grows the box to include the point. For example, (5,8) followed by (-3,12)
                    // gives LL (-3,8) and UR (5,12).
                    if (!first) {
                        LL = new Point(newCoord);
                        UR = new Point(newCoord);
                        first = true;
                    } else {
                        if (newCoord.x < LL.x) {
                            LL.x = newCoord.x;
                        }
                        if (newCoord.y < LL.y) {
                            LL.y = newCoord.y;
                        }

                        if (newCoord.x > UR.x) {
                            UR.x = newCoord.x;
                        }
                        if (newCoord.y > UR.y) {
                            UR.y = newCoord.y;
                        }
                    }
                }
                // find out the map name...
                else if (upperLine.indexOf("YOU SAY, 'MAP") >= 0) {
                    // Skips the 13-character marker and the blank after it, and the name runs to
                    // the next quote. The name is cut from the original line, so its case
                    // survives: "You say, 'map Old Town'" shows Old Town. A later map line
                    // overwrites an earlier one. Without a closing quote, the substring call
                    // throws out of doDraw.
                    int nameStart = upperLine.indexOf("YOU SAY, 'MAP") + 14;
                    String mapName = line.substring(nameStart, upperLine.indexOf("'", nameStart));
                    getMapNameText().setText(mapName);
                }

                // Moves to the next line. The catch only logs to the console and ends the pass.
                try {
                    newlinePos = logText.indexOf('\n', newlinePos + 1);
                    if (newlinePos >= 0) {
                        line = logText.substring(oldNewlinePos, newlinePos);
                        upperLine = line.toUpperCase();
                    } else {
                        done = true;
                    }
                    oldNewlinePos = newlinePos;
                } catch (Exception e) {
                    // out of lines, finish up
                    System.out.println(e.toString());
                    done = true;
                }
            }

            width = UR.x - LL.x;
            height = UR.y - LL.y;
            // Squaring widens the shorter axis equally on both sides about its centre.
            if (getMaintainAspect().getState()) {
                // if we're maintaining a 1:1 aspect ratio, make the limits square
                if (width > height) {
                    // Uses integer halves: width 100 and height 60 move LL.y down by 20 and UR.y
                    // up by 20, which gives a 100 by 100 box. An odd difference loses one unit.
                    LL.y = LL.y - ((width - height) / 2);
                    UR.y = UR.y + ((width - height) / 2);
                } else {
                    LL.x = LL.x - ((height - width) / 2);
                    UR.x = UR.x + ((height - width) / 2);
                }
                width = UR.x - LL.x;
                height = UR.y - LL.y;
            }

            // now, let's put a 7% buffer all the way around
            double perc = 0.07;
            // The casts truncate toward zero. A box from 0 to 100 becomes -7 to 107.
            LL.x = (int) (LL.x - (width * perc));
            UR.x = (int) (UR.x + (width * perc));
            LL.y = (int) (LL.y - (height * perc));
            UR.y = (int) (UR.y + (height * perc));

            // East gets the smaller x and West the larger, because translatePoint draws x reversed
            // and puts LL.x at the right edge. The fields show the buffered limits, so a switch to
            // manual limits reuses them exactly as shown.
            getNorth().setText("" + UR.y);
            getSouth().setText("" + LL.y);
            getEast().setText("" + LL.x);
            getWest().setText("" + UR.x);
        } else {
            // let's get the Lat/Longs from the text boxes
            LL.y = Integer.parseInt(getSouth().getText());
            // Manual limits get neither the aspect squaring nor the buffer. Empty or non-numeric
            // text makes parseInt throw a NumberFormatException after the map was already cleared.
            LL.x = Integer.parseInt(getEast().getText());
            UR.y = Integer.parseInt(getNorth().getText());
            UR.x = Integer.parseInt(getWest().getText());

            width = UR.x - LL.x;
            height = UR.y - LL.y;
        }

        // The grid step for each axis is picked from its span: under 100 gives 10, under 500 gives
        // 50, under 1000 gives 100, under 5000 gives 500, and anything larger gives 1000. A
        // 114-unit width gets a line every 50.
        int horizMin = 0;
        int vertiMin = 0;

        // figure out the horizontal increment values
        if (width < 100) horizMin = 10;
        else if (width < 500) horizMin = 50;
        else if (width < 1000) horizMin = 100;
        else if (width < 5000) horizMin = 500;
        else horizMin = 1000;

        if (height < 100) vertiMin = 10;
        else if (height < 500) vertiMin = 50;
        else if (height < 1000) vertiMin = 100;
        else if (height < 5000) vertiMin = 500;
        else vertiMin = 1000;

        // round to a multiple of the increment
        int current = LL.x / horizMin * horizMin;
        // Integer division rounds toward zero, so the first grid value can fall outside the box.
        // LL.x 137 with step 50 gives 100, which is below LL.x and maps past the panel's right
        // edge, where it is clipped. LL.x -37 gives 0, which is above LL.x.
        int currenty = LL.y / vertiMin * vertiMin;
        // The grey lines are drawn in full before the black numbers, so no line is drawn over a
        // number.
        g.setColor(Color.lightGray);
        // Each vertical line runs from UR.y to LL.y, which is the full panel height.
        for (int horiz = current; horiz < UR.x; horiz += horizMin) {
            Point B = translatePoint(new Point(horiz, UR.y), LL, UR, g);
            Point A = translatePoint(new Point(horiz, LL.y), LL, UR, g);
            // draw the line....
            g.drawLine(B.x, B.y, A.x, A.y);
        }

        for (int vert = currenty; vert < UR.y; vert += vertiMin) {
            Point C = translatePoint(new Point(LL.x, vert), LL, UR, g);
            Point D = translatePoint(new Point(UR.x, vert), LL, UR, g);
            g.drawLine(C.x, C.y, D.x, D.y);
        }

        g.setColor(Color.black);
        for (int horiz = current; horiz < UR.x; horiz += horizMin) {
            // B lies at UR.y, the top edge, so each x value is written just inside the top, 10
            // pixels down and 1 pixel right of its line.
            Point B = translatePoint(new Point(horiz, UR.y), LL, UR, g);
            // label the numbers...
            g.drawString("" + horiz, B.x + 1, B.y + 10);
        }
        for (int vert = currenty; vert < UR.y; vert += vertiMin) {
            Point C = translatePoint(new Point(LL.x, vert), LL, UR, g);
            FontMetrics g_fm = g.getFontMetrics();
            // The text is right-aligned to end one pixel left of the panel's right edge and sits
            // one pixel above its line.
            g.drawString("" + vert, gW - 1 - g_fm.stringWidth("" + vert), C.y - 1);
        }

        // now draw the actual path....
        newlinePos = 0;
        line = "";
        done = false;
        oldCoord = new Point();
        count = 0;
        String upperLine = "";
        // This search starts at index 0, unlike the first pass, so a log that begins with a
        // newline gets an empty first line here.
        newlinePos = logText.indexOf('\n', newlinePos);
        if (newlinePos > -1) {
            line = logText.substring(0, newlinePos);
            upperLine = line.toUpperCase();
        } else {
            // only one line....
            done = true;
        }

        int oldNewlinePos = newlinePos;
        g.setColor(Color.darkGray);
        // The keys, their hashtables and the selection are reset together, so showKey never looks
        // up a key from an earlier draw.
        keyList.removeAll();
        keys = new Hashtable();
        keyCoords = new Hashtable();
        lastSelected = "";
        // inLine tells whether a previous location exists to join. It is false at the start and
        // after each 'stop' line.
        boolean inLine = false;
        while (!done) {
            if (upperLine.indexOf("YOUR LOCATION IS") >= 0) {
                Point newCoord = getPointFromLine(upperLine);

                // Each location after the first in a run is joined to the one before it with a
                // black segment; the first only sets the start point.
                if (inLine) {
                    Point p1 = this.translatePoint(oldCoord, LL, UR, g);
                    Point p2 = this.translatePoint(newCoord, LL, UR, g);
                    g.setColor(Color.black);
                    g.drawLine(p1.x, p1.y, p2.x, p2.y);
                    oldCoord = newCoord;
                } else {
                    inLine = true;
                    oldCoord = newCoord;
                }
            } else if (upperLine.indexOf("YOU SAY, 'STOP'") >= 0) {
                // Breaks the path, so the next location starts a new run with no connecting
                // segment.
                inLine = false;
            }
            else if (upperLine.indexOf("YOU SAY, 'LABEL") >= 0) {
                // Skips the 15-character marker and the blank after it. "You say, 'label Inn'"
                // gives Inn, kept in its original case.
                int labelStart = upperLine.indexOf("YOU SAY, 'LABEL") + 16;
                String label = line.substring(labelStart, upperLine.indexOf("'", labelStart));
                // the label's position is taken from the following line
                newlinePos = logText.indexOf('\n', newlinePos + 1);
                if (newlinePos >= 0) {
                    line = logText.substring(oldNewlinePos, newlinePos);
                    upperLine = line.toUpperCase();
                } else {
                    done = true;
                }
                oldNewlinePos = newlinePos;
                // The next line must be a location line; otherwise getPointFromLine throws and the
                // rest of the log is not drawn. The read step below then moves past this line, so
                // it adds no segment to the path.
                Point A = translatePoint(getPointFromLine(upperLine), LL, UR, g);
                count++;
                g.setColor(Color.blue);
                // The number starts 4 pixels left of the point with its baseline 5 below it. The
                // shifted point is stored so that showKey redraws at the same spot.
                A.x -= 4;
                A.y += 5;
                g.drawString("" + count, A.x, A.y);

                // Keys are numbered from 1 in log order, and the same string serves as the list
                // item, the keys entry and the keyCoords entry.
                String key = "" + count;
                keyList.add(key);
                keys.put(key, label);
                keyCoords.put(key, A);
            }

            // Same line advance as in the first pass. A label line has already advanced once, so
            // the line after its location line comes next.
            try {
                newlinePos = logText.indexOf('\n', newlinePos + 1);
                if (newlinePos >= 0) {
                    line = logText.substring(oldNewlinePos, newlinePos);
                    upperLine = line.toUpperCase();
                } else {
                    // out of lines, finish up
                    done = true;
                }
                oldNewlinePos = newlinePos;
            } catch (Exception e) {
                // out of lines, finish up
                System.out.println(e.toString());
                done = true;
            }
        }
    }

    /**
     * Returns information about this applet.
     * @return java.lang.String
     */
    public String getAppletInfo() {
        // Returns fixed descriptive text only; it takes no part in drawing.
        return "Mapper\n" +
               "\n" +
               "Insert the type's description here.\n" +
               "Creation date: (12/12/01 3:28:34 PM)\n" +
               "@author: Pat Sample\n";
    }

    /**
     * Return the AutoDetect property value.
     * @return java.awt.Checkbox
     */
    private java.awt.Checkbox getAutoDetect() {
        // Built on the first call and cached, so every later call, including the event handler's
        // source checks, gets the same instance. It starts ticked, so limits are detected until
        // the user unticks it.
        if (ivjAutoDetect == null) {
            try {
                ivjAutoDetect = new java.awt.Checkbox();
                ivjAutoDetect.setName("AutoDetect");
                ivjAutoDetect.setBounds(419, 62, 118, 16);
                ivjAutoDetect.setLabel("Auto Detect Limits");
                ivjAutoDetect.setState(true);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjAutoDetect;
    }

    /**
     * Return the ClearButton property value.
     * @return java.awt.Button
     */
    private java.awt.Button getClearButton() {
        if (ivjClearButton == null) {
            try {
                ivjClearButton = new java.awt.Button();
                ivjClearButton.setName("ClearButton");
                ivjClearButton.setBounds(481, 8, 56, 23);
                ivjClearButton.setActionCommand("ClearButton");
                ivjClearButton.setLabel("Clear");
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjClearButton;
    }

    /**
     * Return the DrawButton property value.
     * @return java.awt.Button
     */
    private java.awt.Button getDrawButton() {
        if (ivjDrawButton == null) {
            try {
                ivjDrawButton = new java.awt.Button();
                ivjDrawButton.setName("DrawButton");
                ivjDrawButton.setBounds(419, 8, 58, 23);
                ivjDrawButton.setActionCommand("DrawButton");
                ivjDrawButton.setLabel("Draw");
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjDrawButton;
    }

    /**
     * Return the DrawSelectedButton property value.
     * @return java.awt.Button
     */
    private java.awt.Button getDrawSelectedButton() {
        if (ivjDrawSelectedButton == null) {
            try {
                ivjDrawSelectedButton = new java.awt.Button();
                ivjDrawSelectedButton.setName("DrawSelectedButton");
                ivjDrawSelectedButton.setBounds(419, 34, 118, 23);
                ivjDrawSelectedButton.setActionCommand("DrawSelectedButton");
                ivjDrawSelectedButton.setLabel("Draw Selected");
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjDrawSelectedButton;
    }

    /**
     * Return the East property value.
     * @return java.awt.TextField
     */
    private java.awt.TextField getEast() {
        // Starts grey and locked to match the ticked AutoDetect; changeAutoDetect later switches
        // all four limit fields together.
        if (ivjEast == null) {
            try {
                ivjEast = new java.awt.TextField();
                ivjEast.setName("East");
                ivjEast.setText("");
                ivjEast.setBackground(Color.lightGray);
                ivjEast.setFont(new java.awt.Font("dialog", java.awt.Font.PLAIN, 10));
                ivjEast.setBounds(499, 162, 41, 18);
                ivjEast.setEditable(false);
                ivjEast.setEnabled(false);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjEast;
    }

    /**
     * Return the ELabel property value.
     * @return java.awt.Label
     */
    private java.awt.Label getELabel() {
        if (ivjELabel == null) {
            try {
                ivjELabel = new java.awt.Label();
                ivjELabel.setName("ELabel");
                ivjELabel.setAlignment(java.awt.Label.RIGHT);
                ivjELabel.setText("E");
                ivjELabel.setBounds(484, 162, 14, 18);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjELabel;
    }

    /**
     * Return the EWLabel property value.
     * @return java.awt.Label
     */
    private java.awt.Label getEWLabel() {
        if (ivjEWLabel == null) {
            try {
                ivjEWLabel = new java.awt.Label();
                ivjEWLabel.setName("EWLabel");
                ivjEWLabel.setText("Horizontal Limits");
                ivjEWLabel.setBounds(419, 142, 128, 20);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjEWLabel;
    }

    /**
     * Return the KeyList property value.
     * @return java.awt.List
     */
    private java.awt.List getKeyList() {
        if (ivjKeyList == null) {
            try {
                // 50 visible rows in single-select mode; each item is a key number.
                ivjKeyList = new java.awt.List(50);
                ivjKeyList.setName("KeyList");
                ivjKeyList.setBackground(Color.lightGray);
                ivjKeyList.setBounds(382, 8, 31, 172);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjKeyList;
    }

    /**
     * Return the KeySelectedText property value.
     * @return java.awt.Label
     */
    private java.awt.Label getKeySelectedText() {
        if (ivjKeySelectedText == null) {
            try {
                ivjKeySelectedText = new java.awt.Label();
                ivjKeySelectedText.setName("KeySelectedText");
                ivjKeySelectedText.setAlignment(java.awt.Label.RIGHT);
                ivjKeySelectedText.setText("Nothing currently selected");
                ivjKeySelectedText.setBounds(286, 183, 256, 23);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjKeySelectedText;
    }

    /**
     * Return the LogText property value.
     * @return java.awt.TextArea
     */
    private java.awt.TextArea getLogText() {
        if (ivjLogText == null) {
            try {
                ivjLogText = new java.awt.TextArea();
                ivjLogText.setName("LogText");
                ivjLogText.setText("Enter log text here");
                ivjLogText.setBounds(8, 8, 369, 172);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjLogText;
    }

    /**
     * Return the MaintainAspect property value.
     * @return java.awt.Checkbox
     */
    private java.awt.Checkbox getMaintainAspect() {
        if (ivjMaintainAspect == null) {
            try {
                ivjMaintainAspect = new java.awt.Checkbox();
                ivjMaintainAspect.setName("MaintainAspect");
                ivjMaintainAspect.setBounds(419, 82, 118, 16);
                ivjMaintainAspect.setLabel("1:1 Aspect Ratio");
                // Ticked by default, as AutoDetect is, so new maps are squared before the buffer
                // is added.
                ivjMaintainAspect.setState(true);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjMaintainAspect;
    }

    /**
     * Return the MapNameText property value.
     * @return java.awt.Label
     */
    private java.awt.Label getMapNameText() {
        if (ivjMapNameText == null) {
            try {
                ivjMapNameText = new java.awt.Label();
                ivjMapNameText.setName("MapNameText");
                ivjMapNameText.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 18));
                ivjMapNameText.setText("No map name assigned");
                ivjMapNameText.setBounds(7, 183, 256, 23);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjMapNameText;
    }

    /**
     * Return the MapPanel property value.
     * @return java.awt.Panel
     */
    private java.awt.Panel getMapPanel() {
        if (ivjMapPanel == null) {
            try {
                ivjMapPanel = new java.awt.Panel();
                ivjMapPanel.setName("MapPanel");
                ivjMapPanel.setLayout(null);
                // The background matches the colour clearMap fills with. The size is gW by gH, so
                // translatePoint's pixel range covers exactly this panel.
                ivjMapPanel.setBackground(new java.awt.Color(247, 243, 222));
                ivjMapPanel.setBounds(8, 208, gW, gH);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjMapPanel;
    }

    /**
     * Return the NLabel property value.
     * @return java.awt.Label
     */
    private java.awt.Label getNLabel() {
        if (ivjNLabel == null) {
            try {
                ivjNLabel = new java.awt.Label();
                ivjNLabel.setName("NLabel");
                ivjNLabel.setAlignment(java.awt.Label.RIGHT);
                ivjNLabel.setText("N");
                ivjNLabel.setBounds(484, 121, 14, 18);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjNLabel;
    }

    /**
     * Return the North property value.
     * @return java.awt.TextField
     */
    private java.awt.TextField getNorth() {
        if (ivjNorth == null) {
            try {
                ivjNorth = new java.awt.TextField();
                ivjNorth.setName("North");
                ivjNorth.setText("");
                ivjNorth.setBackground(Color.lightGray);
                ivjNorth.setFont(new java.awt.Font("dialog", java.awt.Font.PLAIN, 10));
                ivjNorth.setBounds(499, 121, 41, 18);
                ivjNorth.setEditable(false);
                ivjNorth.setEnabled(false);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjNorth;
    }

    /**
     * Return the NSLabel property value.
     * @return java.awt.Label
     */
    private java.awt.Label getNSLabel() {
        if (ivjNSLabel == null) {
            try {
                ivjNSLabel = new java.awt.Label();
                ivjNSLabel.setName("NSLabel");
                ivjNSLabel.setText("Vertical Limits");
                ivjNSLabel.setBounds(419, 101, 128, 20);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjNSLabel;
    }

    /**
     * Reads the coordinates from a "YOUR LOCATION IS" line; the first
     * number is the y value, the second the x value.
     * @param upperLine
     * @return java.awt.Point
     */
    private Point getPointFromLine(String upperLine) {
        // 17 skips "YOUR LOCATION IS" (16 characters) and the blank after it. Parts are split at
        // the first two commas, and the first part holds the y value. So "YOUR LOCATION IS 12.5,
        // -30.2, 4.0" gives Point(-30, 12).
        int yStart = upperLine.indexOf("YOUR LOCATION IS") + 17;
        // A line with fewer than two commas after the marker gives -1 here, and the substring
        // calls below then throw StringIndexOutOfBoundsException, which reaches the caller.
        int yEnd = upperLine.indexOf(",", yStart + 1);
        int xEnd = upperLine.indexOf(",", yEnd + 1);
        // stripDecs drops each part's decimals, so whole numbers read the same as ".00" ones.
        String yCoordStr = stripDecs(upperLine.substring(yStart, yEnd));
        String xCoordStr = stripDecs(upperLine.substring(yEnd + 1, xEnd));
        String zCoordStr = stripDecs(upperLine.substring(xEnd + 1));

        // Point takes (x, y), so the second number read is passed first.
        return new Point(Integer.parseInt(xCoordStr), Integer.parseInt(yCoordStr));
    }

    /**
     * Return the SLabel property value.
     * @return java.awt.Label
     */
    private java.awt.Label getSLabel() {
        if (ivjSLabel == null) {
            try {
                ivjSLabel = new java.awt.Label();
                ivjSLabel.setName("SLabel");
                ivjSLabel.setAlignment(java.awt.Label.RIGHT);
                ivjSLabel.setText("S");
                ivjSLabel.setBounds(422, 121, 14, 18);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjSLabel;
    }

    /**
     * Return the SLabel1 property value.
     * @return java.awt.Label
     */
    private java.awt.Label getSLabel1() {
        if (ivjSLabel1 == null) {
            try {
                ivjSLabel1 = new java.awt.Label();
                ivjSLabel1.setName("SLabel1");
                ivjSLabel1.setAlignment(java.awt.Label.RIGHT);
                ivjSLabel1.setText("S");
                ivjSLabel1.setBounds(419, 121, 14, 18);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjSLabel1;
    }

    /**
     * Return the South property value.
     * @return java.awt.TextField
     */
    private java.awt.TextField getSouth() {
        if (ivjSouth == null) {
            try {
                ivjSouth = new java.awt.TextField();
                ivjSouth.setName("South");
                ivjSouth.setText("");
                ivjSouth.setBackground(Color.lightGray);
                ivjSouth.setFont(new java.awt.Font("dialog", java.awt.Font.PLAIN, 10));
                ivjSouth.setBounds(437, 121, 41, 18);
                ivjSouth.setEditable(false);
                ivjSouth.setEnabled(false);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjSouth;
    }

    /**
     * Return the West property value.
     * @return java.awt.TextField
     */
    private java.awt.TextField getWest() {
        if (ivjWest == null) {
            try {
                ivjWest = new java.awt.TextField();
                ivjWest.setName("West");
                ivjWest.setText("");
                ivjWest.setBackground(Color.lightGray);
                ivjWest.setFont(new java.awt.Font("dialog", java.awt.Font.PLAIN, 10));
                ivjWest.setBounds(437, 162, 41, 18);
                ivjWest.setEditable(false);
                ivjWest.setEnabled(false);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjWest;
    }

    /**
     * Return the WLabel property value.
     * @return java.awt.Label
     */
    private java.awt.Label getWLabel() {
        if (ivjWLabel == null) {
            try {
                ivjWLabel = new java.awt.Label();
                ivjWLabel.setName("WLabel");
                ivjWLabel.setAlignment(java.awt.Label.RIGHT);
                ivjWLabel.setText("W");
                ivjWLabel.setBounds(422, 162, 14, 18);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjWLabel;
    }

    /**
     * Called whenever the part throws an exception; prints it to the console.
     * @param ivjExc java.lang.Throwable
     */
    private void handleException(java.lang.Throwable ivjExc) {
        // Prints to standard output and returns, so each event handler ends quietly after a
        // failure.
        ivjExc.printStackTrace(System.out);
    }

    /**
     * Initializes connections
     */
    private void initConnections() throws java.lang.Exception {
        // All five sources share ivjEventHandler: the buttons send action events, and the list and
        // checkbox send item events.
        getDrawButton().addActionListener(ivjEventHandler);
        getClearButton().addActionListener(ivjEventHandler);
        getKeyList().addItemListener(ivjEventHandler);
        getDrawSelectedButton().addActionListener(ivjEventHandler);
        getAutoDetect().addItemListener(ivjEventHandler);
    }

    /**
     * Initialize the applet.
     */
    public void init() {
        try {
            super.init();
            setName("Mapper");
            // With a null layout, each component sits at the bounds its getter sets.
            this.setLayout(null);
            this.setBackground(java.awt.Color.lightGray);
            setSize(550, 750);
            // Each getter creates its component here on first use, and the component's name is
            // passed as the constraint.
            add(getMapPanel(), getMapPanel().getName());
            add(getLogText(), getLogText().getName());
            add(getDrawButton(), getDrawButton().getName());
            add(getKeyList(), getKeyList().getName());
            add(getKeySelectedText(), getKeySelectedText().getName());
            add(getMapNameText(), getMapNameText().getName());
            add(getClearButton(), getClearButton().getName());
            add(getDrawSelectedButton(), getDrawSelectedButton().getName());
            add(getNSLabel(), getNSLabel().getName());
            add(getSLabel(), getSLabel().getName());
            add(getSouth(), getSouth().getName());
            add(getEWLabel(), getEWLabel().getName());
            add(getWLabel(), getWLabel().getName());
            add(getWest(), getWest().getName());
            add(getAutoDetect(), getAutoDetect().getName());
            add(getNLabel(), getNLabel().getName());
            add(getNorth(), getNorth().getName());
            add(getELabel(), getELabel().getName());
            add(getEast(), getEast().getName());
            add(getMaintainAspect(), getMaintainAspect().getName());
            add(getSLabel1(), getSLabel1().getName());
            // Listeners are added only after every component exists.
            initConnections();
            // Selecting the placeholder text and focusing the area lets the first paste or
            // keystroke replace it.
            getLogText().selectAll();
            getLogText().requestFocus();
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * Each getter returns its own distinct cached component, so at most one branch runs for each
     * event.
     */
    class IvjEventHandler implements java.awt.event.ActionListener, java.awt.event.ItemListener {
        public void actionPerformed(java.awt.event.ActionEvent e) {
            if (e.getSource() == Mapper.this.getDrawButton())
                connEtoC1(e);
            if (e.getSource() == Mapper.this.getClearButton())
                connEtoC2(e);
            if (e.getSource() == Mapper.this.getDrawSelectedButton())
                connEtoC4(e);
        }
        public void itemStateChanged(java.awt.event.ItemEvent e) {
            // Picking a key highlights it; ticking AutoDetect changes which limit fields are
            // editable.
            if (e.getSource() == Mapper.this.getKeyList())
                connEtoC3(e);
            if (e.getSource() == Mapper.this.getAutoDetect())
                connEtoC5(e);
        }
    }

    /**
     * Starts the application.
     * @param args an array of command-line arguments
     */
    public static void main(java.lang.String[] args) {
        try {
            java.awt.Frame frame = new java.awt.Frame();
            Mapper aMapper;
            aMapper = (Mapper) java.beans.Beans.instantiate(Mapper.class.getClassLoader(), "Mapper");
            frame.add("Center", aMapper);
            frame.setSize(aMapper.getSize());
            frame.addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowClosing(java.awt.event.WindowEvent e) {
                    // Closing the window ends the whole program.
                    System.exit(0);
                }
            });
            frame.show();
            // Insets are read after the frame is shown. Adding them grows the frame so the applet
            // keeps its full area inside the window borders.
            java.awt.Insets insets = frame.getInsets();
            frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top + insets.bottom);
            frame.setVisible(true);
        } catch (Throwable exception) {
            System.err.println("Exception occurred in main() of java.applet.Applet");
            exception.printStackTrace(System.out);
        }
    }

    /**
     * Redraws the map from the current log text whenever the applet is painted.
     */
    public void paint(Graphics g) {
        super.paint(g);
        // Every repaint reparses the whole log onto the panel's own Graphics. This also empties
        // the key list, clears the key text and drops the red highlight.
        Graphics mapGraphics = getMapPanel().getGraphics();
        doDraw(getLogText().getText(), mapGraphics, getKeyList());
        mapGraphics.dispose();
    }

    /**
     * Highlights the selected key on the map and shows its label.
     * @param selected
     * @param g
     */
    private void showKey(String selected, Graphics g) {
        // doDraw resets lastSelected when it rebuilds keyCoords, so it names a key of the current
        // map. The previous key goes back to blue before the new one turns red, so only one key is
        // red at a time.
        if (lastSelected != null && !lastSelected.equals("")) {
            // keyCoords holds the shifted drawing point, so the old number is redrawn in blue at
            // the same spot.
            Point oldPoint = (Point) keyCoords.get(lastSelected);
            g.setColor(Color.blue);
            g.drawString(lastSelected, oldPoint.x, oldPoint.y);
        }

        // selected must be a key in keyCoords; its number is redrawn in red at the stored point.
        Point A = (Point) keyCoords.get(selected);
        g.setColor(Color.red);
        g.drawString(selected, A.x, A.y);

        String label = (String) keys.get(selected);
        // Shows, for example, "2 - Inn".
        getKeySelectedText().setText(selected + " - " + label);
        lastSelected = selected;
    }

    /**
     * Drops leading blanks and everything from the decimal point on.
     * @param value
     * @return java.lang.String
     */
    private String stripDecs(String value) {
        // Cutting the text at '.' truncates toward zero: " -30.7" becomes "-30" and " 12.9"
        // becomes "12". A value without a '.', such as " 200", is kept whole. A value of only
        // blanks makes charAt run off the end.
        int start = 0;
        while (value.charAt(start) == ' ') {
            start++;
        }
        int end = value.indexOf('.');
        return value.substring(start, end < 0 ? value.length() : end);
    }

    /**
     * @param coord
     * @param LL
     * @param UR
     * @param g
     * @return java.awt.Point
     */
    private Point translatePoint(Point coord, Point LL, Point UR, Graphics g) {
        // Maps a world point to panel pixels with both axes reversed: LL.x lands on the right edge
        // (gW) and UR.x on the left, LL.y on the bottom (gH) and UR.y on the top. With LL=(0,0)
        // and UR=(100,100), the point (25,75) gives x_per 0.25 and y_per 0.75, so pixel (400,133)
        // after truncation.
        // establish the coordinates, map to the graphics
        // ratio of this point's x to the total
        double x_per = (double) (coord.x - LL.x) / (UR.x - LL.x);
        // If UR equals LL on an axis, this division gives NaN or an infinity. The int cast then
        // turns NaN into 0 and an infinity into the int minimum or maximum.
        double y_per = (double) (coord.y - LL.y) / (UR.y - LL.y);

        return new Point((int) (gW * (1 - (x_per))), (int) (gH * (1 - (y_per))));
    }
}
