/*
 * Plays the opening scenes by phone keys and checks the canvas fields the scripts set: scene,
 * background and character ids, typing speed, item flags, the browsed entry and the bar length.
 * Phone.press waits for the screen to settle, so each check sees the state after the game has
 * acted, and changes counts the new text-box pictures meanwhile, which tells a typed page from one
 * drawn at once. Most tests start from toScene20.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A new game through the scripts of mes0.txt and sys.txt, by the keys of the phone.
 */
public class ScriptTest {

    @Test
    public void readPagesTypedInColoursThenTypingOff() {
        Phone p = new Phone();
        p.press(-5);
        assertEquals(1, p.state());
        assertEquals(10, p.scene());
        assertEquals(1, p.intField("bgId"));
        assertEquals(10, p.intField("charId"));
        // The script lowers the speed to 20 from the title's 45.
        assertEquals(20, p.intField("textSpeed"));
        // Typed character by character, in red, blue and green from -c.
        assertTrue(p.changes > 5);
        assertTrue(p.has(0xff0000, 0, 150, 240, 170));
        assertTrue(p.has(0x0000ff, 0, 150, 240, 170));
        assertTrue(p.has(0x30b030, 0, 150, 240, 170));

        p.press(-5, -5, -5);
        assertEquals(20, p.scene());
        // Key 48, the digit 0, toggles typing, as the help text lists.
        p.press(48);
        assertFalse(((Boolean) Phone.get(p.canvas, "typingOn")).booleanValue());
        p.press(49);
        // Without typing delays the next page shows at once.
        assertEquals(40, p.scene());
        // At most two new text-box pictures, against more than five while typing.
        assertTrue(p.changes <= 2);
        p.press(48);
        assertTrue(((Boolean) Phone.get(p.canvas, "typingOn")).booleanValue());
    }

    @Test
    public void itemsHeldShownAndBrowsed() {
        Phone p = new Phone();
        // Before any item is held, left in the browse finds none and stays.
        p.press(-5, -7, -3, -7);
        assertEquals(-1, p.intField("infoIndex"));
        p.press(-5);
        int[] flags = (int[]) Phone.get(p.canvas, "flags");
        assertEquals(1, flags[0]);
        assertEquals(1, flags[5]);
        assertEquals(0, flags[1]);
        // @IT(5) fills the screen with its entry until 5.
        assertTrue(p.has(0x913214, 0, 0, 240, 320));
        p.press(-5);
        assertEquals(1, flags[6]);
        assertEquals(-1, p.intField("infoIndex"));

        p.press(-7);
        assertEquals(5, p.intField("infoIndex"));
        // With items 5 and 6 held, right steps from 5 to 6 and key 54 wraps back to 5; left wraps
        // the other way.
        p.press(-4);
        assertEquals(6, p.intField("infoIndex"));
        p.press(54);
        assertEquals(5, p.intField("infoIndex"));
        p.press(-3);
        assertEquals(6, p.intField("infoIndex"));
        // Down switches to the other list, where 0 is the only entry, so right stays on it; key 50
        // switches back to entry 5.
        p.press(-2);
        assertEquals(0, p.intField("infoIndex"));
        p.press(-4);
        assertEquals(0, p.intField("infoIndex"));
        p.press(50);
        assertEquals(5, p.intField("infoIndex"));
        p.press(-7);
        assertEquals(-1, p.intField("infoIndex"));
        assertEquals(10, p.scene());
        p.press(-5);
        assertEquals(20, p.scene());
    }

    @Test
    public void presentEvidenceWrongThenRight() {
        Phone p = new Phone().toScene20();
        p.press(-5);
        assertEquals(30, p.scene());
        // Key 51, the digit 3, opens presenting at entry 5; that wrong item costs one of five
        // segments, leaving 4, and leads to scene 9999.
        p.press(51);
        assertEquals(5, p.intField("infoIndex"));
        p.press(-5);
        assertEquals(9999, p.scene());
        assertEquals(4, p.intField("barLength"));
        p.press(-5);
        assertEquals(30, p.scene());
        // Right then select presents entry 6, which goes on to scene 50 without losing a segment.
        p.press(51, -4, -5);
        assertEquals(50, p.scene());
        assertEquals(4, p.intField("barLength"));
    }

    @Test
    public void askJumpsToTheScene() {
        Phone p = new Phone().toScene20();
        // Key 49, the digit 1, asks, and the asked topic jumps to scene 40.
        p.press(49);
        assertEquals(40, p.scene());
    }

    @Test
    public void chooseMovesTheCursorToATarget() {
        Phone p = new Phone().toScene20();
        p.press(49, -5);
        assertEquals(40, p.scene());
        // Down, up, down leaves the cursor on the second option, which leads to scene 60.
        p.press(-2, -1, -2, -5);
        assertEquals(60, p.scene());
        // Up from the first option wraps to the third.
        p = new Phone().toScene20();
        p.press(49, -5, -1, -5);
        assertEquals(80, p.scene());
    }

    @Test
    public void leftAndRightLeadToTheirScenes() {
        Phone p = new Phone().toScene20();
        p.press(49, -5, -5);
        assertEquals(50, p.scene());
        p.press(-3);
        assertEquals(60, p.scene());
        // A forced pick of the wrong item follows -P back to 50.
        p.press(-5, -5);
        assertEquals(50, p.scene());
        p.press(-4);
        assertEquals(70, p.scene());
    }

    @Test
    public void forcedPickCannotBeCancelled() {
        Phone p = new Phone().toScene20();
        p.press(49, -5, -2, -5, -5);
        assertEquals(60, p.scene());
        assertEquals(5, p.intField("infoIndex"));
        // The right soft key would close a browse, but during a forced pick infoIndex stays at 5.
        p.press(-7);
        assertEquals(5, p.intField("infoIndex"));
        p.press(-4, -5);
        assertEquals(70, p.scene());
    }

    @Test
    public void fifthLostSegmentEndsTheGame() {
        Phone p = new Phone().toScene20();
        p.press(-5);
        // Four wrong presentations take the bar from 5 down to 1, each returning to scene 30 after
        // its page.
        for (int i = 4; i > 0; i--) {
            p.press(51, -5);
            assertEquals(i, p.intField("barLength"));
            p.press(-5);
            assertEquals(30, p.scene());
        }
        p.press(51, -5);
        // The fifth empties the bar and leads to scene 19999, then to scene 0 and the title.
        assertEquals(0, p.intField("barLength"));
        assertEquals(19999, p.scene());
        p.press(-5);
        assertEquals(0, p.scene());
        assertEquals(1, p.state());
        p.press(-5);
        assertEquals(0, p.state());
    }

    @Test
    public void sceneMenuHelpCloseAndTitle() {
        Phone p = new Phone();
        p.press(-5);
        int page = p.intField("scriptPos");
        // The left soft key opens the scene menu; down and select open help in state 32, and the
        // right soft key returns to the same page.
        p.press(-6, -2, -5);
        assertEquals(32, p.state());
        p.press(-7);
        assertEquals(1, p.state());
        assertEquals(10, p.scene());
        assertEquals(page, p.intField("scriptPos"));

        p.press(-6);
        assertTrue(p.white(100, 20, 40, 1));
        p.press(-7);
        assertEquals(1, p.state());
        // The menu's frame is gone and the page's text is drawn again.
        assertFalse(p.white(100, 20, 40, 1));
        assertTrue(p.white(40, 155, 160, 30));

        p.press(-6, -1, -5);
        p.press(-7);
        assertEquals(1, p.state());
        p.press(-5, -6);
        assertEquals(0, p.state());
    }

    @Test
    public void lastSceneLeadsToTheEpisodeEnd() {
        Phone p = new Phone().toScene20();
        // Scene 70's next page leads to 1999, the episode end.
        p.press(49, -5, -5, -4);
        assertEquals(70, p.scene());
        p.press(-5);
        assertEquals(1999, p.scene());
    }
}
