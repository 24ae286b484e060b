package solrato.iTaxi.driver;
import android.util.Log;
import java.util.ArrayList;

import app.orders.OrderState;
import app.orders.TripInfo;

/**
 * Holds the driver-side order list and advances each order's timers, tips and zone states on every
 * position update.
 */
public final class OrderManager
{
    public ArrayList<OrderState> orders = new ArrayList<OrderState>();
    public ArrayList<Object> pendingItems = new ArrayList<Object>();
    public ArrayList<Object> routes = new ArrayList<Object>();
    public ArrayList<Object> marginRounds = new ArrayList<Object>();
    public ArrayList<Object> equipmentTypes = new ArrayList<Object>();
    /**
     * This list and the next one are left null here, unlike the lists above, so code using them
     * must check for null.
     */
    public ArrayList<Object> events;
    public ArrayList<Object> aux;
    public String cancelMessage = "<b><font color=#FF0000 size=4><div align='center'>Данный заказ был снят!</font></b></p>";
    public long lastCheckTime;

    /**
     * This is a non-static inner class, so every Step holds a reference to its OrderManager and
     * can only be created through an instance.
     */
    public final class Step {
        public String label;
        public double weight;
        public double ratio = 0.0;
        public int kind = 0;
        public int code;
        public int passengersHold = 0;
        public int index;
        public int flag = 0;
        public int order;
        public int enabled = 1;
    }

    /**
     * This method updates every order in place. serverDist is copied into each tariff. The
     * position and isDriverMove decide the zone state of each item, and autoMode gates tip growth.
     * For statusCode 4, tariffOverride moves the price and enteredRoute is stored. It returns 0,
     * or minus a carClass when a rating 7 item is ended.
     */
    public final int advanceOrders(int enteredRoute, double tariffOverride, double latitude, double longitude, int autoMode, boolean isDriverMove, double serverDist, int base) {
        int regTariff = 0;
        // With base 7 and a non-zero position, the onOrder path is skipped and the polygon tests
        // below decide the zone.
        if(base == 7 && latitude != 0.0 && longitude != 0.0) isDriverMove = false;
        for (int i = 0; i < orders.size(); i++) {
            OrderState PClass_Orders = orders.get(i);
            // This is overwritten for every order, whatever its statusCode.
            PClass_Orders.tariff.tariffRate = serverDist;
            if(PClass_Orders.tariff.statusCode == 3) {
                if(PClass_Orders.tariff.isPrepaid){
                    // This value is tested against each item's seats to passengers window below.
                    int nowMinutes0 = minutesOfDay(PClass_Orders.tariff.pickupTime);
                    double dMyPriceTime = PClass_Orders.tariff.price;
                    long lTariffTimeOfRun = 0;
                    long dt_post = Math.abs(lTariffTimeOfRun - 0);
                    long newTimePlus = Math.abs(System.currentTimeMillis() - lTariffTimeOfRun);
                    long lPreLastCheckTime = System.currentTimeMillis();
                    long lLastCheckTime = PClass_Orders.tariff.finishTime;
                    for(int j=0;j<PClass_Orders.tariff.pendingObjects.size();j++){
                        TripInfo Zone = ((TripInfo) PClass_Orders.tariff.pendingObjects.get(j));
                        Boolean is_to = false;
                        // paymentKind wins when both ids are set; if both are 0 the id is 0. It is
                        // used only where at most one of them is set.
                        int Zone_id = Zone.paymentKind == 0 ? Zone.bonus : Zone.paymentKind;
                        if((Zone.status == 0 && Zone.rating == 3) || (Zone.status == 0 && Zone.rating == 4) || (Zone.status == 0 && Zone.rating == 8)){
                            // The item is skipped untouched: no zone change and no write-back.
                            if(PClass_Orders.tariff.paymentType == 0 && PClass_Orders.tariff.createdTime > System.currentTimeMillis()) continue;
                            // The window runs from seats to passengers. When seats < passengers it
                            // is inclusive, e.g. 480..1200 contains 600. Otherwise it wraps, e.g.
                            // 1320..360 contains 1400 and 100 but not 600. When the two are equal,
                            // the wrapped test is true for every value.
                            is_to = (Zone.seats < Zone.passengers ? (Zone.seats <= nowMinutes0 && (Zone.passengers >= nowMinutes0)):((Zone.seats <= nowMinutes0) || (Zone.passengers >= nowMinutes0)));
                            if(is_to) {
                                // While moving, the zone follows onOrder and the ids, not the
                                // position. An item with onOrder other than 1, or with neither id
                                // set, ends in zone 3.
                                if (isDriverMove) {
                                    if (Zone.onOrder == 1) {
                                        if(Zone.paymentKind != 0) {
                                            // updateTime gains the time since endTime only if the
                                            // item was already in zone 1 on the previous call.
                                            // Entering the zone just restarts the clock. Example:
                                            // endTime 10000, now 25000, zone already 1: updateTime
                                            // grows by 15000, after clampMillis. Math.abs turns a
                                            // negative interval into a positive addition.
                                            if(Zone.zone == 1){
                                                lPreLastCheckTime = System.currentTimeMillis();
                                                long dt = (lPreLastCheckTime - Zone.endTime);
                                                dt = clampMillis(dt);
                                                long lTariffTimeOfRun0 = Zone.updateTime;
                                                lTariffTimeOfRun0 += Math.abs(dt);
                                                Zone.updateTime = lTariffTimeOfRun0;
                                            }
                                            Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                            Zone.zone = 1;
                                            PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                            continue;
                                        } else if(Zone.bonus != 0) {
                                            if(Zone.zone == 0){
                                                lPreLastCheckTime = System.currentTimeMillis();
                                                long dt = (lPreLastCheckTime - Zone.endTime);
                                                dt = clampMillis(dt);
                                                long lTariffTimeOfRun0 = Zone.updateTime;
                                                lTariffTimeOfRun0 += Math.abs(dt);
                                                Zone.updateTime = lTariffTimeOfRun0;
                                            }
                                            Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                            Zone.zone = 0;
                                            PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                            continue;
                                        }
                                    }
                                    Zone.zone = 3;
                                } else {
                                    // At most one id is set here. With only bonus set, zone 0 is
                                    // reached when the position is outside that polygon; inside it
                                    // the item ends in zone 3.
                                    if (Zone.paymentKind == 0 || Zone.bonus == 0) {
                                        if (isInsidePolygon(latitude, longitude, Zone_id)) {
                                            if(Zone.paymentKind != 0) {
                                                if(Zone.zone == 1){
                                                    lPreLastCheckTime = System.currentTimeMillis();
                                                    long dt = (lPreLastCheckTime - Zone.endTime);
                                                    dt = clampMillis(dt);
                                                    long lTariffTimeOfRun0 = Zone.updateTime;
                                                    lTariffTimeOfRun0 += Math.abs(dt);
                                                    Zone.updateTime = lTariffTimeOfRun0;
                                                }
                                                Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                                Zone.zone = 1;
                                            }else{
                                                Zone.zone = 3;
                                            }
                                        } else if(Zone.bonus != 0) {
                                            if(Zone.zone == 0){
                                                lPreLastCheckTime = System.currentTimeMillis();
                                                long dt = (lPreLastCheckTime - Zone.endTime);
                                                dt = clampMillis(dt);
                                                long lTariffTimeOfRun0 = Zone.updateTime;
                                                lTariffTimeOfRun0 += Math.abs(dt);
                                                Zone.updateTime = lTariffTimeOfRun0;
                                            }
                                            Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                            Zone.zone = 0;
                                        } else {
                                            Zone.zone = 3;
                                        }
                                    } else {
                                        // Zone 2 is used only when both ids are set.
                                        if (isInsidePolygon(latitude, longitude, Zone.paymentKind)
                                                && !isInsidePolygon(latitude, longitude, Zone.bonus)) { // в зоне одного,
                                            // не др.
                                            if(Zone.zone == 2){
                                                lPreLastCheckTime = System.currentTimeMillis();
                                                long dt = (lPreLastCheckTime - Zone.endTime);
                                                dt = clampMillis(dt);
                                                long lTariffTimeOfRun0 = Zone.updateTime;
                                                lTariffTimeOfRun0 += Math.abs(dt);
                                                Zone.updateTime = lTariffTimeOfRun0;
                                            }
                                            Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                            Zone.zone = 2;
                                        } else {
                                            Zone.zone = 3;
                                        }
                                    }
                                }
                            }else{
                                Zone.zone = 3;
                            }
                        }else{
                            Zone.zone = 3;
                        }
                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                    }
                    orders.set(i, PClass_Orders);
                }else{
                    for(int j=0;j<PClass_Orders.tariff.pendingObjects.size();j++){
                        TripInfo Zone = ((TripInfo) PClass_Orders.tariff.pendingObjects.get(j));
                        // Without isPrepaid only status 0 items with rating 6 or 7 are touched;
                        // all others keep their zone.
                        if((Zone.rating == 6 || Zone.rating == 7) && Zone.status == 0){
                            Zone.zone = 3;
                            PClass_Orders.tariff.pendingObjects.set(j, Zone);
                        }
                    }
                }
            }
            if(PClass_Orders.tariff.statusCode == 2) {
                int nowMinutes1 = minutesOfDay(PClass_Orders.tariff.pickupTime);
                double dMyPriceTime = PClass_Orders.tariff.price;
                long lTariffTimeOfRun1 = 0;
                lTariffTimeOfRun1 = System.currentTimeMillis();
                // This is whole minutes between now and pickupTime, truncated and taken as an
                // absolute value, so a future pickup also counts. Example: 450000 ms gives 7, and
                // 119999 ms gives 1.
                int dt_post = (int) Math.abs((lTariffTimeOfRun1 - PClass_Orders.tariff.pickupTime) / 60000);
                long newTimePlus = 0;
                newTimePlus = Math.abs(System.currentTimeMillis() - lTariffTimeOfRun1);
                long lPreLastCheckTime1 = System.currentTimeMillis();
                long lLastCheckTime1 = PClass_Orders.tariff.finishTime;
                for(int j=0;j<PClass_Orders.tariff.pendingObjects.size();j++){
                    TripInfo Zone = ((TripInfo) PClass_Orders.tariff.pendingObjects.get(j));
                    Boolean is_to = false;
                    int Zone_id = Zone.paymentKind == 0 ? Zone.bonus : Zone.paymentKind;
                    // Only status 0 items with rating 5 or 9 take part in the zone logic in this
                    // branch.
                    if((Zone.status == 0 && Zone.rating == 5) || (Zone.status == 0 && Zone.rating == 9)){
                        is_to = (Zone.seats < Zone.passengers ? (Zone.seats <= nowMinutes1 && (Zone.passengers >= nowMinutes1)):((Zone.seats <= nowMinutes1) || (Zone.passengers >= nowMinutes1)));
                        if(is_to) {
                            if (isDriverMove) {
                                if (Zone.onOrder == 1) {
                                    if(Zone.paymentKind != 0) {
                                        if(Zone.zone == 1){
                                            lPreLastCheckTime1 = System.currentTimeMillis();
                                            long dt = (lPreLastCheckTime1 - Zone.endTime);
                                            dt = clampMillis(dt);
                                            long lTariffTimeOfRun0 = Zone.updateTime;
                                            lTariffTimeOfRun0 += Math.abs(dt);
                                            Zone.updateTime = lTariffTimeOfRun0;
                                        }
                                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                        Zone.zone = 1;
                                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                        continue;
                                    } else if(Zone.bonus != 0) {
                                        if(Zone.zone == 0){
                                            lPreLastCheckTime1 = System.currentTimeMillis();
                                            long dt = (lPreLastCheckTime1 - Zone.endTime);
                                            dt = clampMillis(dt);
                                            long lTariffTimeOfRun0 = Zone.updateTime;
                                            lTariffTimeOfRun0 += Math.abs(dt);
                                            Zone.updateTime = lTariffTimeOfRun0;
                                        }
                                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                        Zone.zone = 0;
                                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                        continue;
                                    }
                                }
                                Zone.zone = 3;
                            } else {
                                if (Zone.paymentKind == 0 || Zone.bonus == 0) {
                                    // With only paymentKind set and the position inside its
                                    // polygon, the item gets zone 1. With only bonus set and the
                                    // position inside, nothing matches and the item falls through
                                    // to zone 3 below.
                                    if (isInsidePolygon(latitude, longitude, Zone_id)) {
                                        if(Zone.paymentKind != 0) {
                                            if(Zone.zone == 1){
                                                lPreLastCheckTime1 = System.currentTimeMillis();
                                                long dt = (lPreLastCheckTime1 - Zone.endTime);
                                                long lTariffTimeOfRun0 = Zone.updateTime;
                                                lTariffTimeOfRun0 += Math.abs(dt);
                                                Zone.updateTime = lTariffTimeOfRun0;
                                            }
                                            Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                            Zone.zone = 1;
                                            PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                            continue;
                                        }
                                    } else if(Zone.bonus != 0) {
                                        if(Zone.zone == 0){
                                            lPreLastCheckTime1 = System.currentTimeMillis();
                                            long dt = (lPreLastCheckTime1 - Zone.endTime);
                                            dt = clampMillis(dt);
                                            long lTariffTimeOfRun0 = Zone.updateTime;
                                            lTariffTimeOfRun0 += Math.abs(dt);
                                            Zone.updateTime = lTariffTimeOfRun0;
                                        }
                                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                        Zone.zone = 0;
                                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                        continue;
                                    }
                                } else {
                                    if (isInsidePolygon(latitude, longitude, Zone.paymentKind)
                                            && !isInsidePolygon(latitude, longitude, Zone.bonus)) { // в зоне одного,
                                        // не др.
                                        if(Zone.zone == 2){
                                            lPreLastCheckTime1 = System.currentTimeMillis();
                                            long dt = (lPreLastCheckTime1 - Zone.endTime);
                                            dt = clampMillis(dt);
                                            long lTariffTimeOfRun0 = Zone.updateTime;
                                            lTariffTimeOfRun0 += Math.abs(dt);
                                            Zone.updateTime = lTariffTimeOfRun0;
                                        }
                                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                        Zone.zone = 2;
                                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                        continue;
                                    }
                                }
                            }
                        }else Zone.zone = 3;
                    }
                    if((Zone.status == 1 && Zone.rating == 2) || (Zone.status == 1 && Zone.rating == 3)){
                        is_to = (Zone.seats < Zone.passengers ? (Zone.seats <= nowMinutes1 && (Zone.passengers >= nowMinutes1)):((Zone.seats <= nowMinutes1) || (Zone.passengers >= nowMinutes1)));
                        // Tips grow only in autoMode 1 and only inside the seats to passengers
                        // window.
                        if(is_to && autoMode == 1) {
                            if(Zone.paymentKind != 0 && Zone.bonus != 0) {
                                if (isInsidePolygon(latitude, longitude, Zone.paymentKind)
                                        && !isInsidePolygon(latitude, longitude, Zone.bonus)) {
                                    // toLongitude is compared with the elapsed minutes in dt_post.
                                    // tariffOverride is added with its sign, so the tip can fall.
                                    if (Zone.toLongitude <= dt_post) Zone.tip += tariffOverride;
                                }
                            }else if(isInsidePolygon(latitude, longitude, Zone_id)) {
                                if(Zone.paymentKind != 0) {
                                    if (Zone.toLongitude <= dt_post) Zone.tip += tariffOverride;
                                }
                            } else {
                                if(Zone.bonus != 0) {
                                    if (Zone.toLongitude <= dt_post) Zone.tip += tariffOverride;
                                }
                            }
                        }
                    }
                    // Every item that did not leave through a continue ends in zone 3, whatever
                    // happened above.
                    Zone.zone = 3;
                    PClass_Orders.tariff.pendingObjects.set(j, Zone);
                }
                orders.set(i, PClass_Orders);
            }
            // This loop runs for every order, after the statusCode 2 and 3 branches and before the
            // statusCode 4 branch. For statusCode 2 and for prepaid statusCode 3, those branches
            // have already put every item the blocks below test into zone 3, so nothing here
            // fires. For non-prepaid statusCode 3, only the rating 4 block can still act. Moving
            // this loop above them would change that.
            for(int j=0;j<PClass_Orders.tariff.pendingObjects.size();j++){
                TripInfo Zone = ((TripInfo) PClass_Orders.tariff.pendingObjects.get(j));
                if(Zone.rating == 6 && Zone.status == 0) {
                    if(Zone.zone == 0){
                        long lPreLastCheckTime1 = System.currentTimeMillis();
                        long dt = (lPreLastCheckTime1 - Zone.endTime);
                        long lTariffTimeOfRun0 = Zone.updateTime;
                        lTariffTimeOfRun0 += Math.abs(dt);
                        Zone.updateTime = lTariffTimeOfRun0;
                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                    }
                }
                if(Zone.rating == 7 && Zone.status == 0) {
                    if(Zone.zone == 0){
                        // While enteredRoute is 0, time in zone 0 keeps accruing; any other value
                        // ends it below.
                        if(enteredRoute == 0) {
                            long lPreLastCheckTime1 = System.currentTimeMillis();
                            long dt = (lPreLastCheckTime1 - Zone.endTime);
                            long lTariffTimeOfRun0 = Zone.updateTime;
                            lTariffTimeOfRun0 += Math.abs(dt);
                            Zone.updateTime = lTariffTimeOfRun0;
                            Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                            PClass_Orders.tariff.pendingObjects.set(j, Zone);
                        } else {
                            Zone.zone = 3;
                            Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                            PClass_Orders.tariff.pendingObjects.set(j, Zone);
                            // The return value becomes minus the carClass of this item, and a
                            // later match in any later order overwrites it. The item leaves zone 0
                            // and its clock restarts without crediting the interval.
                            regTariff = -Zone.carClass;
                        }
                    }
                }
                if(Zone.rating == 4 && Zone.status == 1) {
                    if(Zone.zone == 0){
                        long lPreLastCheckTime1 = System.currentTimeMillis();
                        long dt = (lPreLastCheckTime1 - Zone.endTime);
                        long lTariffTimeOfRun0 = Zone.updateTime;
                        lTariffTimeOfRun0 += Math.abs(dt);
                        Zone.updateTime = lTariffTimeOfRun0;
                        // The absolute value means this tip only grows. The other tip updates add
                        // tariffOverride with its sign.
                        double dist = Zone.tip + Math.abs(tariffOverride);
                        Zone.tip = dist;
                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                    }
                }
            }
            if(PClass_Orders.tariff.statusCode == 4) {
                int nowMinutes = minutesOfDay(PClass_Orders.tariff.pickupTime);
                double dMyPriceTime = PClass_Orders.tariff.price;
                long lTariffTimeOfRun = 0;
                lTariffTimeOfRun = System.currentTimeMillis();
                // Whole minutes between now and pickupTime, as an absolute value; 450000 ms gives
                // 7.
                long dt_post = Math.abs((lTariffTimeOfRun - PClass_Orders.tariff.pickupTime));
                dt_post /= 60000;
                long newTimePlus = 0;
                long lTariffTimeOfRun_PRE = PClass_Orders.tariff.finishTime;
                if(lTariffTimeOfRun_PRE == 0) lTariffTimeOfRun_PRE = System.currentTimeMillis();
                lTariffTimeOfRun = System.currentTimeMillis();
                // A finishTime of 0 means there was no earlier pass; the previous time is then
                // replaced by now, so nothing is credited. Example: finishTime 60000 and now 90000
                // credit 30000 ms. The reset of finishTime below must stay after this subtraction.
                newTimePlus = lTariffTimeOfRun - lTariffTimeOfRun_PRE;
                long lPreLastCheckTime = System.currentTimeMillis();
                long lLastCheckTime = PClass_Orders.tariff.finishTime;
                if(PClass_Orders.tariff.passengers == 0) PClass_Orders.tariff.sequence += newTimePlus;
                if(PClass_Orders.tariff.passengers == 1) PClass_Orders.tariff.repeatCount += newTimePlus;
                // The passengers value read just above picks which counter gets the elapsed time;
                // only then is it overwritten. So the time since the previous call is credited to
                // the bucket chosen by the previous call's enteredRoute. Values other than 0 and 1
                // credit neither counter.
                PClass_Orders.tariff.passengers = enteredRoute;
                PClass_Orders.tariff.finishTime = System.currentTimeMillis();
                // The price moves by tariffOverride on every call while statusCode is 4, and a
                // negative value lowers it.
                PClass_Orders.tariff.price += tariffOverride;
                for(int j=0;j<PClass_Orders.tariff.pendingObjects.size();j++){
                    TripInfo Zone = ((TripInfo) PClass_Orders.tariff.pendingObjects.get(j));
                    // Items matching these pairs are left exactly as they are, zone included, so
                    // they keep whatever the loop above set. Every other item ends this loop in
                    // zone 3 unless it leaves through a continue.
                    if((Zone.status == 0 && Zone.rating == 5) ||
                            (Zone.status == 0 && Zone.rating == 6) ||
                            (Zone.status == 0 && Zone.rating == 7) ||
                            (Zone.status == 0 && Zone.rating == 3) ||
                            (Zone.status == 0 && Zone.rating == 4) ||
                            (Zone.status == 0 && Zone.rating == 8) ||
                            (Zone.status == 0 && Zone.rating == 9) ||
                            (Zone.status == 1 && Zone.rating == 2) ||
                            (Zone.status == 1 && Zone.rating == 3) ||
                            (Zone.status == 1 && Zone.rating == 4)) continue;
                    Boolean is_to = false;
                    int Zone_id = Zone.paymentKind == 0 ? Zone.bonus : Zone.paymentKind;
                    if(Zone.status == 0){
                        is_to = (Zone.seats < Zone.passengers ? (Zone.seats <= nowMinutes 	&& (Zone.passengers >= nowMinutes)):((Zone.seats <= nowMinutes) || (Zone.passengers >= nowMinutes)));
                        if(is_to) {
                            if (isDriverMove) {
                                if (Zone.onOrder == 1) {
                                    if(Zone.paymentKind != 0) {
                                        if(Zone.zone == 1){
                                            lPreLastCheckTime = System.currentTimeMillis();
                                            long dt = (lPreLastCheckTime - Zone.endTime);
                                            dt = clampMillis(dt);
                                            long lTariffTimeOfRun0 = Zone.updateTime;
                                            // A status 0 item with rating 1 in autoMode 0, or
                                            // rating 2 in autoMode 1, accrues nothing. Its endTime
                                            // is still reset below, so that interval is dropped
                                            // rather than carried into a later call.
                                            if(Zone.status == 0 && Zone.rating == 1 && autoMode == 0) dt = 0;
                                            if(Zone.status == 0 && Zone.rating == 2 && autoMode == 1) dt = 0;
                                            lTariffTimeOfRun0 += Math.abs(dt);
                                            Zone.updateTime = lTariffTimeOfRun0;
                                        }
                                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                        Zone.zone = 1;
                                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                        continue;
                                    } else if(Zone.bonus != 0) {
                                        if(Zone.zone == 0){
                                            lPreLastCheckTime = System.currentTimeMillis();
                                            long dt = (lPreLastCheckTime - Zone.endTime);
                                            dt = clampMillis(dt);
                                            long lTariffTimeOfRun0 = Zone.updateTime;
                                            if(Zone.status == 0 && Zone.rating == 1 && autoMode == 0) dt = 0;
                                            if(Zone.status == 0 && Zone.rating == 2 && autoMode == 1) dt = 0;
                                            lTariffTimeOfRun0 += Math.abs(dt);
                                            Zone.updateTime = lTariffTimeOfRun0;
                                        }
                                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                        Zone.zone = 0;
                                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                        continue;
                                    }
                                }
                                Zone.zone = 3;
                            } else {
                                if (Zone.paymentKind == 0 || Zone.bonus == 0) {
                                    if (isInsidePolygon(latitude, longitude, Zone_id)) {
                                        if(Zone.paymentKind != 0) {
                                            if(Zone.zone == 1){
                                                lPreLastCheckTime = System.currentTimeMillis();
                                                long dt = (lPreLastCheckTime - Zone.endTime);
                                                dt = clampMillis(dt);
                                                long lTariffTimeOfRun0 = Zone.updateTime;
                                                if(Zone.status == 0 && Zone.rating == 1 && autoMode == 0) dt = 0;
                                                if(Zone.status == 0 && Zone.rating == 2 && autoMode == 1) dt = 0;
                                                lTariffTimeOfRun0 += Math.abs(dt);
                                                Zone.updateTime = lTariffTimeOfRun0;
                                            }
                                            Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                            Zone.zone = 1;
                                            PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                            continue;
                                        }
                                    } else if(Zone.bonus != 0) {
                                        if(Zone.zone == 0){
                                            lPreLastCheckTime = System.currentTimeMillis();
                                            long dt = (lPreLastCheckTime - Zone.endTime);
                                            dt = clampMillis(dt);
                                            long lTariffTimeOfRun0 = Zone.updateTime;
                                            if(Zone.status == 0 && Zone.rating == 1 && autoMode == 0) dt = 0;
                                            if(Zone.status == 0 && Zone.rating == 2 && autoMode == 1) dt = 0;
                                            lTariffTimeOfRun0 += Math.abs(dt);
                                            Zone.updateTime = lTariffTimeOfRun0;
                                        }
                                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                        Zone.zone = 0;
                                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                        continue;
                                    } else {
                                        Zone.zone = 3;
                                    }
                                } else {
                                    if (isInsidePolygon(latitude, longitude, Zone.paymentKind)
                                            && !isInsidePolygon(latitude, longitude, Zone.bonus)) { // в зоне одного,
                                        // не др.
                                        if(Zone.zone == 2){
                                            lPreLastCheckTime = System.currentTimeMillis();
                                            long dt = (lPreLastCheckTime - Zone.endTime);
                                            dt = clampMillis(dt);
                                            long lTariffTimeOfRun0 = Zone.updateTime;
                                            if(Zone.status == 0 && Zone.rating == 1 && autoMode == 0) dt = 0;
                                            if(Zone.status == 0 && Zone.rating == 2 && autoMode == 1) dt = 0;
                                            lTariffTimeOfRun0 += Math.abs(dt);
                                            Zone.updateTime = lTariffTimeOfRun0;
                                        }
                                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                        Zone.zone = 2;
                                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                        continue;
                                    }else
                                        Zone.zone = 3;
                                }
                            }
                        }
                    }
                    // This covers status 1 items whose ratings were not skipped above, under the
                    // same window and autoMode rule as the statusCode 2 branch.
                    if(Zone.status == 1 && autoMode == 1) {
                        is_to = (Zone.seats < Zone.passengers ? (Zone.seats <= nowMinutes && (Zone.passengers >= nowMinutes)):((Zone.seats <= nowMinutes) || (Zone.passengers >= nowMinutes)));
                        if(is_to) {
                            if(Zone.paymentKind != 0 && Zone.bonus != 0) {
                                if (isInsidePolygon(latitude, longitude, Zone.paymentKind)
                                        && !isInsidePolygon(latitude, longitude, Zone.bonus)) {
                                    if (Zone.toLongitude <= dt_post) Zone.tip += tariffOverride;
                                }
                            }else if(isInsidePolygon(latitude, longitude, Zone_id)) {
                                if(Zone.paymentKind != 0) {
                                    if (Zone.toLongitude <= dt_post) Zone.tip += tariffOverride;
                                }
                            } else {
                                if(Zone.bonus != 0) {
                                    if (Zone.toLongitude <= dt_post) Zone.tip += tariffOverride;
                                }
                            }
                        }
                    }
                    // Status 2 items get the tip without the seats to passengers window test.
                    if(Zone.status == 2 && autoMode == 1) {
                        if(Zone.paymentKind != 0 && Zone.bonus != 0) {
                            if (isInsidePolygon(latitude, longitude, Zone.paymentKind)
                                    && !isInsidePolygon(latitude, longitude, Zone.bonus)) {
                                if (Zone.toLongitude <= dt_post) Zone.tip += tariffOverride;
                            }
                        }else if(isInsidePolygon(latitude, longitude, Zone_id)) {
                            if(Zone.paymentKind != 0) {
                                if (Zone.toLongitude <= dt_post) {
                                    Log.d("iTaxi_TMess", "IN dist:"+Zone.tip+" Zone_ID:"+Zone.paymentKind);
                                    Zone.tip += tariffOverride;
                                }
                            }
                        } else {
                            if(Zone.bonus != 0) {
                                if (Zone.toLongitude <= dt_post) Zone.tip += tariffOverride;
                            }
                        }
                    }
                    Zone.zone = 3;
                    PClass_Orders.tariff.pendingObjects.set(j, Zone);
                }
                orders.set(i, PClass_Orders);
            }
        }
        // This is 0 unless some rating 7, status 0 item was in zone 0 while enteredRoute was
        // non-zero.
        return regTariff;
    }

}
