package solrato.iTaxi.driver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import standin.HttpStandIn;

/**
 * The vendor's services for a test: the HTTP stand-in on the ports of the code's URLs (80, 20514)
 * and the https one on 443, all answering from one folder the test fills with replies.
 */
public class StandInRule extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    public HttpStandIn http;
    public HttpStandIn https;

    @Override
    protected void before() throws Throwable {
        resetSnackbars();
        folder.create();
        http = HttpStandIn.start(folder.getRoot(), 80, 20514);
        https = HttpStandIn.startHttps(folder.getRoot(), new String[]{"api.service.example"}, 443);
    }

    @Override
    protected void after() {
        http.stop();
        https.stop();
        folder.delete();
    }

    /**
     * Robolectric empties the main looper between tests and so drops the snackbar manager's
     * timeout: the last test's snackbar stays current, and the next one waits behind it held only
     * weakly, so a garbage collection could lose it. Each test starts with a new manager.
     */
    private static void resetSnackbars() throws ReflectiveOperationException {
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** The reply the services give for a path, e.g. reply("api/GetOrg", "[...]"). */
    public void reply(String path, String body) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper until the condition holds (replies come back from background tasks); its
     * clock moves with the wait, so that timed steps such as a snackbar making way for the next run.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
