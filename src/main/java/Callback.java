/**
 * The ways out of ScoreDialog; GameCanvas answers each by resuming the game.
 */
public interface Callback {

    void onReturn();

    void onClose();

    void onFinish();
}
