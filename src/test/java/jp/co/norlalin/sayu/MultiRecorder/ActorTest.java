/*
 * Drives voice and movie actors directly: seeking over their action lists, ending an ongoing
 * recording on seek, and handing a recorded take to the player node during prepare. The recording
 * tests launch MainActivity first so the app runs with recording and storage permissions granted.
 */
package jp.co.norlalin.sayu.MultiRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import jp.co.norlalin.sayu.ASLib;
import jp.co.norlalin.sayu.Data.SayuAction;
import jp.co.norlalin.sayu.Frameworks.LLIOSAudioFile;
import jp.co.norlalin.sayu.Frameworks.LLIOSAudioFilePlayerNode;
import jp.co.norlalin.sayu.Harness;
import jp.co.norlalin.sayu.RevoBase.RevoFoundation;

@RunWith(RobolectricTestRunner.class)
public class ActorTest {

    /**
     * Builds actions with only end_time set, in the order given.
     */
    private static ArrayList<SayuAction> endingAt(float... ends) {
        ArrayList<SayuAction> actions = new ArrayList<>();
        for (float end : ends) {
            SayuAction action = new SayuAction();
            action.end_time = end;
            actions.add(action);
        }
        return actions;
    }

    @Test
    public void seekSkipsTheActionsThatHaveEndedByThen() {
        SayuVoiceActor voice = new SayuVoiceActor("t", "jp", 0, "Alice", 1, new ArrayList<>(), "u", "U");
        voice.setActionsForSelf(endingAt(1.0f, 2.5f, 4.0f));
        // An action that ends exactly at the seek time counts as over: seeking to 2.5 skips both
        // 1.0 and 2.5 and lands on the action ending at 4.0.
        voice.seek(2.5);
        assertEquals(4.0f, voice.currentAction().end_time, 0);
        // Seeking back to 0 returns to the first action, so seek moves backwards as well as
        // forwards.
        voice.seek(0);
        assertEquals(1.0f, voice.currentAction().end_time, 0);

        SayuMovieActor movie = new SayuMovieActor("t", "jp", 0, "scene", 1, new ArrayList<>());
        movie.setActionsForSelf(endingAt(2.0f, 5.0f, 9.0f));
        movie.seek(5.0);
        assertEquals(9.0f, movie.currentAction().end_time, 0);
        // Past the last end time there is no current action at all.
        movie.seek(9.5);
        assertNull(movie.currentAction());
    }

    @Test
    public void seekDuringATakeEndsItSoTheNextActionIsRecorded() {
        Harness.launch();
        SayuVoiceActor voice = new SayuVoiceActor("t", "jp", 0, "Alice", 1, new ArrayList<>(), "u", "U");
        voice._is_record_role = true;
        voice.setActionsForSelf(endingAt(1.0f, 2.0f));
        voice.prepare();
        voice.act(0);
        assertTrue(ASLib.isRecording());

        // The seek stops the take in progress; the next take starts only after another prepare
        // followed by act.
        voice.seek(1.0);
        assertFalse(ASLib.isRecording());
        voice.prepare();
        voice.act(0);
        assertTrue(ASLib.isRecording());
        // Stops the second take so no recording is left running after the test.
        voice.stopRecording();
    }

    @Test
    public void prepareHandsTheNodeTheFileLoadedForTheCurrentAction() throws Exception {
        Harness.launch();
        // A take already recorded for item 5, the role's only line.
        ASLib.startRecording(ASLib.AS_ENCODE_FORMAT_CAF, -1, 0, RevoFoundation.SayuPathVoice("t", "jp", "u", 0, 5, 0, 0, "aiff"));
        // Sleeps so the recorder captures some audio before it is stopped.
        Thread.sleep(50);
        ASLib.stopRecording(true);
        SayuAction line = new SayuAction();
        line.item_id = 5;
        line.end_time = 1.0f;
        ArrayList<SayuAction> actions = new ArrayList<>();
        actions.add(line);
        LLIOSAudioFile[] given = new LLIOSAudioFile[1];
        SayuVoiceActor voice = new SayuVoiceActor("t", "jp", 0, "Alice", 1, new ArrayList<>(), "u", "U");
        voice.setActionsForSelf(actions);
        // The node only keeps the file it was given, so the test can read what prepare handed
        // over.
        voice.connectNode(new LLIOSAudioFilePlayerNode() {
            @Override
            public void setAudio(int player_id, LLIOSAudioFile audio_file) {
                given[0] = audio_file;
            }
        });
        // Files are loaded before prepare, which passes the file for the current action, item 5,
        // to the node.
        voice.loadVoiceAllFiles();
        voice.prepare();

        assertTrue(given[0] != null && given[0]._audio_file_ID > 0);
    }
}
