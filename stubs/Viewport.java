/*
 * Stand-in for the vendor's game-community SDK (not the real SDK): only the members that the
 * game calls, doing the plainest work that lets the game run. Its server, sign-in and
 * recommendations are not rebuilt.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The SDK's canvas: paints GameState.screens and hands each key and pointer press to the top one.
 */
public final class Viewport extends Canvas {

    /**
     * MIDP game action of the last key, 99 for the left soft key and 98 for the right one.
     */
    public static int keyAction;
    public static int repeatKeyAction;
    public static int pointerX;
    public static int pointerY;
    public static int width;
    public static int height;

    public Viewport() {
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
    }

    private static Screen top() {
        return GameState.screens[1] != null ? GameState.screens[1] : GameState.screens[0];
    }

    public void keyPressed(int keyCode) {
        int code = keyCode > 0 ? keyCode : -keyCode;
        if (code == Math.abs(GameState.leftSoftKey)) {
            keyAction = 99;
        } else if (code == Math.abs(GameState.rightSoftKey)) {
            keyAction = 98;
        } else {
            keyAction = getGameAction(keyCode);
        }
        repeatKeyAction = keyAction;
        Screen screen = top();
        if (screen != null) {
            screen.update();
        }
        keyAction = 0;
        repeatKeyAction = 0;
        repaint();
    }

    public void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        Screen screen = top();
        if (screen != null) {
            screen.activateFocused();
        }
        repaint();
    }

    protected void paint(Graphics g) {
        for (int i = 0; i < GameState.screens.length; i++) {
            Screen screen = GameState.screens[i];
            if (screen != null) {
                g.setFont(Util.font);
                screen.paint(g);
                Vector components = screen.components;
                for (int j = 0; j < components.size(); j++) {
                    ((Component) components.elementAt(j)).paint(g);
                }
            }
        }
    }
}
