/*
 * Drives the title entries that leave the game. Two of them hand the screen to GameState: show
 * keeps the canvas to go back to, puts a MenuScreen with one button row in screens[0] and shows a
 * Viewport, and resumeGame clears both screens and shows the canvas again. The tests check each
 * step through those statics, and Phone.press sends keys straight to the Viewport while it is
 * current. The third entry passes the URL to the phone, which ends the MIDlet.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The title entries that leave the game: 游戏圈圈 and 精品推荐 through the SDK stand-in, and
 * 更多游戏 through the phone.
 */
public class SdkTest {

    private static Group row() {
        // The button row is the first component of the shown screen; its value is the selected
        // index, 0 for 进入 and 1 for 取消.
        return (Group) GameState.screens[0].components.elementAt(0);
    }

    @Test
    public void gameCircleAsksThenLaunchesItsScreen() {
        Phone p = new Phone();
        p.press(-4, -5);
        // The first time, the entry asks in state 35; declining with the right soft key leaves
        // GameState not initialized.
        assertEquals(35, p.state());
        p.press(-7);
        assertEquals(0, p.state());
        assertNull(GameState.instance);

        p.press(-5, -6);
        assertTrue(p.current() instanceof Viewport);
        assertNotNull(GameState.instance);
        assertNotNull(GameState.symbolImage);
        assertEquals("游戏圈圈", ((MenuScreen) GameState.screens[0]).title);
        assertEquals(0, row().value);
        // Right moves the row to 1 and stops there, and two lefts bring it back to 0.
        p.press(-4);
        assertEquals(1, row().value);
        p.press(-4);
        assertEquals(1, row().value);
        p.press(-3, -3);
        assertEquals(0, row().value);
        // The left soft key puts the Menu in screens[1] and the right soft key clears it; a second
        // right soft key resumes the game at the question.
        p.press(-6);
        assertTrue(GameState.screens[1] instanceof Menu);
        p.press(-7);
        assertNull(GameState.screens[1]);
        p.press(-7);
        assertSame(p.canvas, p.current());
        assertEquals(35, p.state());
        p.press(-7);
        assertEquals(0, p.state());

        // Confirmed once, a later 游戏圈圈 launches at once.
        p.press(-5);
        assertTrue(p.current() instanceof Viewport);
        assertEquals(0, p.state());
    }

    @Test
    public void recommendationsSyncShowsItsScreen() {
        Phone p = new Phone();
        p.press(-4, -4, -5, -6);
        assertTrue(p.current() instanceof Viewport);
        assertEquals("精品推荐", ((MenuScreen) GameState.screens[0]).title);
        p.press(-7);
        assertSame(p.canvas, p.current());
    }

    @Test
    public void touchActsAsSoftKeysAndActivatesTheRow() {
        Phone p = new Phone();
        p.press(-4, -5, -6);
        Viewport v = (Viewport) p.current();
        // A touch near the bottom corners acts as the soft keys, and a touch inside the row
        // focuses it.
        v.pointerPressed(5, Viewport.height - 10);
        assertTrue(GameState.screens[1] instanceof Menu);
        v.pointerPressed(Viewport.width - 20, Viewport.height - 10);
        assertNull(GameState.screens[1]);
        row().focused = false;
        v.pointerPressed(60, 60);
        assertTrue(row().focused);
        v.pointerPressed(Viewport.width - 20, Viewport.height - 10);
        p.idle();
        assertSame(p.canvas, p.current());
    }

    @Test
    public void moreGamesHandsTheUrlToThePhoneAndEnds() {
        final Vector shown = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                shown.addElement(text);
            }
        });
        Phone p = new Phone();
        p.press(-3, -3, -3, -5);
        // Gives the phone time to show its message and end the MIDlet before the checks.
        Phone.sleep(500);
        assertTrue(shown.toString().indexOf(GameCanvas.getUrl(p.canvas)) >= 0);
        assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
