/*
 * Opens the multi-role recording screen through the plugin's "rec" action, using a theme with one
 * movie role and two voice roles. Plays or records the scene, then checks the timeline, the
 * recorded takes, the upload JSON and result sent back through the plugin, and how missing voice
 * items are filled in. The opened screen is kept in a field so the @After step can pause and
 * destroy it.
 */
package jp.co.norlalin.sayu.MultiRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import jp.co.norlalin.sayu.ASLib;
import jp.co.norlalin.sayu.Data.SayuThemeVoiceAsset;
import jp.co.norlalin.sayu.Env;
import jp.co.norlalin.sayu.Harness;
import jp.co.norlalin.sayu.R;
import jp.co.norlalin.sayu.RevoBase.RevoFoundation;

@RunWith(RobolectricTestRunner.class)
public class MultiRecTest {

    private ActivityController<SayuMultiRecViewController> screen;

    @After
    public void closeScreen() {
        // Null when a test only called execute and never started the screen, as
        // missingVoiceItemsAreFilledWithEmptyEntries does.
        if (screen != null) {
            screen.pause().destroy();
        }
    }

    /**
     * One timeline entry; start and end are in seconds, and message is the line's text shown in
     * its timeline column.
     */
    private static JSONObject line(String type, int role, int item, double start, double end, String message) throws Exception {
        return new JSONObject().put("type", type).put("role_id", role).put("item_id", item)
                .put("start_time", start).put("end_time", end).put("message", message);
    }

    // A CAF voice file made by ASLib's recorder.
    private static String voice(String name) throws Exception {
        String path = Env.LOCAL_DOCUMENT_PATH + name;
        // Records for about 50 ms so the file holds a short take; the returned path goes into
        // theme_voices.
        ASLib.startRecording(ASLib.AS_ENCODE_FORMAT_CAF, -1, 0, path);
        Thread.sleep(50);
        ASLib.stopRecording(true);
        return path;
    }

    // Two voice roles, Bob recording when bobRecords, three voice lines, and a 2 s movie.
    private static JSONObject params(boolean bobRecords) throws Exception {
        // Writes 16 zero bytes so the movie path exists; the length the screen plays to is set in
        // runScene.
        File movie = new File(Env.LOCAL_DOCUMENT_PATH, "scene.mp4");
        Files.write(movie.toPath(), new byte[16]);
        JSONObject themeJson = new JSONObject().put("movie_roles", new JSONArray().put("scene"))
                .put("voice_roles", new JSONArray().put("Alice").put("Bob"))
                .put("timeline", new JSONArray().put(line("MOV", 0, 0, 0, 2.0, ""))
                        .put(line("VO", 0, 0, 0.2, 0.6, "A1")).put(line("VO", 1, 0, 0.7, 1.1, "B1"))
                        .put(line("VO", 1, 1, 1.3, 1.7, "B2")));
        // Role 1's takes are stored under user u1's id, as the path checks below show. Bob's
        // theme_voices entry is an empty string, which becomes an empty list.
        return new JSONObject()
                .put("theme", new JSONObject().put("theme_id", "t1").put("language", "jp").put("theme_json", themeJson))
                .put("theme_characters", new JSONArray()
                        .put(new JSONObject().put("role_id", 0).put("is_recording", false))
                        .put(new JSONObject().put("role_id", 1).put("is_recording", bobRecords)))
                .put("user", new JSONArray().put(new JSONObject().put("user_id", "u0").put("user_name", "U0"))
                        .put(new JSONObject().put("user_id", "u1").put("user_name", "U1")))
                .put("theme_movies", new JSONArray().put(new JSONObject().put("file_path", "file://" + movie.getPath())))
                .put("theme_voices", new JSONArray()
                        .put(new JSONArray().put(new JSONObject().put("item_id", 0).put("file_path", voice("alice0.caf"))))
                        .put(""))
                .put("rec_data_path", "file://" + Env.LOCAL_DOCUMENT_PATH + "rec.json");
    }

    private SayuMultiRecViewController open(Harness harness, JSONObject params) throws Exception {
        // execute must accept "rec"; the screen is then built from the intent the plugin asked
        // Android to start.
        assertTrue(harness.execute("rec", new JSONArray().put(params)));
        screen = Harness.startedActivity(SayuMultiRecViewController.class);
        return screen.get();
    }

    private static void tap(View view) {
        view.performClick();
        // Runs 350 ms of main-looper work after the click, so anything the click posts has run
        // before the next check.
        Harness.idleFor(350);
    }

    private static int playIcon(SayuMultiRecViewController screen) {
        // Reads back which drawable resource the play button shows; this tells the playing, paused
        // and recording states apart.
        return shadowOf(((ImageButton) screen.findViewById(R.id.button_play)).getDrawable()).getCreatedFromResId();
    }

    // Taps play (or record) and runs the scene to the movie's end. Robolectric's VideoView does
    // not advance by itself, so this moves it along and completes it as a playing device would.
    private static void runScene(SayuMultiRecViewController screen) {
        VideoView video = screen.findViewById(R.id.videoView);
        ShadowVideoView movie = shadowOf(video);
        // The movie file's length, which a device reads from the file.
        movie.setDuration(2000);
        tap(screen.findViewById(R.id.button_play));
        long[] last = {System.currentTimeMillis()};
        // Each pass adds the wall time since the last pass to the position, but only while the
        // video is started, so a paused video stays put. The 5 s limit leaves room for the 2 s
        // scene.
        assertTrue(Harness.idleUntil(() -> {
            long now = System.currentTimeMillis();
            if (movie.getCurrentVideoState() == ShadowVideoView.START) {
                video.seekTo(video.getCurrentPosition() + (int) (now - last[0]));
            }
            last[0] = now;
            return video.getCurrentPosition() >= 2000;
        }, 5000));
        movie.getOnCompletionListener().onCompletion(null);
        // The scene counts as over once the button shows neither the play-pause icon nor the
        // record-pause icon.
        assertTrue(Harness.idleUntil(() -> playIcon(screen) != R.drawable.icon_pause && playIcon(screen) != R.drawable.icon_rec_pause, 3000));
    }

    private static double seconds(String caf) {
        // Takes 68 bytes off the file length, halves the rest and divides by 44100. For example,
        // 35348 bytes gives 35280 / 2 / 44100 = 0.4 s.
        return (new File(caf).length() - 68) / 2 / 44100.0;
    }

    @Test
    public void recordsEveryLineOfTheRecordingRoleAndUploadsThem() throws Exception {
        Harness harness = new Harness();
        SayuMultiRecViewController screen = open(harness, params(true));
        LinearLayout timeline = screen.findViewById(R.id.layout_timeline);
        // Each of the four timeline entries, the MOV line included, gets a column; child 2 is B1.
        assertEquals(4, timeline.getChildCount());
        assertEquals("B1", ((TextView) timeline.getChildAt(2).findViewById(R.id.text_message)).getText().toString());
        // Duration is end minus start, 1.1 − 0.7 = 0.40, shown with two decimals.
        assertEquals("0.40", ((TextView) timeline.getChildAt(2).findViewById(R.id.text_duration)).getText().toString());
        View upload = screen.findViewById(R.id.button_upload);
        // Before any take exists, the upload button is dimmed to 0.33, and a tap neither closes
        // the screen nor sends a result.
        assertEquals(0.33f, upload.getAlpha(), 0.001);
        tap(upload);
        assertFalse(screen.isFinishing());
        assertTrue(harness.results.isEmpty());

        // The first run only plays, with the switch off. Turning the switch on changes the icon
        // from icon_play to icon_rec, and the second run records.
        runScene(screen);
        assertEquals(R.drawable.icon_play, playIcon(screen));
        ((ToggleButton) screen.findViewById(R.id.switch_recording)).setChecked(true);
        assertEquals(R.drawable.icon_rec, playIcon(screen));
        runScene(screen);

        String b1 = RevoFoundation.SayuPathVoice("t1", "jp", "u1", 1, 0, 0, 0, "aiff");
        String b2 = RevoFoundation.SayuPathVoice("t1", "jp", "u1", 1, 1, 0, 0, "aiff");
        // Each take should last about its line's 0.4 s span, within 0.25 s to allow for timing
        // under the test looper.
        assertEquals(0.4, seconds(b1), 0.25);
        assertEquals(0.4, seconds(b2), 0.25);
        assertEquals(View.VISIBLE, timeline.getChildAt(2).findViewById(R.id.text_recording_ok).getVisibility());
        assertEquals(1.0f, upload.getAlpha(), 0.001);
        tap(upload);

        assertTrue(screen.isFinishing());
        PluginResult result = harness.nextResult(1000);
        assertEquals(PluginResult.Status.OK, result.getStatus());
        JSONObject written = new JSONObject(new String(Files.readAllBytes(new File(Env.LOCAL_DOCUMENT_PATH + "rec.json").toPath())));
        JSONArray uploads = written.getJSONArray("upload_voices");
        // One entry for each of Bob's lines, in timeline order, each with its item_id and the path
        // of its take.
        assertEquals(2, uploads.length());
        assertEquals(b1, uploads.getJSONObject(0).getString("path"));
        assertEquals(1, uploads.getJSONObject(1).getInt("item_id"));
        assertEquals(b2, uploads.getJSONObject(1).getString("path"));
    }

    @Test
    public void aLowerColumnDrawsItsProgressInsideItself() throws Exception {
        SayuMultiRecViewController screen = open(new Harness(), params(true));
        RevoTimelineColView column = (RevoTimelineColView) ((LinearLayout) screen.findViewById(R.id.layout_timeline)).getChildAt(2);
        // Column 2 sits below the top of the timeline, so a drawing offset by its position would
        // show a non-zero top edge.
        assertTrue(column.getY() > 0);

        // At progress 1.0 the bar spans the whole column, and it starts at 0 in the column's own
        // coordinates, not at the column's Y in the timeline.
        column.updateProgress(1.0f, true);
        ArrayList<RectF> drawn = new ArrayList<>();
        column.draw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                // Copied, so later changes to the passed rectangle cannot alter what was recorded.
                drawn.add(new RectF(rect));
            }
        });

        // The whole column's background, then the progress bar over it.
        assertEquals(new RectF(0, 0, column.getWidth(), column.getHeight()), drawn.get(1));
    }

    @Test
    public void withoutARecordingRoleCheerSendsTheParamsUnchanged() throws Exception {
        Harness harness = new Harness();
        SayuMultiRecViewController screen = open(harness, params(false));
        // With no recording role, the upload button and the recording switch are both hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.button_upload).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.switch_recording).getVisibility());

        // Cheer sends an OK result whose message is the params JSON, with no upload_voices key.
        tap(screen.findViewById(R.id.button_cheer));

        PluginResult result = harness.nextResult(1000);
        assertEquals(PluginResult.Status.OK, result.getStatus());
        assertFalse(new JSONObject(result.getMessage()).has("upload_voices"));
    }

    @Test
    public void missingVoiceItemsAreFilledWithEmptyEntries() throws Exception {
        Harness harness = new Harness();
        JSONObject params = params(true);
        // Alice's only voice is now item 2, which leaves items 0 and 1 without files.
        params.getJSONArray("theme_voices").getJSONArray(0).getJSONObject(0).put("item_id", 2);
        assertTrue(harness.execute("rec", new JSONArray().put(params)));

        // The filled lists travel in the started intent's "voices" extra, so the screen never has
        // to be opened.
        ArrayList<ArrayList<SayuThemeVoiceAsset>> voices = (ArrayList<ArrayList<SayuThemeVoiceAsset>>)
                shadowOf(harness.activity.getApplication()).getNextStartedActivity().getSerializableExtra("voices");
        // Role 0 is padded to items 0, 1 and 2, with item 1 given an empty path; role 1's
        // empty-string entry gives an empty list.
        assertEquals(3, voices.get(0).size());
        for (int item = 0; item < 3; item++) {
            assertEquals(item, voices.get(0).get(item)._item_id);
        }
        assertEquals("", voices.get(0).get(1)._file_path);
        assertTrue(voices.get(1).isEmpty());
    }
}
