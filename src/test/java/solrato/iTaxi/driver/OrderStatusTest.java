package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.orders.OrderState;

// A driver's status change through OrderManager as the order screen makes it.
@RunWith(RobolectricTestRunner.class)
public class OrderStatusTest {
    private OrderManager store;
    private OrderState order;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().getSharedPreferences("iTaxi", Context.MODE_PRIVATE).edit().putString("KEY3", "K3").commit();
        store = Robolectric.buildActivity(MainActivity.class).setup().get().orderStore;
        order = TaxiTestSupport.trip(store);
    }

    @Test
    public void statusCodesMoveTheOrderAndLeaveItAtTheEnd() {
        assertTrue(store.setOrderStatus2("77", 3));
        assertEquals(3, order.stateId);
        assertTrue(order.tariff.lastUpdateTime > 0);
        assertTrue(store.setOrderStatus2("77", 500));
        assertEquals(2, order.tariff.statusCode);
        assertTrue(store.setOrderStatus2("77", 1000));
        assertEquals(2, order.stateId);

        assertFalse(store.setOrderStatus2("78", 3));
        assertTrue(store.setOrderStatus2("77", 100));
        assertEquals(null, store.findOrderById("77"));
    }

    // With no service tree, rule or deadline, the server's answer to an action follows the fixed table.
    @Test
    public void serverAnswersResolveThroughTheFixedTable() {
        assertTrue(store.resolveResult(2, 1, "77"));
        assertEquals(3, store.currentOrderState);
        assertTrue(store.resolveResult(2, 2, "77"));
        assertEquals(102, store.currentOrderState);
        assertFalse(store.resolveResult(2, 7, "77"));
        assertEquals(102, store.currentOrderState);
    }

    // The list shows each status by name, the built-in ones included.
    @Test
    public void statusesWithoutAServerNameShowTheBuiltInOne() {
        assertEquals("Принят", store.getStatusText(6));
        assertEquals("Предложен", store.getStatusText(8));
    }

    // The orders left after one goes stand in the order they were created.
    @Test
    public void ordersLeftAfterARemovalComeInCreationOrder() {
        for (long minutes = 1; minutes <= 3; minutes++) {
            OrderState later = TaxiTestSupport.trip(store);
            later.tariff.clientCode = "7" + minutes;
            later.tariff.createdTime -= minutes * 60_000L;
        }
        store.removeOrder("77");
        assertEquals("73", store.orders.get(0).tariff.clientCode);
        assertEquals("72", store.orders.get(1).tariff.clientCode);
        assertEquals("71", store.orders.get(2).tariff.clientCode);
    }
}
