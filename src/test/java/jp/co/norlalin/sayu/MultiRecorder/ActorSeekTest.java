package jp.co.norlalin.sayu.MultiRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import jp.co.norlalin.sayu.Data.SayuAction;

@RunWith(RobolectricTestRunner.class)
public class ActorSeekTest {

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
        voice.seek(2.5);
        assertEquals(4.0f, voice.currentAction().end_time, 0);
        voice.seek(0);
        assertEquals(1.0f, voice.currentAction().end_time, 0);

        SayuMovieActor movie = new SayuMovieActor("t", "jp", 0, "scene", 1, new ArrayList<>());
        movie.setActionsForSelf(endingAt(2.0f, 5.0f, 9.0f));
        movie.seek(5.0);
        assertEquals(9.0f, movie.currentAction().end_time, 0);
        movie.seek(9.5);
        assertNull(movie.currentAction());
    }
}
