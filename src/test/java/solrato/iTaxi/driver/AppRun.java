package solrato.iTaxi.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays Android's part for a run of the app under Robolectric: the package is signed, the device id
 * is refused, bindService
 * reaches a created SolratoService, and the activities that the screens start are started.
 */
public final class AppRun {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<SolratoService> service;

    public AppRun() {
        installed(app);
        service = Robolectric.buildService(SolratoService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SolratoService.class),
                service.get().onBind(new Intent(app, SolratoService.class)));
    }

    /**
     * The app as a device holds it: its package signed, and the device id refused to it, as to an
     * app without READ_PHONE_STATE (Robolectric's default hands it null).
     */
    public static void installed(Context app) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
    }

    /** Starts the activity the last screen asked for, or returns null if none was asked for. */
    public Activity next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    public void stop() {
        if (service.get().serverThread != null) service.get().serverThread.interrupt();
        service.destroy();
    }
}
