import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet and the program's start. It holds the key mask that GameCanvas sets and its loops
 * read, and the soft-key labels of each screen.
 */
public final class GameMidlet extends MIDlet {

    /**
     * The running MIDlet, for the threads that need it.
     */
    public static GameMidlet instance;

    /**
     * Set once the score dialog has been left after a submit.
     */
    public static boolean backFromSubmit = false;

    /**
     * Ends the state 36 loop of GameCanvas when true.
     */
    public static boolean dismissed = false;

    /**
     * Key bits set by GameCanvas.keyPressed and cleared by keyReleased and the game loops.
     */
    public volatile int keys;

    private GameCanvas canvas;

    public GameMidlet() {
        instance = this;
    }

    /**
     * The first start creates the canvas and its game loop; a resume shows the same canvas again.
     */
    public void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this, this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    static String menuLeftLabel(GameMidlet m) {
        return "确定";
    }

    static String menuRightLabel(GameMidlet m) {
        return "退出";
    }

    static String dialogLeftLabel(GameMidlet m) {
        return "是";
    }

    static String dialogRightLabel(GameMidlet m) {
        return "否";
    }

    static String listRightLabel(GameMidlet m) {
        return "返回";
    }

    static String textLeftLabel(GameMidlet m) {
        return "菜单";
    }

    static String textRightLabel(GameMidlet m) {
        return "证物";
    }

    static String choiceLeftLabel(GameMidlet m) {
        return "出示";
    }
}
