import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real GameMidlet in MicroEmulator without a window and presses keys on the current
 * screen as the phone does.
 */
final class Phone {

    final GameMidlet midlet;
    final GameCanvas canvas;

    Phone() {
        GameMidlet.instance = null;
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "GameMidlet"});
        long end = System.currentTimeMillis() + 20000;
        while (GameMidlet.instance == null || !(current() instanceof GameCanvas)) {
            check(System.currentTimeMillis() < end, "the game did not start");
            sleep(50);
        }
        midlet = GameMidlet.instance;
        canvas = (GameCanvas) current();
        ScoreDialog.done = false;
        GameState.instance = null;
        idle();
    }

    Displayable current() {
        return GameMidlet.instance == null ? null : Display.getDisplay(GameMidlet.instance).getCurrent();
    }

    /**
     * Presses and releases a key once the game waits for one, then waits until it has acted.
     */
    Phone press(int key) {
        idle();
        Displayable d = current();
        if (d instanceof Viewport) {
            ((Viewport) d).keyPressed(key);
        } else {
            canvas.keyPressed(key);
            long end = System.currentTimeMillis() + 400;
            while (midlet.keys != 0 && System.currentTimeMillis() < end) {
                sleep(10);
            }
            sleep(30);
            canvas.keyReleased(key);
        }
        idle();
        return this;
    }

    Phone press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
        return this;
    }

    /**
     * Waits until the picture on the game's screen has stopped changing.
     */
    void idle() {
        int[] last = screen();
        long stable = System.currentTimeMillis();
        long end = stable + 20000;
        while (System.currentTimeMillis() - stable < 700) {
            check(System.currentTimeMillis() < end, "the screen never settled");
            sleep(50);
            int[] now = screen();
            if (!Arrays.equals(now, last)) {
                last = now;
                stable = System.currentTimeMillis();
            }
        }
    }

    int[] screen() {
        Image buffer = (Image) get(canvas, "buffer");
        int[] rgb = new int[240 * 320];
        if (buffer != null) {
            buffer.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        }
        return rgb;
    }

    /**
     * True when some pixel of the area is near white.
     */
    boolean white(int x, int y, int w, int h) {
        int[] rgb = screen();
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                if ((rgb[j * 240 + i] & 0xc0c0c0) == 0xc0c0c0) {
                    return true;
                }
            }
        }
        return false;
    }

    int state() {
        return ((Integer) get(canvas, "state")).intValue();
    }

    int intField(String name) {
        return ((Integer) get(canvas, name)).intValue();
    }

    static Object get(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    static void check(boolean ok, String message) {
        if (!ok) {
            throw new AssertionError(message);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }
}
