package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import solrato.iTaxi.taxi068.R;

// The robot map: shows the stored point with its radius and returns the picked point.
@RunWith(RobolectricTestRunner.class)
public class RobotOnMapTest {
    private RobotOnMap open() {
        ActivityController<RobotOnMap> controller = Robolectric.buildActivity(RobotOnMap.class, stored()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Intent stored() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("Robot4_lat", 55.5f).putFloat("Robot4_lng", 37.25f).putInt("Robot4_dist", 3)
                .putString("Robot4_s", "Ленина,5").commit();
        // the service's side of the binding: a Messenger, as the service hands out
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), SolratoService.class),
                new android.os.Messenger(new android.os.Handler(Looper.getMainLooper())).getBinder());
        return new Intent(RuntimeEnvironment.getApplication(), RobotOnMap.class).putExtra("RobotID", 4);
    }

    @Test
    public void picksThePointAndReturnsIt() {
        RobotOnMap map = open();
        assertEquals(1, map.googleMap.map.circles.size());
        assertEquals(3000, map.googleMap.map.circles.get(0).radius, 0);
        assertEquals(55.5, map.googleMap.map.circles.get(0).center.latitude, 1e-5);

        // a tap on the map moves the point and its circle there
        map.googleMap.map.clickMap(new LatLng(51.6604, 39.2003));
        assertEquals(39.2003, map.googleMap.map.circles.get(0).center.longitude, 1e-9);

        map.findViewById(R.id.LeftButton).performClick();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(51.6604f, result.getFloatExtra("lat", 0), 0);
        assertEquals(39.2003f, result.getFloatExtra("lng", 0), 0);
        assertEquals("Ленина,5", result.getStringExtra("Street"));
    }

    // A pick before the map is ready has no point to return: the screen stays open.
    @Test
    public void pickBeforeTheMapIsReadyDoesNothing() {
        RobotOnMap map = Robolectric.buildActivity(RobotOnMap.class, stored()).create().get();
        map.findViewById(R.id.LeftButton).performClick();
        assertFalse(map.isFinishing());
    }

    @Test
    public void backReturnsNoPoint() {
        RobotOnMap map = open();
        map.findViewById(R.id.RigthButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
        assertNull(shadowOf(map).getResultIntent().getExtras());
    }
}
