/**
 * Worker thread that initializes GameState only when no instance exists, then syncs it using the
 * dialog's MIDlet.
 */
final class SyncThread extends Thread {
    private ScoreDialog screen;

    SyncThread(ScoreDialog _screen) {
        screen = _screen;
    }

    public final void run() {
        if (!GameStatus.isGameLoaded()) {
           GameState.initialize();
        }
        GameState.sync(ScoreDialog.getMidlet(screen));
    }
}
