package app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdateCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Signature ours = new Signature(new byte[]{1, 2, 3});
    private File apk;

    @Before
    public void apkOnTheCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        apk = new File(Environment.getExternalStorageDirectory(), "Solrato/iTaxi/Update/iTaxi.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{ours};
    }

    private void archive(String version, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.versionName = version;
        info.signatures = new Signature[]{signature};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
    }

    @Test
    public void newerApkSignedLikeUsIsInstalled() throws Exception {
        archive("2.31", ours);
        // the screen that starts the checker hands itself in; the install starts from it, as the
        // checker's run begins (it reads the installed package's classes.dex first)
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        UpdateChecker checker = new UpdateChecker(new solrato.iTaxi.driver.MainActivity.MessageHandler(null), screen);
        checker.start();
        checker.join(1000);
        checker.interrupt();
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content://solrato.iTaxi.taxi068.provider/external/Solrato/iTaxi/Update/iTaxi.apk",
                install.getData().toString());
        assertTrue(apk.exists());
    }

    @Test
    public void apkSignedByAnotherKeyIsDeletedNotInstalled() {
        archive("2.31", new Signature(new byte[]{9, 9}));
        new UpdateChecker(null, app).installUpdate();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(apk.exists());
    }
}
