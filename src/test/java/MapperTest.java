/*
 * Tests the Mapper window end to end. Each test starts the program through its main, takes the
 * visible frame, finds Mapper's controls by component name and drives them by calling their
 * registered listeners on the event thread. Results are checked in two ways: through control texts
 * and list items, and through pixels of a screen capture of the map panel. After each action,
 * settle waits for repaints to finish, and at converts log coordinates to pixels using the limits
 * shown in the North, South, West and East fields.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Starts Mapper through its own main, finds the controls by name, calls their registered
 * listeners, and reads the map panel back from the screen.
 */
public class MapperTest {
    /**
     * Locations span y 50 to 300 and x 200 to 400; no segment joins (100, 300) to (300, 400).
     */
    private static final String LOG =
        "You say, 'map Old Road'\n" +
        "Your Location is 50.00, 200.00, 0.00\n" +
        "Your Location is 100.00, 300.00, 0.00\n" +
        "You say, 'label Old Mill'\n" +
        "Your Location is 150.00, 250.00, 0.00\n" +
        "You say, 'stop'\n" +
        "Your Location is 300.00, 400.00, 0.00\n" +
        "Your Location is 250.00, 350.00, 0.00\n" +
        "You say, 'label Gate'\n" +
        "Your Location is 200.00, 380.00, 0.00\n";
    /**
     * End of the log's first five lines, through the first label's location line and its newline.
     */
    private static final int FIRST_LABEL_END = LOG.indexOf("You say, 'stop'");
    /**
     * Map panel fill colour; the tests compare it by exact RGB to pixels that should stay blank.
     */
    private static final Color BACKGROUND = new Color(247, 243, 222);

    private Frame frame;
    private Mapper mapper;
    private Robot robot;

    /**
     * Opens a fresh window before every test; stop disposes of it afterwards, so no state carries
     * from one test to the next.
     */
    @Before
    public void start() throws Exception {
        robot = new Robot();
        Mapper.main(new String[0]);
        // Keeps the last visible frame that getFrames returns; the test assumes main leaves
        // exactly one frame showing.
        for (Frame f : Frame.getFrames()) {
            if (f.isVisible()) {
                frame = f;
            }
        }
        // Assumes main adds the Mapper as the frame's first child; every later find searches only
        // Mapper's direct children.
        mapper = (Mapper) frame.getComponent(0);
        settle();
    }

    @After
    public void stop() throws Exception {
        EventQueue.invokeAndWait(() -> frame.dispose());
    }

    @Test
    public void startOpensTheWindowWithEveryControl() {
        assertEquals(new Dimension(550, 750), mapper.getSize());
        TextArea log = find("LogText");
        assertEquals("Enter log text here", log.getText());
        assertEquals("Enter log text here", log.getSelectedText());
        assertTrue(find("KeyList").isShowing());
        assertEquals("Draw", this.<Button>find("DrawButton").getLabel());
        assertEquals("Clear", this.<Button>find("ClearButton").getLabel());
        assertEquals("Draw Selected", this.<Button>find("DrawSelectedButton").getLabel());
        assertTrue(this.<Checkbox>find("AutoDetect").getState());
        assertTrue(this.<Checkbox>find("MaintainAspect").getState());
        for (String name : new String[] {"North", "South", "West", "East"}) {
            TextField field = find(name);
            assertFalse(field.isEditable());
            assertEquals(Color.lightGray, field.getBackground());
        }
        assertTrue(find("MapPanel").isShowing());
        assertEquals(BACKGROUND, find("MapPanel").getBackground());
    }

    /**
     * With auto limits and aspect kept, both spans come out as 285 (317 - 32 and 442 - 157), so
     * log units map evenly onto the square map.
     */
    @Test
    public void drawShowsNameLimitsGridPathAndKeys() throws Exception {
        setLog(LOG);
        click("DrawButton");
        assertEquals("Old Road", this.<Label>find("MapNameText").getText());
        assertLimits("317", "32", "442", "157");
        assertArrayEquals(new String[] {"1", "2"}, keyList().getItems());
        BufferedImage map = map();
        assertTrue(near(map, at(75, 250), Color.black, 1));
        assertTrue(near(map, at(275, 375), Color.black, 1));
        // (200, 350) is the midpoint of (100, 300) and (300, 400); no black within 3 pixels shows
        // that 'stop' left those two points unjoined.
        assertFalse(near(map, at(200, 350), Color.black, 3));
        assertTrue(near(map, at(150, 250), Color.blue, 6));
        assertTrue(near(map, at(200, 380), Color.blue, 6));
        assertTrue(near(map, at(120, 300), Color.lightGray, 1));
        // Looks for black in an 11 by 11 square near the top edge, 8 pixels right of the column
        // where x 300 falls.
        assertTrue(near(map, new Point(at(0, 300).x + 8, 6), Color.black, 5));
        // A spot expected to hold no drawing, compared by exact RGB.
        assertEquals(BACKGROUND.getRGB(), map.getRGB(491, 50));
    }

    /**
     * The selection covers the map line, two locations, the label and its location: y runs 50 to
     * 150 and x runs 200 to 300, and both spans become 114 on screen.
     */
    @Test
    public void drawSelectedReadsOnlyTheHighlightedLines() throws Exception {
        setLog(LOG);
        select(0, FIRST_LABEL_END);
        click("DrawSelectedButton");
        assertLimits("157", "43", "307", "193");
        assertArrayEquals(new String[] {"1"}, keyList().getItems());
        BufferedImage map = map();
        assertTrue(near(map, at(75, 250), Color.black, 1));
        assertTrue(near(map, at(150, 250), Color.blue, 6));
    }

    @Test
    public void pickingAKeyTurnsItRedAndThePreviousOneBlue() throws Exception {
        setLog(LOG);
        click("DrawButton");
        pick("2");
        assertEquals("2 - Gate", this.<Label>find("KeySelectedText").getText());
        assertTrue(near(map(), at(200, 380), Color.red, 6));
        pick("1");
        assertEquals("1 - Old Mill", this.<Label>find("KeySelectedText").getText());
        BufferedImage map = map();
        assertTrue(near(map, at(150, 250), Color.red, 6));
        assertTrue(near(map, at(200, 380), Color.blue, 6));
        // Checks that the earlier key has lost its red and not only gained blue.
        assertFalse(near(map, at(200, 380), Color.red, 6));
    }

    /**
     * Key 2 is picked while two keys exist, then the redraw leaves only key 1; picking it must
     * still work although the old selection no longer exists.
     */
    @Test
    public void pickingAKeyWorksAfterARedrawWithFewerKeys() throws Exception {
        setLog(LOG);
        click("DrawButton");
        pick("2");
        select(0, FIRST_LABEL_END);
        click("DrawSelectedButton");
        pick("1");
        assertEquals("1 - Old Mill", this.<Label>find("KeySelectedText").getText());
        assertTrue(near(map(), at(150, 250), Color.red, 6));
    }

    @Test
    public void clearBlanksMapKeysAndTexts() throws Exception {
        setLog(LOG);
        click("DrawButton");
        pick("1");
        click("ClearButton");
        assertEquals(0, keyList().getItemCount());
        assertEquals("", this.<Label>find("MapNameText").getText());
        assertEquals("", this.<Label>find("KeySelectedText").getText());
        BufferedImage map = map();
        // Compares every pixel, so any leftover line, dot or grid mark fails the test.
        for (int x = 0; x < map.getWidth(); x++) {
            for (int y = 0; y < map.getHeight(); y++) {
                assertEquals(BACKGROUND.getRGB(), map.getRGB(x, y));
            }
        }
    }

    @Test
    public void autoDetectOffDrawsWithTheTypedLimits() throws Exception {
        // Turning auto-detect off should unlock and whiten the four limit fields and should clear
        // and disable MaintainAspect.
        setState("AutoDetect", false);
        for (String name : new String[] {"North", "South", "West", "East"}) {
            TextField field = find(name);
            assertTrue(field.isEditable());
            assertEquals(Color.white, field.getBackground());
        }
        Checkbox aspect = find("MaintainAspect");
        assertFalse(aspect.getState());
        assertFalse(aspect.isEnabled());
        setLimits("500", "0", "600", "100");
        setLog(LOG);
        click("DrawButton");
        assertLimits("500", "0", "600", "100");
        BufferedImage map = map();
        assertTrue(near(map, at(75, 250), Color.black, 1));
        assertTrue(near(map, at(150, 250), Color.blue, 6));
    }

    @Test
    public void aspectOffDrawsWithTheTightLimits() throws Exception {
        // Sets only the box's state and fires no listener, so the tighter limits show that Draw
        // reads the box itself; west - east is 228 here against 285 for north - south.
        this.<Checkbox>find("MaintainAspect").setState(false);
        setLog(LOG);
        click("DrawButton");
        assertLimits("317", "32", "414", "186");
        assertTrue(near(map(), at(75, 250), Color.black, 1));
    }

    @Test
    public void paintRedrawsTheMapFromTheWholeLog() throws Exception {
        setLog(LOG);
        select(0, FIRST_LABEL_END);
        click("DrawSelectedButton");
        // Paint is called directly with Mapper's own graphics; the test expects it to rebuild
        // limits, keys and path from the whole log, not from the last selection.
        EventQueue.invokeAndWait(() -> mapper.paint(mapper.getGraphics()));
        assertLimits("317", "32", "442", "157");
        assertArrayEquals(new String[] {"1", "2"}, keyList().getItems());
        assertTrue(near(map(), at(275, 375), Color.black, 1));
    }

    @Test
    public void badInputLeavesTheWindowWorking() throws Exception {
        // A location line with two numbers, a label with no location after it, and a map line with
        // no closing quote.
        String[] badLogs = {
            "Your Location is 50.00, 200.00\n",
            "Your Location is 50.00, 200.00, 0.00\nYou say, 'label Gate'\n",
            "You say, 'map Old Road\n"
        };
        for (String badLog : badLogs) {
            setLog(badLog);
            click("DrawButton");
            assertDrawsFully();
        }
        setState("AutoDetect", false);
        // An empty North field with auto-detect off; auto-detect is then turned back on before the
        // full draw that must still succeed.
        setLimits("", "0", "600", "100");
        click("DrawButton");
        setState("AutoDetect", true);
        assertDrawsFully();
    }

    /**
     * Draws the full LOG and checks limits, keys, a path point and a key dot, proving that the
     * earlier bad input left nothing behind.
     */
    private void assertDrawsFully() throws Exception {
        setLog(LOG);
        click("DrawButton");
        assertLimits("317", "32", "442", "157");
        assertArrayEquals(new String[] {"1", "2"}, keyList().getItems());
        BufferedImage map = map();
        assertTrue(near(map, at(275, 375), Color.black, 1));
        assertTrue(near(map, at(200, 380), Color.blue, 6));
    }

    private void assertLimits(String north, String south, String west, String east) {
        assertEquals(north, this.<TextField>find("North").getText());
        assertEquals(south, this.<TextField>find("South").getText());
        assertEquals(west, this.<TextField>find("West").getText());
        assertEquals(east, this.<TextField>find("East").getText());
    }

    /**
     * Searches only Mapper's direct children and throws AssertionError when no name matches; the
     * unchecked cast fails only where the result is assigned to a different control type.
     */
    @SuppressWarnings("unchecked")
    private <T extends Component> T find(String name) {
        for (Component c : mapper.getComponents()) {
            if (name.equals(c.getName())) {
                return (T) c;
            }
        }
        throw new AssertionError("no component " + name);
    }

    private List keyList() {
        return find("KeyList");
    }

    private void setLog(String text) throws Exception {
        EventQueue.invokeAndWait(() -> this.<TextArea>find("LogText").setText(text));
    }

    private void select(int start, int end) throws Exception {
        EventQueue.invokeAndWait(() -> this.<TextArea>find("LogText").select(start, end));
    }

    private void setLimits(String north, String south, String west, String east) throws Exception {
        EventQueue.invokeAndWait(() -> {
            this.<TextField>find("North").setText(north);
            this.<TextField>find("South").setText(south);
            this.<TextField>find("West").setText(west);
            this.<TextField>find("East").setText(east);
        });
    }

    /**
     * Calls the button's listeners directly on the event thread instead of posting an event, so
     * the action has finished when invokeAndWait returns; settle then lets the repaint reach the
     * screen.
     */
    private void click(String name) throws Exception {
        Button button = find(name);
        ActionEvent e = new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand());
        EventQueue.invokeAndWait(() -> {
            for (ActionListener l : button.getActionListeners()) {
                l.actionPerformed(e);
            }
        });
        settle();
    }

    private void setState(String name, boolean state) throws Exception {
        Checkbox box = find(name);
        ItemEvent e = new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box.getLabel(),
            state ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
        EventQueue.invokeAndWait(() -> {
            // The state is set before the listeners run, so a listener that reads getState sees
            // the new value.
            box.setState(state);
            for (ItemListener l : box.getItemListeners()) {
                l.itemStateChanged(e);
            }
        });
        settle();
    }

    /**
     * Selects the key's row and then calls the list's item listeners with a SELECTED event whose
     * item is the key text.
     */
    private void pick(String key) throws Exception {
        List list = keyList();
        ItemEvent e = new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, key, ItemEvent.SELECTED);
        EventQueue.invokeAndWait(() -> {
            list.select(java.util.Arrays.asList(list.getItems()).indexOf(key));
            for (ItemListener l : list.getItemListeners()) {
                l.itemStateChanged(e);
            }
        });
        settle();
    }

    /**
     * Lets the X server and the event queue finish; Robot.waitForIdle stalls for seconds once the
     * key list has a selection.
     */
    private void settle() throws Exception {
        // Runs after any events already queued, such as repaints posted by the listeners.
        EventQueue.invokeAndWait(() -> { });
        // Flushes pending drawing to the display before the wait.
        java.awt.Toolkit.getDefaultToolkit().sync();
        Thread.sleep(300);
        // Runs after any events queued during the sleep, so the later capture sees their drawing.
        EventQueue.invokeAndWait(() -> { });
    }

    /**
     * Reads real screen pixels, so the panel must be showing and uncovered at capture time.
     */
    private BufferedImage map() {
        Component panel = find("MapPanel");
        return robot.createScreenCapture(new Rectangle(panel.getLocationOnScreen(), panel.getSize()));
    }

    /**
     * Pixel of a log location on the 534 by 534 map, from the limits shown in the fields.
     */
    private Point at(double y, double x) {
        double north = Double.parseDouble(this.<TextField>find("North").getText());
        double south = Double.parseDouble(this.<TextField>find("South").getText());
        double west = Double.parseDouble(this.<TextField>find("West").getText());
        double east = Double.parseDouble(this.<TextField>find("East").getText());
        return new Point((int) (534 * (1 - (x - east) / (west - east))),
            (int) (534 * (1 - (y - south) / (north - south))));
    }

    /**
     * Scans a square of side 2 * radius + 1 around p, clipped to the image, and compares exact
     * RGB; radius 6 checks up to 169 pixels, and any single match is enough.
     */
    private boolean near(BufferedImage map, Point p, Color color, int radius) {
        for (int x = Math.max(0, p.x - radius); x <= Math.min(map.getWidth() - 1, p.x + radius); x++) {
            for (int y = Math.max(0, p.y - radius); y <= Math.min(map.getHeight() - 1, p.y + radius); y++) {
                if (map.getRGB(x, y) == color.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }
}
