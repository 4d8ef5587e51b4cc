/*
 * Checks the title after start: the entry index, the last loading step reached and the white
 * labels, then the wrapping of the entries and the exit question, and the scrolling of the help
 * and about pages held in MenuList, with its scroll and maxScroll.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The start, the title menu and its help and about pages.
 */
public class TitleTest {

    @Test
    public void startLoadsAndShowsTitleMenu() {
        Phone p = new Phone();
        assertEquals(0, p.state());
        assertEquals(0, p.intField("menuIndex"));
        // The loading bar ran to its end: the last container it loads is in place.
        assertEquals(11, p.intField("loadedCharSet"));
        // The soft-key labels and the entry are drawn in white.
        assertTrue(p.white(0, 300, 40, 20));
        assertTrue(p.white(200, 300, 40, 20));
        assertTrue(p.white(90, 195, 60, 20));
    }

    @Test
    public void entriesWrapAndExitAsks() {
        Phone p = new Phone();
        p.press(-3);
        // Left from entry 0 wraps to 5, the last of six; key 54 steps right back to 0, and two
        // presses of key 52 go left to 4.
        assertEquals(5, p.intField("menuIndex"));
        p.press(54);
        assertEquals(0, p.intField("menuIndex"));
        p.press(52, 52);
        assertEquals(4, p.intField("menuIndex"));
        p.press(-4, -4);
        assertEquals(0, p.intField("menuIndex"));

        // The right soft key asks to exit in state 30; a second one declines, and the right then
        // left soft key confirms and ends the MIDlet.
        p.press(-7);
        assertEquals(30, p.state());
        p.press(-7);
        assertEquals(0, p.state());
        p.press(-7).press(-6);
        assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void helpAndAboutScrollWithinTheirText() {
        Phone p = new Phone();
        MenuList menu = (MenuList) Phone.get(p.canvas, "menu");
        // Two lefts reach entry 4, and key 53, the digit 5, opens help in state 32.
        p.press(-3, -3, 53);
        assertEquals(32, p.state());
        assertTrue(menu.maxScroll > 0);
        p.press(50);
        assertEquals(0, menu.scroll);
        // Key 56 and down each scroll one line, so the two give 2.
        p.press(56, -2);
        assertEquals(2, menu.scroll);
        for (int i = 0; i < menu.maxScroll; i++) {
            p.press(-2);
        }
        // Down stops at maxScroll and up steps back one.
        assertEquals(menu.maxScroll, menu.scroll);
        p.press(-1);
        assertEquals(menu.maxScroll - 1, menu.scroll);
        p.press(-7);
        assertEquals(0, p.state());
        assertEquals(0, menu.scroll);

        p.press(-4, -6);
        assertEquals(31, p.state());
        // The two about lines fit, so maxScroll is 0 and down does not move.
        p.press(-2);
        assertEquals(0, menu.scroll);
        p.press(-7);
        assertEquals(0, p.state());
    }
}
