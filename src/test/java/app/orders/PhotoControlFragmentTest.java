package app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.taxi068.R;
import standin.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class PhotoControlFragmentTest {
    private MainActivity activity;
    private PhotoControlFragment fragment;
    private HttpStandIn standIn;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().getSharedPreferences("iTaxi", Context.MODE_PRIVATE).edit().putString("KEY3", "K3").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("TaskFotoControl",
                "<mdv ver=\"1\" command=\"fotocontrol\" UUID=\"u42\"><Task ID=\"7\" Name=\"Салон\" /></mdv>").commit();
        fragment = new PhotoControlFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "foto").commitNow();
        ReflectionHelpers.callInstanceMethod(activity.getFragmentManager(), "dispatchCreate");
        fragment.onCreateView(LayoutInflater.from(activity), null, null);
    }

    @After
    public void tearDown() {
        if (standIn != null) standIn.stop();
    }

    // A tap on a photo opens the camera; it writes through the app's file provider into the file
    // that FotoURL names.
    @Test
    public void cameraWritesThroughTheFileProvider() {
        // FileProvider keeps the folders of the first test that asked it; each test has its own
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        PhotoControlFragment shown = new PhotoControlFragment();
        activity.getFragmentManager().beginTransaction().replace(R.id.container, shown).commitNow();
        shown.selectedPosition = 0;
        // Robolectric's showDialog(26) leaves out onCreateDialog(id, args)
        ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
                ReflectionHelpers.ClassParameter.from(int.class, 26), ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, null));
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("content://solrato.iTaxi.taxi068.provider", output.getScheme() + "://" + output.getAuthority());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("FotoURL", "").endsWith("/photo_control.jpg"));
    }

    // The camera's picture comes back with request code 5, is scaled to a JPEG in the cache, queued
    // as photo_control on "Take", and FileUploadThread posts it to <Server_IP>:<PortSendFile>.
    @Test
    public void photoFromCameraIsQueuedAndUploaded() throws Exception {
        File shot = new File(activity.getCacheDir(), "camera.jpg");
        ImageIO.write(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("FotoURL", "file://" + shot.getPath()).commit();
        fragment.selectedPosition = 0;
        fragment.onActivityResult(5, Activity.RESULT_OK, null);
        PhotoItem photo = (PhotoItem) fragment.photos.get(0);
        assertTrue(photo.description.endsWith(".jpeg") && new File(photo.description).isFile());
        assertEquals(200, photo.image.getWidth());

        fragment.rootView.findViewById(R.id.LeftButton).performClick();
        Cursor c = activity.database.dbHelper.getReadableDatabase().rawQuery("SELECT Command, OrderID, UUID, PathFile FROM SendFile", new String[0]);
        assertTrue(c.moveToFirst());
        assertEquals("photo_control", c.getString(0));
        assertEquals("7", c.getString(1));
        assertEquals("u42", c.getString(2));
        assertEquals(photo.description, c.getString(3));
        c.close();

        // The stand-in answers "/" with the file "index" of its folder.
        File folder = Files.createTempDirectory("upload").toFile();
        Files.write(new File(folder, "index").toPath(), "OK".getBytes());
        standIn = HttpStandIn.start(folder, 46532);
        activity.getSharedPreferences("iTaxi", Context.MODE_PRIVATE).edit().putString("PortSendFile", "46532").commit();
        activity.getSharedPreferences("solrato.iTaxi.taxi068", Context.MODE_PRIVATE).edit().putString("Server_IP", "[{\"IP\":\"127.0.0.1\"}]").commit();
        FileUploadThread upload = new FileUploadThread(new Messenger(new Handler(Looper.getMainLooper())), activity);
        upload.start();
        for (int i = 0; i < 100 && new File(photo.description).exists(); i++) Thread.sleep(100);
        upload.zIsRun = false;
        assertEquals(1, standIn.log.size());
        String post = standIn.log.get(0);
        assertTrue(post, post.startsWith("POST 127.0.0.1:46532/ Command=photo_control&Order_ID=7&"));
        assertTrue(post, post.contains("&BinData_JPGFile_ToSave=%2F9j%2F") && post.endsWith("&UUID=u42"));
        assertTrue(!new File(photo.description).exists());
        c = activity.database.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM SendFile", new String[0]);
        assertEquals(0, c.getCount());
        c.close();
    }

    // A task without its photo is not queued.
    @Test
    public void takeWithoutPhotoWarnsAndQueuesNothing() {
        fragment.rootView.findViewById(R.id.LeftButton).performClick();
        assertEquals(activity.getString(R.string.AlarmFoto1), ShadowToast.getTextOfLatestToast());
        Cursor c = activity.database.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM SendFile", new String[0]);
        assertEquals(0, c.getCount());
        c.close();
    }
}
