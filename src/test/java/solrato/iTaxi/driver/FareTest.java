package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.orders.TrackState;

@RunWith(RobolectricTestRunner.class)
public class FareTest {
    // 100 boarding + 12 min * 5 + 7.3 km * 20 = 306, rounded up to 310.
    @Test
    public void fareUnderMadeUpTariffMatchesHandSum() {
        OrderManager om = TaxiTestSupport.orderManager();
        TaxiTestSupport.trip(om);

        TrackState state = om.getTrackState("77");

        assertEquals(310.0, state.distance, 0.001);
        assertEquals(7.3, state.fareAmount, 0.001);
        assertTrue(state.vehicleName, state.vehicleName.contains("Посадка : 100.0"));
        assertTrue(state.vehicleName, state.vehicleName.contains("'Время': 60.0"));
        assertTrue(state.vehicleName, state.vehicleName.contains("Окр. суммы 306.0"));
        assertEquals("Чек Город 7.3 км, сумма @Money@", state.routeNote);
    }
}
