import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the real GameMidlet in MicroEmulator without a window and presses keys on the current
 * screen as the phone does.
 */
final class Phone {

    final GameMidlet midlet;
    final GameCanvas canvas;
    /**
     * How many new pictures of the text box, y 150 down, showed while the last key was acted on.
     */
    int changes;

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
        // The title menu sets a typing speed of 45 once it has loaded; a key before it is lost.
        while (intField("textSpeed") != 45) {
            check(System.currentTimeMillis() < end, "the title did not show");
            sleep(50);
        }
        ScoreDialog.done = false;
        GameState.instance = null;
        idle();
    }

    Displayable current() {
        return GameMidlet.instance == null ? null : Display.getDisplay(GameMidlet.instance).getCurrent();
    }

    /**
     * Presses and releases a key, then waits until the game has acted on it.
     */
    Phone press(int key) {
        Displayable d = current();
        if (d instanceof Viewport) {
            ((Viewport) d).keyPressed(key);
        } else {
            // Held until the game takes the key or its screen changes, as a finger would be.
            int[] before = screen();
            canvas.keyPressed(key);
            long end = System.currentTimeMillis() + 300;
            while (midlet.keys != 0 && Arrays.equals(before, screen()) && System.currentTimeMillis() < end) {
                sleep(5);
            }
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
     * Waits until no picture new since the call has shown for 700 ms. Pictures seen before count
     * as settled, so a loop that redraws the same screen over and over settles too. The score
     * dialog redraws without pause, so while it runs its state stands for the picture.
     */
    void idle() {
        HashSet seen = new HashSet();
        HashSet texts = new HashSet();
        int[] now = screen();
        seen.add(Integer.valueOf(Arrays.hashCode(now)));
        texts.add(Integer.valueOf(Arrays.hashCode(Arrays.copyOfRange(now, 150 * 240, now.length))));
        long stable = System.currentTimeMillis();
        long end = stable + 20000;
        while (System.currentTimeMillis() - stable < 700) {
            check(System.currentTimeMillis() < end, "the screen never settled");
            sleep(20);
            now = screen();
            Object picture = ((Boolean) get(canvas, "inMiniGame")).booleanValue()
                    ? get(get(canvas, "gameView"), "state") : (Object) Integer.valueOf(Arrays.hashCode(now));
            if (seen.add(picture)) {
                stable = System.currentTimeMillis();
            }
            texts.add(Integer.valueOf(Arrays.hashCode(Arrays.copyOfRange(now, 150 * 240, now.length))));
        }
        changes = texts.size() - 1;
    }

    int[] screen() {
        J2SEMutableImage buffer = (J2SEMutableImage) get(canvas, "buffer");
        int[] rgb = new int[240 * 320];
        if (buffer != null) {
            ((BufferedImage) buffer.getImage()).getRGB(0, 0, 240, 320, rgb, 0, 240);
        }
        return rgb;
    }

    /**
     * True when some pixel of the area is near white.
     */
    boolean white(int x, int y, int w, int h) {
        return has(0xffffff, x, y, w, h);
    }

    /**
     * True when some pixel of the area is bright in the channels that colour holds and dark in
     * the others.
     */
    boolean has(int colour, int x, int y, int w, int h) {
        int[] rgb = screen();
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                int bright = 0xff;
                int dark = 0;
                for (int shift = 0; shift < 24; shift += 8) {
                    int c = (rgb[j * 240 + i] >> shift) & 0xff;
                    if (((colour >> shift) & 0xff) >= 0x80) {
                        bright = Math.min(bright, c);
                    } else {
                        dark = Math.max(dark, c);
                    }
                }
                if (bright >= 0x60 && dark * 2 <= bright) {
                    return true;
                }
            }
        }
        return false;
    }

    int state() {
        return intField("state");
    }

    int intField(String name) {
        return ((Integer) get(canvas, name)).intValue();
    }

    int scene() {
        return intField("sceneId");
    }

    /**
     * From the title, a new game up to the first page of scene 20, past the items of scene 10.
     */
    Phone toScene20() {
        return press(-5, -5, -5, -5);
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
