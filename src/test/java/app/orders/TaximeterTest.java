package app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solrato.iTaxi.driver.OrderManager;
import solrato.iTaxi.driver.TaxiTestSupport;

@RunWith(RobolectricTestRunner.class)
public class TaximeterTest {
    private final GpsTracker tracker = new GpsTracker(RuntimeEnvironment.getApplication());
    private final List<Bundle> sent = new ArrayList<>();

    // A fix 10 s and 0.001° of latitude (about 111 m) after the previous one, at 20 knots.
    private void fix(int i, int quality) {
        String time = String.format("1200%02d", i * 10);
        String lat = String.format("5200.%03d", i * 60);
        tracker.onNmeaSentence("$GPGGA," + time + "," + lat + ",N,03900.000,E," + quality + ",08,1.0,150.0,M,0,M,,");
        tracker.onNmeaSentence("$GPRMC," + time + ",A," + lat + ",N,03900.000,E,20.0,0.0,161226,,");
    }

    private Bundle send() {
        tracker.messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> sent.add(msg.getData())));
        new GpsSendTask(tracker).run();
        shadowOf(Looper.getMainLooper()).idle();
        return sent.get(sent.size() - 1);
    }

    // Four fixes along a made-up track: three legs of about 111 m reach the service, and the
    // taximeter adds the metres and the moving time to the order on the way.
    @Test
    public void fixesAlongTrackMoveTaximeter() {
        for (int i = 0; i < 4; i++) fix(i, 1);
        assertEquals(333.6, tracker.totalDistance, 1.0);
        Bundle gps = send();
        assertEquals(tracker.totalDistance, gps.getDouble("Distance"), 0.0);
        assertEquals(52.003, gps.getDouble("Latitude"), 1e-6);

        OrderManager om = TaxiTestSupport.orderManager();
        OrderState order = TaxiTestSupport.trip(om);
        order.tariff.price = 0;
        order.tariff.passengers = 1;
        order.tariff.finishTime = System.currentTimeMillis() - 30_000L;
        om.advanceOrders(1, gps.getDouble("Distance"), gps.getDouble("Latitude"), gps.getDouble("Longitude"), 0, true, 0, 0);

        assertEquals(333.6, order.tariff.price, 1.0);
        assertTrue(order.tariff.repeatCount >= 30_000);
        assertEquals(0, order.tariff.sequence);
    }

    // Without a fix (quality 0) nothing is counted and the service gets GPS type 7.
    @Test
    public void noFixCountsNothing() {
        for (int i = 0; i < 4; i++) fix(i, 0);
        assertEquals(0.0, tracker.totalDistance, 0.0);
        assertEquals(7, send().getInt("GPSType"));
    }
}
