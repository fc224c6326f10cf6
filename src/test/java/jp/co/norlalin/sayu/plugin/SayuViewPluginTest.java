/*
 * Exercises the plugin's actions through a Harness, one test per feature: service keys from the
 * environment, cache clean-up by age and ignore list, CAF-to-WAV conversion, Twitter and Facebook
 * sign-in through activity results, LINE sharing, movie encoding and its cancel, the item-store
 * values, and an unknown action. call runs an action, asserts it was handled and waits for the
 * next PluginResult; message then asserts OK and parses the JSON. take records real samples with
 * ASLib for the audio inputs, and media outputs are checked by running ffprobe and ffmpeg as host
 * processes, so both tools must be on the PATH.
 */
package jp.co.norlalin.sayu.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.facebook.AccessToken;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import jp.co.norlalin.sayu.ASLib;
import jp.co.norlalin.sayu.Env;
import jp.co.norlalin.sayu.Harness;

@RunWith(RobolectricTestRunner.class)
public class SayuViewPluginTest {

    /**
     * JUnit makes a new test instance for each method, so every test starts with its own Harness
     * and result queue.
     */
    private final Harness harness = new Harness();

    /**
     * The varargs become the action's JSON arguments in order; the 60 s wait covers the slowest
     * actions, such as encoding a movie.
     */
    private PluginResult call(String action, Object... args) throws Exception {
        assertTrue(harness.execute(action, new JSONArray(args)));
        return harness.nextResult(60000);
    }

    private static JSONObject message(PluginResult result) throws Exception {
        assertEquals(PluginResult.Status.OK, result.getStatus());
        return new JSONObject(result.getMessage());
    }

    private static String env(String name) {
        // A missing variable reads as the empty string rather than null, so the comparisons stay
        // string-to-string.
        return System.getenv().getOrDefault(name, "");
    }

    // A take of about ms milliseconds recorded by ASLib.
    private static String take(String name, int ms) throws Exception {
        String path = Env.LOCAL_DOCUMENT_PATH + name;
        ASLib.startRecording(ASLib.AS_ENCODE_FORMAT_CAF, -1, ms, path);
        // Sleeping for ms lets the recording run its full length before it is stopped.
        Thread.sleep(ms);
        ASLib.stopRecording(true);
        return path;
    }

    private static String run(String... command) throws IOException, InterruptedException {
        // stderr is merged into stdout so a failing tool's messages become the assertion message;
        // the output is read fully before waitFor so the child cannot stall on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    private static File file(String folder, String name, long ageDays) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[1]);
        // ageDays is long, so the product is computed in long arithmetic: 8 days is 8 × 24 × 3600
        // × 1000 = 691,200,000 ms back, past the one-week limit.
        file.setLastModified(System.currentTimeMillis() - ageDays * 24 * 3600 * 1000);
        return file;
    }

    @Test
    public void kiiAndAwsInfoComeFromASLibsKeys() throws Exception {
        JSONObject release = message(call("kiiInfo", "production"));
        assertEquals(env("KII_ID_RELEASE"), release.getString("app_id"));
        assertEquals(env("KII_KEY_RELEASE"), release.getString("app_key"));
        JSONObject test = message(call("kiiInfo", "development"));
        assertEquals(env("KII_ID_TEST"), test.getString("app_id"));
        // The development key is only required to differ from the release key, while the
        // development id must match its own variable.
        assertNotEquals(release.getString("app_key"), test.getString("app_key"));

        JSONObject aws = message(call("awsInfo"));
        assertEquals(env("AWS_REGION"), aws.getString("region"));
        assertEquals(env("AWS_ACCESS_KEY_ID"), aws.getString("accessKeyId"));
        assertEquals(env("AWS_SECRET_ACCESS_KEY"), aws.getString("secretAccessKey"));
    }

    @Test
    public void clearOldCacheDeletesFilesOlderThanAWeekAndEmptiedFolders() throws Exception {
        File old = file(Env.LOCAL_CACHES_PATH, "old.bin", 8);
        File fresh = file(Env.LOCAL_CACHES_PATH, "fresh.bin", 0);
        // Once its only file is deleted, the emptied sub folder must go too, while the cache root
        // itself stays a directory.
        File oldInFolder = file(Env.LOCAL_CACHES_PATH + "sub", "old.bin", 8);

        assertEquals(PluginResult.Status.OK, call("clearOldCache").getStatus());

        assertFalse(old.exists());
        assertTrue(fresh.exists());
        assertFalse(oldInFolder.getParentFile().exists());
        assertTrue(new File(Env.LOCAL_CACHES_PATH).isDirectory());
    }

    @Test
    public void clearAllCacheEmptiesDocumentsAndCacheButTheIgnoredOnes() throws Exception {
        File document = file(Env.LOCAL_DOCUMENT_PATH + "sub", "a.bin", 0);
        File cached = file(Env.LOCAL_CACHES_PATH, "b.bin", 0);
        // The .Fabric folder and the growthpush-preferences file are on the ignore list and
        // survive; other documents are removed along with their whole subfolders.
        File ignoredInFolder = file(Env.LOCAL_DOCUMENT_PATH + ".Fabric", "c.bin", 0);
        File ignored = file(Env.LOCAL_DOCUMENT_PATH, "growthpush-preferences", 0);

        assertEquals(PluginResult.Status.OK, call("clearAllCache").getStatus());

        assertFalse(document.getParentFile().exists());
        assertFalse(cached.exists());
        assertTrue(ignoredInFolder.exists());
        assertTrue(ignored.exists());
    }

    @Test
    public void convertToWavFileTurnsATakeIntoAWave() throws Exception {
        String caf = take("convert.caf", 300);
        String wav = Env.LOCAL_DOCUMENT_PATH + "convert.wav";

        assertEquals(PluginResult.Status.OK, call("convertToWavFile", caf, wav).getStatus());
        // The same samples behind a 44-byte WAVE header instead of the CAF's 68 bytes.
        assertEquals(new File(caf).length() - 68, new File(wav).length() - 44);
        // ffprobe confirms the WAV stream holds 16-bit little-endian PCM.
        assertTrue(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", wav).contains("pcm_s16le"));

        // Empty paths and a missing source file both answer ERROR.
        assertEquals(PluginResult.Status.ERROR, call("convertToWavFile", "", "").getStatus());
        assertEquals(PluginResult.Status.ERROR, call("convertToWavFile", caf + ".missing", wav).getStatus());
    }

    /**
     * Runs a sign-in action and returns the activity it started for result, so the test can feed a
     * result back through the shadow.
     */
    private ShadowActivity.IntentForResult signIn(String action) throws Exception {
        assertTrue(harness.execute(action, new JSONArray()));
        return shadowOf(harness.activity).getNextStartedActivityForResult();
    }

    @Test
    public void twitterSignInAnswersTheTokensOrTheFailure() throws Exception {
        ShadowActivity.IntentForResult started = signIn("loginByTwitter");
        // The token and secret extras come back renamed as oauth_token and oauth_token_secret.
        shadowOf(harness.activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("token", "tok").putExtra("secret", "sec"));
        JSONObject tokens = message(harness.nextResult(1000));
        assertEquals("tok", tokens.getString("oauth_token"));
        assertEquals("sec", tokens.getString("oauth_token_secret"));

        started = signIn("loginByTwitter");
        // A cancel without data answers ERROR.
        shadowOf(harness.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(PluginResult.Status.ERROR, harness.nextResult(1000).getStatus());
    }

    @Test
    public void facebookSignInAnswersTheTokenACancelOrTheError() throws Exception {
        ShadowActivity.IntentForResult started = signIn("loginByFacebook");
        // LoginManager keeps an expiry date computed from the clock rather than the seconds
        // themselves, so the expires_in that comes back is compared within 2.
        shadowOf(harness.activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fbtok").putExtra("expires_in", 3600L));
        JSONObject token = message(harness.nextResult(1000));
        assertEquals("fbtok", token.getString("access_token"));
        assertEquals(3600, token.getLong("expires_in"), 2);

        started = signIn("loginByFacebook");
        shadowOf(harness.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        PluginResult canceled = harness.nextResult(1000);
        assertEquals(PluginResult.Status.ERROR, canceled.getStatus());
        // The cancel message is the JSON string "canceled", hence the quotes.
        assertEquals("\"canceled\"", canceled.getMessage());

        started = signIn("loginByFacebook");
        // The error extra wins even with RESULT_OK: the answer carries its text, and by then the
        // token set by the first sign-in has been cleared.
        shadowOf(harness.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        PluginResult error = harness.nextResult(1000);
        assertEquals("\"denied\"", error.getMessage());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void shareViaLineOpensLineOrItsStorePage() throws Exception {
        // Without the app installed, sharing opens its store page.
        assertEquals(PluginResult.Status.OK, call("shareViaLine", "hi there").getStatus());
        assertEquals("market://details?id=jp.naver.line.android",
                shadowOf(harness.activity).getNextStartedActivity().getDataString());

        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.applicationInfo = new ApplicationInfo();
        line.applicationInfo.packageName = line.packageName;
        // After a package with that name is installed in the shadow package manager, sharing sends
        // a view intent whose text is URL-encoded, turning the space into +.
        shadowOf(harness.activity.getPackageManager()).installPackage(line);
        assertEquals(PluginResult.Status.OK, call("shareViaLine", "hi there").getStatus());
        Intent view = shadowOf(harness.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("line://msg/text/hi+there", view.getDataString());
    }

    /**
     * An empty video_path means no clip is appended after the movie.
     */
    private JSONObject movie(String output, String voice, String image, String video) throws Exception {
        return new JSONObject().put("output_path", output).put("voice_path", voice).put("image_path", image).put("video_path", video);
    }

    private static String probe(String path, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", path).trim();
    }

    @Test
    public void encodeOneShotMovieMakesAnMp4OfTheImageAndTheVoice() throws Exception {
        String image = Env.LOCAL_DOCUMENT_PATH + "image.png";
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String voice = take("voice.caf", 1000);
        String output = Env.LOCAL_CACHES_PATH + "oneshot.mp4";

        assertEquals(PluginResult.Status.OK, call("encodeOneShotMovie", movie(output, voice, image, "")).getStatus());
        // The 120×80 image comes out as a 512×512 video; only the first stream's line is checked,
        // with its trailing empty CSV fields removed.
        assertEquals("512,512", probe(output, "stream=width,height").split("\n")[0].replaceAll(",+$", ""));
        // The movie lasts about as long as the 1 s voice, within 0.15 s.
        assertEquals(1.0, Double.parseDouble(probe(output, "format=duration")), 0.15);
        assertEquals(1.0, message(call("getEncodingProgress")).getDouble("progress"), 0.0);
        // The resized image written during encoding is gone once the action has answered.
        assertFalse(new File(Env.LOCAL_CACHES_PATH + "resize_image.png").exists());

        String clip = Env.LOCAL_CACHES_PATH + "clip.mp4";
        // Builds a 1 s, 512×512 blue clip with a 48 kHz stereo sine track to be appended after the
        // movie.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=blue:s=512x512:d=1", "-f", "lavfi",
                "-i", "sine=d=1:sample_rate=48000", "-ac", "2", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", clip);
        String joined = Env.LOCAL_CACHES_PATH + "joined.mp4";
        assertEquals(PluginResult.Status.OK, call("encodeOneShotMovie", movie(joined, voice, image, clip)).getStatus());
        // The 1 s clip follows the first movie.
        assertTrue(Double.parseDouble(probe(joined, "format=duration")) > Double.parseDouble(probe(output, "format=duration")) + 0.9);
        assertFalse(new File(Env.LOCAL_CACHES_PATH + "oneshot_temp.mp4").exists());

        // A missing image answers ERROR.
        assertEquals(PluginResult.Status.ERROR, call("encodeOneShotMovie", movie(output, voice, image + ".missing", "")).getStatus());
    }

    @Test
    public void aCancelledEncodeAnswersNothing() throws Exception {
        // A missing image alone would answer ERROR, as above; cancelling at once means no result
        // at all arrives within 2 s.
        assertTrue(harness.execute("encodeOneShotMovie", new JSONArray().put(movie(Env.LOCAL_CACHES_PATH + "cancelled.mp4",
                take("cancel.caf", 100), Env.LOCAL_DOCUMENT_PATH + "none.png", ""))));
        assertTrue(harness.execute("cancelEncodingOneShotMovie", new JSONArray()));
        assertNull(harness.nextResult(2000));
    }

    @Test
    public void itemStoreAnswersUnpaid() throws Exception {
        assertEquals(PluginResult.Status.OK, call("showItemstoreView").getStatus());
        // The count starts at "0" and reads back whatever changeItemStoreCount set.
        assertEquals("0", call("getItemStoreCount").getMessage());
        assertEquals(PluginResult.Status.OK, call("changeItemStoreCount", "3").getStatus());
        assertEquals("3", call("getItemStoreCount").getMessage());
        String key = call("getItemStoreIquiryKey").getMessage();
        assertTrue(key.length() > 2);
        // Repeated calls return the same inquiry key.
        assertEquals(key, call("getItemStoreIquiryKey").getMessage());
    }

    @Test
    public void anUnknownActionIsNotHandled() throws Exception {
        // An unknown action returns false from execute, so no result is queued.
        assertFalse(harness.execute("noSuchAction", new JSONArray()));
    }
}
