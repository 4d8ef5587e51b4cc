/*
 * Stand-in for the vendor's game-community SDK (not the real SDK): only the members that the
 * game calls, doing the plainest work that lets the game run. Its server, sign-in and
 * recommendations are not rebuilt.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameState {

    public static GameState instance;
    public static boolean visible;
    public static Image symbolImage;
    /**
     * [0] is the SDK screen shown by launch or sync, [1] the Menu over it, or null.
     */
    public static Screen[] screens = new Screen[2];

    static int leftSoftKey;
    static int rightSoftKey;

    private static Display display;
    private static Displayable game;

    /**
     * The app id and key would sign in to the vendor's server, which is not rebuilt.
     */
    public static void init(int gameId, String appId, String appKey) {
    }

    public static void setSoftKeys(int left, int right) {
        leftSoftKey = left;
        rightSoftKey = right;
    }

    public static void initialize() {
        symbolImage = Image.createImage(16, 16);
        instance = new GameState();
    }

    /**
     * Keeps the score in the phone's record store. [0] is "0" when it was kept, "1" when not.
     */
    public static String[] submitScore(int score, String mode) {
        try {
            RecordStore store = RecordStore.openRecordStore("score", true);
            byte[] data = String.valueOf(score).getBytes();
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            return new String[] {"0"};
        } catch (Exception ex) {
            ex.printStackTrace();
            return new String[] {"1"};
        }
    }

    public static void launch(MIDlet midlet, String page) {
        show(midlet, "游戏圈圈");
    }

    public static void sync(MIDlet midlet) {
        show(midlet, "精品推荐");
    }

    /**
     * Shows one SDK screen in the Viewport, keeping the game's screen for resumeGame.
     */
    private static void show(MIDlet midlet, String title) {
        display = Display.getDisplay(midlet);
        game = display.getCurrent();
        Viewport viewport = new Viewport();
        MenuScreen screen = new MenuScreen();
        screen.title = title;
        screen.state = MenuScreen.PAINT_MENU_SELECTOR;
        screen.menuItems[1] = "返回游戏";
        screen.addButtonRow("进入", "取消", screen.contentX, screen.contentY + 10, screen.contentWidth, 30, 0);
        screens[0] = screen;
        screens[1] = null;
        visible = true;
        display.setCurrent(viewport);
    }

    public static void resumeGame() {
        screens[0] = null;
        screens[1] = null;
        visible = false;
        display.setCurrent(game);
    }
}
