package app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import solrato.iTaxi.driver.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShutdownTimerTaskTest {
    // The main screen with its connection calls recorded instead of made.
    public static class Screen extends MainActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        public void reconnect() {
            calls.add("reconnect");
        }

        @Override
        public void showSnackbarForDuration(String text, int duration) {
            calls.add(text);
        }

        @Override
        public void stopBackgroundService() {
            calls.add("stop");
        }
    }

    private Screen screen(int tick) {
        Screen screen = Robolectric.buildActivity(Screen.class).get();
        screen.tickCount = tick;
        screen.dialogCount = 140;
        return screen;
    }

    @Test
    public void reconnectsAtTick40Only() {
        Screen screen = screen(40);
        ShutdownTimerTask task = new ShutdownTimerTask(screen);
        task.run();
        task.run();
        assertEquals(List.of("reconnect", "Нет входа на сервер. Выход из программы через 100"), screen.calls);
        assertEquals(42, screen.tickCount);
    }

    // The count is for a missing login: while logged in it neither reconnects nor runs out.
    @Test
    public void loggedInDoesNotCountDown() {
        Screen screen = screen(40);
        screen.authorized = true;
        new ShutdownTimerTask(screen).run();
        assertTrue(screen.calls.isEmpty());
        assertEquals(1, screen.tickCount);
    }

    @Test
    public void exitsAfterTheLastTick() {
        Screen screen = screen(141);
        new ShutdownTimerTask(screen).run();
        assertTrue(screen.isFinishing());
        assertEquals(List.of("stop"), screen.calls);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(screen.calls.contains("reconnect"));
    }
}
