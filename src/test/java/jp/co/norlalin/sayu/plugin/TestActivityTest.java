package jp.co.norlalin.sayu.plugin;

import static org.junit.Assert.assertEquals;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import jp.co.norlalin.sayu.Env;
import jp.co.norlalin.sayu.Harness;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void convertsTheTestSoundToWavePlaysItAndReleasesThePlayer() throws Exception {
        Harness.launch();
        // On a device the app's files folder is Env.LOCAL_DOCUMENT_PATH; Robolectric keeps it in a
        // temp folder, so this run makes the two one folder.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        Files.deleteIfExists(files.toPath());
        Files.createSymbolicLink(files.toPath(), Paths.get(Env.LOCAL_DOCUMENT_PATH));
        String wav = Env.LOCAL_DOCUMENT_PATH + "test.wav";
        Files.deleteIfExists(Paths.get(wav));
        // The host's player knows the file's length, as a device's would from the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav), new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((MediaPlayer mp, ShadowMediaPlayer shadow) -> player[0] = shadow);

        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();

        // The asset's 0.5 s of 44.1 kHz mono 16-bit samples behind a 44-byte WAVE header.
        assertEquals(44 + 44100, new File(wav).length());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(DataSource.toDataSource(wav), player[0].getDataSource());
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }
}
