/*
 * Stand-in for the vendor's game-community SDK (not the real SDK): only the members that the
 * game calls, doing the plainest work that lets the game run. Its server, sign-in and
 * recommendations are not rebuilt.
 */
import javax.microedition.lcdui.Graphics;

public class Component {

    public Focusable listener;
    public int left;
    public int top;
    public int width;
    public int height;

    public void setBounds(int x, int y, int w, int h) {
        left = x;
        top = y;
        width = w;
        height = h;
    }

    public boolean isFocusable() {
        return false;
    }

    public void onFocus() {
    }

    public void activate() {
    }

    public void paint(Graphics g) {
    }
}
