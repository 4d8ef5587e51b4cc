/*
 * Stand-in for the vendor's game-community SDK (not the real SDK): only the members that the
 * game calls, doing the plainest work that lets the game run. Its server, sign-in and
 * recommendations are not rebuilt.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of the SDK, as large as the Viewport.
 */
public class Screen {

    public int areaX;
    public int areaY;
    public int areaWidth = Viewport.width;
    public int areaHeight = Viewport.height;
    public int contentX;
    public int contentY;
    public int contentWidth;
    public int contentHeight;
    public int leftLabelIndex;
    public int rightLabelIndex;
    public Vector components = new Vector();
    public Font font = Util.font;

    public void paint(Graphics g) {
    }

    /**
     * Hands the key in Viewport.keyAction to the focused Group.
     */
    public void update() {
        for (int i = 0; i < components.size(); i++) {
            Object comp = components.elementAt(i);
            if (comp instanceof Group && ((Group) comp).focused) {
                ((Group) comp).handleKey();
            }
        }
    }

    public void activateFocused() {
    }
}
