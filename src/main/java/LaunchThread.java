/**
 * Worker thread that initializes GameState only when no instance exists, then launches it with the
 * dialog's MIDlet and a null argument.
 */
final class LaunchThread extends Thread {
    private ScoreDialog screen;

    LaunchThread(ScoreDialog _screen) {
        screen = _screen;
    }

    public final void run() {
        if (!GameStatus.isGameLoaded()) {
            GameState.initialize();
        }

        GameState.launch(ScoreDialog.getMidlet(screen), null);
    }
}
