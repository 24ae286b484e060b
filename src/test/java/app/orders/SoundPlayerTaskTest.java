package app.orders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SoundPlayerTaskTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final byte[] sound = new byte[]{'R', 'I', 'F', 'F', 1, 2, 3, 4};
    private HttpStandIn standIn;
    private String base;

    @Before
    public void serve() throws Exception {
        File dir = Files.createTempDirectory("sounds").toFile();
        new File(dir, "snd").mkdirs();
        Files.write(new File(dir, "snd/order.wav").toPath(), sound);
        standIn = HttpStandIn.start(dir, 20931);
        base = "http://api.dispatch.example:20931/snd/";
    }

    @After
    public void stop() {
        standIn.stop();
    }

    @Test
    public void soundIsDownloadedOnceAndPlayed() throws Exception {
        File cached = new File(app.getExternalFilesDir(Environment.DIRECTORY_RINGTONES), "order.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        SoundPlayerTask task = new SoundPlayerTask(app, null);

        assertEquals("OK регистрация", task.doInBackground("play_sound", base + "order.wav", "order.wav", "1"));
        assertArrayEquals(sound, Files.readAllBytes(cached.toPath()));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(task.player).getState());
        assertTrue(standIn.log.contains("GET api.dispatch.example:20931/snd/order.wav"));
    }

    @Test
    public void missingSoundLeavesNoFileAndDoesNotPlay() {
        SoundPlayerTask task = new SoundPlayerTask(app, null);
        task.doInBackground("play_sound", base + "none.wav", "none.wav", "1");
        assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_RINGTONES), "none.wav").exists());
        assertFalse(task.player.isPlaying());
    }
}
