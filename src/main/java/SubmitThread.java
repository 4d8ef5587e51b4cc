final class SubmitThread extends Thread {
    private ScoreDialog screen;

    SubmitThread(ScoreDialog _screen) {
        screen = _screen;
    }

    public final void run() {
        // ready is cleared first and set only after the answers are stored. This order is what
        // ScoreDialog.update relies on.
        ScoreDialog.setReady(screen, false);
        if (!GameStatus.isGameLoaded()) {
            GameState.initialize();
        }
        String[] a = GameState.submitScore(ScoreDialog.getScore(screen), "0");
        ScoreDialog.setAnswers(screen, a);
        ScoreDialog.setReady(screen, true);
    }
}
