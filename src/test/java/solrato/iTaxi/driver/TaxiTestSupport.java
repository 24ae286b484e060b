package solrato.iTaxi.driver;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.orders.BsoDao;
import app.orders.OrderData;
import app.orders.OrderState;

// A made-up tariff "T1": boarding 100, 5 per minute, 20 per km, total rounded up to 10.
public final class TaxiTestSupport {
    static final String TARIFF = "<Tariff CheckSumm=\"1\">"
            + "<Tariffs><T Name=\"Город\" ID=\"T1\" TimeStartIsDial=\"0\" TimeStartIsDialShort=\"0\" IsBoard=\"0\" MarginRound_ID=\"1\">"
            + "<I Name=\"FixMoney\" ID=\"1\" Money=\"100\" StartTime=\"00:00:00\" EndTime=\"23:59:59\" FlagActive=\"0\" MarginCaption=\"Посадка\"/>"
            + "<I Name=\"TimeMoney\" ID=\"2\" MinuteCost=\"5\" StartMinute=\"0\" MinuteLen=\"1000\" StartTime=\"00:00:00\" EndTime=\"23:59:59\""
            + " FlagActive=\"0\" ZoneIn_ID=\"0\" ZoneNotIn_ID=\"0\" UseNotGPS=\"0\" MarginRound_ID=\"0\" MarginCaption=\"Время\"/>"
            + "<I Name=\"DistMoney\" ID=\"3\" Money=\"20\" StartTime=\"00:00:00\" EndTime=\"23:59:59\" FlagActive=\"0\" MinuteStart=\"0\""
            + " RunLen=\"1000\" RunStart=\"0\" ZoneIn_ID=\"0\" ZoneNotIn_ID=\"0\" ParamStartOnlyZone=\"0\" MarginRound_ID=\"0\" MarginCaption=\"Пробег\"/>"
            + "</T></Tariffs>"
            + "<MarginRound><R ID=\"1\" Name=\"до 10\" TypeRound=\"1\" Param=\"10\"/></MarginRound>"
            + "</Tariff>";

    public static OrderManager orderManager() {
        TMainClassApp app = (TMainClassApp) RuntimeEnvironment.getApplication();
        app.uploader = new BsoDao(app);
        app.getSharedPreferences("iTaxi", Context.MODE_PRIVATE).edit().putString("Tariff_.xml", TARIFF).commit();
        OrderManager om = new OrderManager(null, app);
        app.dataStore = om;
        return om;
    }

    // An order on the way (status 4) under tariff T1, picked up 12 minutes ago, 7300 m driven.
    public static OrderState trip(OrderManager om) {
        long now = System.currentTimeMillis();
        OrderState order = new OrderState();
        order.tariff = new OrderData();
        order.tariff.clientCode = "77";
        order.tariff.comment = "T1";
        order.tariff.messageHtml = "";
        order.tariff.isPrepaid = false;
        order.tariff.statusCode = 4;
        order.tariff.pickupTime = now - 12 * 60_000L - 20_000L;
        order.tariff.createdTime = order.tariff.pickupTime - 5 * 60_000L;
        order.tariff.lastUpdateTime = order.tariff.createdTime;
        order.tariff.price = 7300;
        order.tariff.clientPhone = "Чек @TariffName@ @DistanceOrder@ км, сумма @Money@";
        om.orders.add(order);
        return order;
    }
}
