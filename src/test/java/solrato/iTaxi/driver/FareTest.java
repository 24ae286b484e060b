package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.orders.OrderState;
import app.orders.PlaceInfo;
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

    // A client account holding more than the fare pays the whole fare: the total ends at 0, the
    // amount the receipt shows as taken from the account.
    @Test
    public void accountPaysAtMostTheFare() {
        OrderManager om = TaxiTestSupport.orderManager();
        OrderState order = TaxiTestSupport.trip(om);
        PlaceInfo account = new PlaceInfo();
        account.label = "A1";
        account.kind = order.tariff.paymentType;
        account.latitude = 500;
        order.tariff.completedObjects.add(account);

        TrackState state = om.getTrackState("77");

        assertEquals(0.0, state.distance, 0.001);
        assertTrue(state.vehicleName, state.vehicleName.contains("Списание суммы со счета : 310.0 [сумма заказа] - 310.0 [со счета]"));
    }

    // Sums keep their cents and distances their metres, and a rule to the nearest half rounds up
    // past the half step.
    @Test
    public void roundingKeepsCentsAndHalfSteps() {
        assertEquals(12.29, OrderManager.roundToCents(12.29), 0.0);
        assertEquals(18.3, OrderManager.roundTo3(18.3), 0.0);

        OrderManager om = TaxiTestSupport.orderManager();
        OrderManager.MarginRound half = om.new MarginRound();
        half.id = 2;
        half.limit = 3;
        half.param = 0.5;
        om.marginRounds.add(half);
        assertEquals(2.5, om.roundToRule(2.3, 2), 0.0);
        assertEquals(2.0, om.roundToRule(2.2, 2), 0.0);
    }
}
