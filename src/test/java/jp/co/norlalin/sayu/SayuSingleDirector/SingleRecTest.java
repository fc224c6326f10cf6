/*
 * Drives the single-take recording screens under Robolectric through the plugin bridge: a test has
 * a Harness execute singleImageRec or singleTextRec, takes the activity that call started, then
 * taps its play, reset and upload buttons. The shared recordPreviewAndPost helper checks the whole
 * cycle in order: the countdown text, the button icons, the take's length on disk, and finally the
 * plugin's OK answer once upload finishes the screen. The screen field holds the activity a test
 * opened so closeScreen can tear it down after each test. Other tests cover the recorder used
 * directly, an early stop followed by reset, and how the remaining-seconds counter rounds.
 */
package jp.co.norlalin.sayu.SayuSingleDirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import jp.co.norlalin.sayu.Env;
import jp.co.norlalin.sayu.Harness;
import jp.co.norlalin.sayu.R;

@RunWith(RobolectricTestRunner.class)
public class SingleRecTest {

    /**
     * The activity a test opened, kept for teardown; it stays null in tests that never open a
     * screen, such as the one driving the recorder directly.
     */
    private ActivityController<? extends Activity> screen;

    @After
    public void closeScreen() {
        if (screen != null) {
            // Pausing before destroying keeps the lifecycle order; only the screen stored last is
            // closed here, which is why the counter test destroys its first screen by hand.
            screen.pause().destroy();
        }
    }

    /**
     * Wraps params in a one-element JSONArray, asserts the plugin handled the action, then returns
     * the activity of the given type that the call started, storing its controller for
     * closeScreen.
     */
    private <T extends Activity> T open(Harness harness, String action, JSONObject params, Class<T> type) throws Exception {
        assertTrue(harness.execute(action, new JSONArray().put(params)));
        ActivityController<T> controller = Harness.startedActivity(type);
        screen = controller;
        return controller.get();
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Past the buttons' double-tap guard.
        Harness.idleFor(350);
    }

    /**
     * The play button's drawable resource id is how the tests tell the rec, rec-stop, play and
     * stop states apart.
     */
    private static int playIcon(Activity screen) {
        return shadowOf(((ImageButton) screen.findViewById(R.id.button_play)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The remaining-seconds counter as text, for example "2" for a 2000 ms take before recording
     * starts.
     */
    private static String remain(Activity screen) {
        return ((TextView) screen.findViewById(R.id.text_timelime_remain)).getText().toString();
    }

    // Seconds of 16-bit mono samples at 44.1 kHz behind the stand-in's 68-byte CAF header.
    private static double seconds(File take) {
        // Subtract the header, halve for two-byte samples (long division, so an odd byte is
        // dropped), then divide by the rate: 176,468 bytes gives (176468 − 68) / 2 = 88,200
        // samples, which is 2.0 s.
        return (take.length() - 68) / 2 / 44100.0;
    }

    // Records to the end, previews the take, posts it; returns the plugin's answer.
    private static JSONObject recordPreviewAndPost(Harness harness, Activity screen, File take) throws Exception {
        // Needs a freshly opened screen with duration_ms 2000, since the counter starts at the
        // whole duration.
        assertEquals("2", remain(screen));
        tap(screen, R.id.button_play);
        assertEquals(R.drawable.icon_rec_stop, playIcon(screen));
        // Recording stops by itself when the 2 s run out, which shows the upload button; polling
        // for up to 6 s leaves room for slack.
        assertTrue(Harness.idleUntil(() -> screen.findViewById(R.id.button_upload).getVisibility() == View.VISIBLE, 6000));
        assertEquals(R.drawable.icon_play, playIcon(screen));
        assertEquals("0", remain(screen));
        // The band around the requested 2 s absorbs the timing slack of the idling loop and the
        // 350 ms idle after the tap.
        assertTrue(seconds(take) > 1.9 && seconds(take) < 3.2);

        // A second tap on play now previews the finished take: the icon turns to stop and returns
        // to play when playback ends.
        tap(screen, R.id.button_play);
        assertEquals(R.drawable.icon_stop, playIcon(screen));
        assertTrue(Harness.idleUntil(() -> playIcon(screen) == R.drawable.icon_play, 6000));

        tap(screen, R.id.button_upload);
        assertTrue(screen.isFinishing());
        // Upload must finish the screen before the answer is read; nextResult waits up to 1 s for
        // it.
        PluginResult result = harness.nextResult(1000);
        assertEquals(PluginResult.Status.OK, result.getStatus());
        return new JSONObject(result.getMessage());
    }

    @Test
    public void imageScreenRecordsPreviewsAndPostsTheTake() throws Exception {
        Harness harness = new Harness();
        File take = new File(Env.LOCAL_DOCUMENT_PATH, "image_take.caf");
        JSONObject params = new JSONObject().put("output_voice_path", "file://" + take.getPath()).put("duration_ms", 2000)
                .put("image_path", "/tmp/none.png").put("title", "Title").put("comment", "Comment");
        SayuSingleImageRecViewController screen = open(harness, "singleImageRec", params, SayuSingleImageRecViewController.class);
        assertEquals("Title", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Comment", ((TextView) screen.findViewById(R.id.text_comment)).getText().toString());

        JSONObject answer = recordPreviewAndPost(harness, screen, take);

        assertEquals(take.getPath(), answer.getString("output_path"));
        assertEquals("Title", answer.getString("title"));
    }

    @Test
    public void textScreenRecordsPreviewsAndPostsTheTake() throws Exception {
        Harness harness = new Harness();
        File take = new File(Env.LOCAL_DOCUMENT_PATH, "text_take.caf");
        JSONObject params = new JSONObject().put("output_voice_path", take.getPath()).put("duration_ms", 2000).put("text", "Line");
        SayuSingleTextRecViewController screen = open(harness, "singleTextRec", params, SayuSingleTextRecViewController.class);
        assertEquals("Line", ((TextView) screen.findViewById(R.id.text_view)).getText().toString());

        JSONObject answer = recordPreviewAndPost(harness, screen, take);

        assertEquals(take.getPath(), answer.getString("output_path"));
    }

    @Test
    public void withoutItsParamTheImageScreenStillPostsTheTake() throws Exception {
        Harness harness = new Harness();
        File take = new File(Env.LOCAL_DOCUMENT_PATH, "bare_take.caf");
        JSONObject params = new JSONObject().put("output_voice_path", take.getPath()).put("duration_ms", 2000)
                .put("image_path", "/tmp/none.png").put("title", "Title").put("comment", "Comment");
        // The screen is built by hand from the plugin's own intent with its "param" extra removed,
        // so this test sets screen itself for teardown.
        assertTrue(harness.execute("singleImageRec", new JSONArray().put(params)));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        intent.removeExtra("param");
        screen = Robolectric.buildActivity(SayuSingleImageRecViewController.class, intent).setup();

        // Upload is tapped without recording anything, and the answer still carries the output
        // path, so that path does not depend on the removed extra.
        tap(screen.get(), R.id.button_upload);

        PluginResult result = harness.nextResult(1000);
        assertEquals(PluginResult.Status.OK, result.getStatus());
        assertEquals(take.getPath(), new JSONObject(result.getMessage()).getString("output_path"));
    }

    @Test
    public void anActorRecordsInItsDefaultMode() throws Exception {
        // No plugin call is made, so launching the app is enough; the actor is driven directly
        // through prepare, act and stopRecording.
        Harness.launch();
        File take = new File(Env.LOCAL_DOCUMENT_PATH, "default_take.caf");
        // Deleting first makes the later exists check prove that this run wrote the file.
        take.delete();
        SayuSingleActor actor = new SayuSingleActor(1.0, take.getPath());
        actor.prepare();
        actor.act(0);
        actor.stopRecording(true);
        assertTrue(take.exists());
    }

    @Test
    public void stopEarlyKeepsAShorterTakeAndResetDeletesIt() throws Exception {
        Harness harness = new Harness();
        File take = new File(Env.LOCAL_DOCUMENT_PATH, "short_take.caf");
        // A 5000 ms duration makes sure the early stop, not the timer, ends the take.
        JSONObject params = new JSONObject().put("output_voice_path", take.getPath()).put("duration_ms", 5000).put("text", "Line");
        SayuSingleTextRecViewController screen = open(harness, "singleTextRec", params, SayuSingleTextRecViewController.class);

        tap(screen, R.id.button_play);
        Harness.idleFor(1000);
        tap(screen, R.id.button_play);
        // Stop after about 1.35 s (the 350 ms tap idle plus the 1000 ms wait), so the take falls
        // well inside 0.5–2.5 s and well short of 5 s.
        assertTrue(seconds(take) > 0.5 && seconds(take) < 2.5);
        assertEquals(R.drawable.icon_play, playIcon(screen));

        // Reset deletes the take and returns play to the rec icon; the upload button's hiding is
        // polled for up to 2 s rather than checked at once.
        tap(screen, R.id.button_reset);
        assertFalse(take.exists());
        assertEquals(R.drawable.icon_rec, playIcon(screen));
        assertTrue(Harness.idleUntil(() -> screen.findViewById(R.id.button_upload).getVisibility() != View.VISIBLE, 2000));
    }

    @Test
    public void counterRoundsUpUnlessUnderATenthOfASecondPastAWholeSecond() throws Exception {
        Harness harness = new Harness();
        JSONObject params = new JSONObject().put("output_voice_path", "/tmp/counter.caf").put("text", "Line");
        // 1050 ms is 0.05 s past a whole second, under a tenth, so the counter shows "1"; 1150 ms
        // is 0.15 s past, so it rounds up to "2". params is changed in place, and the second put
        // replaces duration_ms.
        assertEquals("1", remain(open(harness, "singleTextRec", params.put("duration_ms", 1050), SayuSingleTextRecViewController.class)));
        // Closed by hand because the next open overwrites screen and closeScreen would only reach
        // the second activity.
        screen.pause().destroy();
        assertEquals("2", remain(open(harness, "singleTextRec", params.put("duration_ms", 1150), SayuSingleTextRecViewController.class)));
    }
}
