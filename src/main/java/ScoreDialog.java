/*
 * Runs a small state machine that offers to connect and then submits a score, drawn as white
 * centred text on black with soft-key captions in the bottom corners. pressKey and releaseKey only
 * collect bits; update turns them into per-frame edge and held masks, then acts on the current
 * state. Confirm in STATE_NETWORK either starts a launch or sync thread or moves to the score
 * prompt. Confirm at the prompt starts SubmitThread and waits in STATE_ING_WAP until that thread
 * has stored the answers and set ready, then shows success or failure.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class ScoreDialog {

    /**
     * State codes shared by setState, update and paint; any other value makes update do nothing,
     * and paint only clears the screen and draws the captions.
     */
    public static final byte STATE_NETWORK = 0;

    private static final byte STATE_ON_INTERNET = 1;

    private static final byte STATE_ING_WAP = 2;

    public static final byte STATE_SUCCEED = 3;

    public static final byte STATE_FAIL = 4;

    /**
     * A single small monospace font for all text; fontHeight also sets the line spacing on the
     * prompt screens.
     */
    private static final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final int fontHeight = font.getHeight();
    /**
     * The drawing area is 240x320 from these initial values.
     */
    private int width = 240;
    private int height = 320;
    private String leftText = "";
    private String rightText = "";
    private byte state;
    private byte subState;
    public static boolean done = false;
    /**
     * Soft-key numbers, 6 for confirm and 7 for back; the constructor hands their negatives to
     * GameState.
     */
    private int keyBack = 7;
    private int keyOk = 6;
    /**
     * heldKeys holds the actions that are down now, and pressedKeys and releasedKeys hold the
     * edges seen in the last update. pressedBits and releasedBits collect events between updates.
     */
    private int heldKeys;
    private int pressedKeys;
    private int releasedKeys;
    private int pressedBits;
    private int releasedBits;

    private int score;

    private boolean ready = false;
    private Callback controller = null;
    private MIDlet midlet = null;

    /**
     * Keeps the MIDlet and callback, initializes GameState with fixed app values, gives it the
     * soft keys -6 and -7, and hides it.
     */
    public ScoreDialog(int width, int height, int leftKey, int rightKey, boolean fromGame, MIDlet midlet, Callback callback) {
        this.midlet = midlet;
        this.controller = callback;
        String digest = "YOUR_APP_KEY";
        String appId = "YOUR_APP_ID";
        GameState.init(11028, appId, digest);
        GameState.setSoftKeys(-keyOk, -keyBack);
        GameState.visible = false;
    }


    public final void setScore(int score) {
        this.score = score;
    }

    public final void setSubState(byte value) {
        subState = value;
    }

    // 1 = 确认键, 2 = 返回键, 0 = 其他
    private final int toKeyAction(int keyCode) {
        // The sign is dropped, so both 6 and -6 count as confirm.
        int code = keyCode > 0 ? keyCode : -keyCode;
        if (code == keyOk) {
            return 1;
        }
        if (code == keyBack) {
            return 2;
        }
        return 0;
    }

    public final void pressKey(int keycode) {
        // Only sets the action bit; update turns it into an edge, so several presses of one key
        // between updates count once.
        pressedBits |= toKeyAction(keycode);
    }

    public final void releaseKey(int keycode) {
        releasedBits |= toKeyAction(keycode);
    }

    private final boolean isPressed(int key) {
        return (pressedKeys & key) != 0;
    }

    /**
     * Sets the captions for the new state: yes and no for both prompts, none while waiting, and a
     * single confirm on the result screens. Unknown values keep the old captions.
     */
    public final void setState(byte state) {
        this.state = state;
        switch (this.state) {
            case STATE_NETWORK:
                setButtonLabels("是", "否");
                return;
            case STATE_ON_INTERNET:
                setButtonLabels("是", "否");
                return;
            case STATE_ING_WAP:
                setButtonLabels("", "");
                return;
            case STATE_SUCCEED:
                setButtonLabels("确定", "");
                return;
            case STATE_FAIL:
                setButtonLabels("确定", "");
                return;
            default:
                return;
        }
    }

    public final void update() {
        // Snapshots this frame's edges, then adds new presses to held and removes releases. For
        // example, held 0 with pressed 1 gives held 1, and a later release of 1 clears it.
        pressedKeys = pressedBits;
        releasedKeys = releasedBits;

        heldKeys |= pressedKeys;
        heldKeys &= (~releasedKeys);

        // Clearing after the snapshot means each edge is seen by exactly one update.
        pressedBits = 0;
        releasedBits = 0;

        switch (state) {
            case STATE_NETWORK:
                if (isPressed(1)) {
                    // subState chooses the confirm action: 0 launches and 1 syncs, both then
                    // returning through the controller, while 2 moves to the score prompt. done is
                    // set for every subState, unknown ones included.
                    switch (subState) {
                        case 0:
                            startLaunch();
                            controller.onReturn();
                            break;

                        case 1:
                            startSync();
                            controller.onReturn();
                            break;

                        case 2:
                            setState(STATE_ON_INTERNET);
                            break;
                        default:
                            break;
                    }
                    done = true;
                    return;
                }
                if (isPressed(2)) {
                    controller.onReturn();
                    return;
                }
                return;

            case STATE_ON_INTERNET:
                if (isPressed(1)) {
                    // Entering the wait state before starting the thread makes later updates poll
                    // ready instead of starting a second submit.
                    setState(STATE_ING_WAP);

                    new SubmitThread(this).start();
                    return;
                }
                if (isPressed(2)) {
                    controller.onClose();
                    return;
                }
                return;

            case STATE_ING_WAP:
                // ready turns true only after SubmitThread has stored the answers, so they are read
                // only once the submit has returned.
                if (ready) {
                    // An answer array whose first entry is "0" counts as success; anything else
                    // counts as failure.
                    if (answers[0].equals("0")) {//提交成功
                        setState(STATE_SUCCEED);
                    } else {
                        setState(STATE_FAIL);
                    }
                    return;
                }
                return;

            case STATE_SUCCEED:
                if (isPressed(1)) {
                    // Both result screens set GameMidlet.backFromSubmit before handing control
                    // back through onFinish.
                    GameMidlet.backFromSubmit = true;
                    controller.onFinish();
                    return;
                }
                return;

            case STATE_FAIL:
                if (isPressed(1)) {
                    GameMidlet.backFromSubmit = true;
                    controller.onFinish();
                    return;
                }
                return;

            default:
                return;
        }

    }

    private void setButtonLabels(String left, String right) {
        leftText = left;
        rightText = right;
    }

    /**
     * Clears the whole area to black, draws the text for the current state, then draws the
     * soft-key captions on top.
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        switch (state) {
            case STATE_NETWORK:
                paintSTATE_NETWORK(g);
                break;
            case STATE_ON_INTERNET:
                paintSTATE_ON_INTERNET(g);
                break;
            case STATE_ING_WAP:
                paintSTATE_ING_WAP(g);
                break;
            case STATE_SUCCEED:
                paintSTATE_SUCCEED(g);
                break;
            case STATE_FAIL:
                paintSTATE_FAIL(g);
                break;
            default:
                break;
        }
        paintLeftRight(g);
    }

    private void paintSTATE_NETWORK(Graphics g) {
        int i = fontHeight + 5;
        g.setColor(0xffffff);
        // The three lines sit around the middle, fontHeight + 5 px apart.
        g.drawString("需要接入互联网", width >> 1, (height >> 1) - i, Graphics.HCENTER | Graphics.TOP);
        g.drawString("才能使用互动功能", width >> 1, height >> 1, Graphics.HCENTER | Graphics.TOP);
        g.drawString("是否立刻接入？", width >> 1, (height >> 1) + i, Graphics.HCENTER | Graphics.TOP);
    }

    private void paintSTATE_ON_INTERNET(Graphics g) {
        int i = fontHeight + 5;
        // Score prompt lines start at y 50 and step by fontHeight + 5; with fontHeight 12 they
        // fall at 50, 67, 84 and 101.
        int y = 50;
        g.setColor(0xffffff);
        g.drawString("您的当前积分：" + score, width >> 1, y, Graphics.HCENTER | Graphics.TOP);
        y = 50 + i;
        g.drawString("是否提交成绩？", width >> 1, y, Graphics.HCENTER | Graphics.TOP);
        y = 50 + (i << 1);
        g.drawString("选择 是 提交成绩", width >> 1, y, Graphics.HCENTER | Graphics.TOP);
        y = 50 + i * 3;
        g.drawString("选择 否 返回上级菜单", width >> 1, y, Graphics.HCENTER | Graphics.TOP);
    }

    private void paintSTATE_ING_WAP(Graphics g) {
        g.setColor(0xffffff);
        g.drawString("请稍后...", width >> 1, height >> 1, Graphics.HCENTER | Graphics.TOP);
    }

    private void paintSTATE_SUCCEED(Graphics g) {
        g.setColor(0xffffff);
        g.drawString("提交成功！", width >> 1, height >> 1, Graphics.HCENTER | Graphics.TOP);
    }

    private void paintSTATE_FAIL(Graphics g) {
        g.setColor(0xffffff);
        g.drawString("提交失败！", width >> 1, height >> 1, Graphics.HCENTER | Graphics.TOP);
    }


    private void paintLeftRight(Graphics g) {
        g.setColor(0xffffff);
        // Captions sit 5 px in from each side, with their bottom edge on the bottom edge of the
        // area.
        g.drawString(leftText, 5, height, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(rightText, width - 5, height, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Both start methods run GameState work on a new thread and return at once.
     */
    public final void startLaunch() {
        new LaunchThread(this).start();
    }

    public final void startSync() {
        new SyncThread(this).start();
    }

    /**
     * Static accessors let the worker threads read and write this dialog's private fields.
     */
    static void setReady(ScoreDialog j, boolean b) {
        j.ready = b;
    }

    static int getScore(ScoreDialog j) {
        return j.score;
    }

    static void setAnswers(ScoreDialog j, String[] as) {
        j.answers = as;
    }

    static MIDlet getMidlet(ScoreDialog j) {
        return j.midlet;
    }

    /**
     * Filled by SubmitThread from GameState.submitScore before it sets ready, so update reads it
     * only after the submit returns.
     */
    private String[] answers = null;
}
