/*
 * Drives the score upload from the in-scene menu through ScoreDialog by key presses on Phone,
 * reading dialog and canvas fields by reflection. Each test starts a new game. The checks read the
 * dialog's byte state, the canvas's state, scene and page, and, in the first test, the record the
 * submit writes.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * 积分上传 from the in-scene menu, through ScoreDialog and the SDK stand-in.
 */
public class ScoreTest {

    /**
     * Reads the Byte state of the canvas's gameView, which is the dialog only while state 36 runs;
     * state 1 is the step that holds the score, between STATE_NETWORK and STATE_SUCCEED.
     */
    private static int dialogState(Phone p) {
        return ((Byte) Phone.get(Phone.get(p.canvas, "gameView"), "state")).intValue();
    }

    @Test
    public void firstUploadKeepsTheScoreAndResumesThePage() throws Exception {
        Phone p = new Phone();
        p.press(-5);
        int page = p.intField("scriptPos");
        p.press(-6, -5);
        assertEquals(36, p.state());
        assertEquals(ScoreDialog.STATE_NETWORK, dialogState(p));
        p.press(-6);
        assertEquals(1, dialogState(p));
        int score = ((Integer) Phone.get(Phone.get(p.canvas, "gameView"), "score")).intValue();
        // The score is a whole hundred from 300 to 900, such as 500.
        assertTrue(score >= 300 && score <= 900 && score % 100 == 0);
        p.press(-6);
        assertEquals(ScoreDialog.STATE_SUCCEED, dialogState(p));
        // Opening with false throws when the store was never made, so this also shows that
        // submitScore ran; the record holds the score as decimal text.
        RecordStore store = RecordStore.openRecordStore("score", false);
        assertEquals(String.valueOf(score), new String(store.getRecord(1)));
        store.closeRecordStore();

        // Leaving after success goes back to state 1 on the page that was open, not to the start
        // of scene 10.
        p.press(-6);
        assertEquals(1, p.state());
        assertEquals(10, p.scene());
        assertEquals(page, p.intField("scriptPos"));
        p.press(-5);
        assertEquals(1, ((int[]) Phone.get(p.canvas, "flags"))[5]);
    }

    @Test
    public void declineAtEitherQuestionReturnsToTheScene() {
        Phone p = new Phone();
        p.press(-5, -6, -5);
        assertEquals(ScoreDialog.STATE_NETWORK, dialogState(p));
        p.press(-7);
        assertEquals(1, p.state());
        assertEquals(10, p.scene());
        p.press(-6, -5, -6);
        assertEquals(1, dialogState(p));
        p.press(-7);
        assertEquals(1, p.state());
        assertEquals(10, p.scene());
    }

    @Test
    public void laterUploadSkipsTheNetworkQuestion() {
        Phone p = new Phone();
        // After one full upload, a second one opens straight at state 1 and skips STATE_NETWORK.
        p.press(-5, -6, -5, -6, -6, -6);
        assertEquals(1, p.state());
        p.press(-6, -5);
        assertEquals(36, p.state());
        assertEquals(1, dialogState(p));
        p.press(-6, -6);
        assertEquals(1, p.state());
    }
}
