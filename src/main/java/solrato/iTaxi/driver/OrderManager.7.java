package solrato.iTaxi.driver;
import android.content.Context;
import java.util.ArrayList;

import orders.OrderData;
import orders.OrderHolder;
import app.orders.OrderRecord;
import app.orders.SettingsManager;
import app.orders.TimeUtil;
import app.orders.TaxiOrder;
import app.orders.ZoneInfo;
import app.orders.OrderStop;
import app.orders.LocationData;
import app.orders.TaxiDatabase;
import app.orders.PlaceInfo;

/**
 * Holds the driver's orders together with a list of OrderRecord bindings. A binding is linked to
 * its order by record.address being equal to the order's clientCode.
 */
public final class OrderManager {
    public Context context;
    public ArrayList<OrderHolder> orders = new ArrayList<>();
    public ArrayList<Object> bindings = new ArrayList<>();
    public ArrayList<Object> typePays = new ArrayList<>();
    public ArrayList<Object> controlZones = new ArrayList<>();
    public ArrayList<Object> marginRounds = new ArrayList<>();
    public TaxiDatabase database;
    public SettingsManager settings2;

    /**
     * TypePay.id is compared with an order's cityCode to find the rate used as minFare.
     */
    public final class TypePay{
        public int id;
        public String name;
        public double rate;
        public int code;
        public int order;
        public int enabled = 1;
        public int payId1 = 0;
        public int payId2 = 0;
        public int valueTypePayId1 = 0;
        public double valuePayId1 = 0.0;
    }
    public final class GeoPoint{
        public double lat;
        public double longitude;
        public double distance;
        public int order;
        public int marginRoundId = 0;
    }

    /**
     * Orders are matched by clientCode. A known order is refreshed in place and its list position
     * is kept, while an unknown one is added with a new binding record.
     */
    public final void addOrUpdate(OrderData data)
    {
        OrderHolder orderHolder;
        for (int i = 0; i < orders.size(); i++)
        {
            orderHolder = orders.get(i);
            // Known order: copy the fresh data into the stored one
            if (orderHolder.order.clientCode.equals(data.clientCode))
            {
                orderHolder.order.messageHtml = data.messageHtml;
                orderHolder.order.startLat = data.startLat;
                orderHolder.order.startLon = data.startLon;
                orderHolder.order.endLat = data.endLat;
                orderHolder.order.endLon = data.endLon;
                orderHolder.order.paymentType = data.paymentType;
                orderHolder.order.createdTime = data.createdTime;
                orderHolder.order.cancelCount = data.cancelCount;
                orderHolder.order.bonus = data.bonus;
                orderHolder.order.waitCost = data.waitCost;
                orderHolder.order.fare = data.fare;
                orderHolder.order.cityCode = data.cityCode;
                orderHolder.order.ratingCode = data.ratingCode;
                orderHolder.order.serviceClass = data.serviceClass;
                orderHolder.order.orderId = getLabelText(data.cityCode);
                orderHolder.order.clientPhone = data.clientPhone;
                orderHolder.order.loyaltyLevel = data.loyaltyLevel;
                orderHolder.order.tag = data.tag;
                orderHolder.order.address = data.address;
                orderHolder.order.notes = data.notes;
                orderHolder.order.retryCount = data.retryCount;
                orderHolder.order.currencyCode = data.currencyCode;
                orderHolder.order.routeType = data.routeType;

                orderHolder.order.text = data.text;
                orderHolder.order.startAddress = data.startAddress;

                orderHolder.order.priority = data.priority;
                orderHolder.order.vehicleClass = data.vehicleClass;
                orderHolder.order.extraFlag = data.extraFlag;
                orderHolder.order.subtitle = data.subtitle;



                if (orderHolder.order.stops.size() > data.stops.size())
                {
                    while (orderHolder.order.stops.size() != data.stops.size())
                        orderHolder.order.stops.remove(orderHolder.order.stops.size() - 1);
                }
                orderHolder.order.stops.clear();
                // The stops list was just cleared, so every pass appends a fresh OrderStop. The
                // result has the same length and order as data.stops.
                for (int k = 0; k < data.stops.size(); k++)
                {
                    if (orderHolder.order.stops.size() < k + 1)
                    {
                        orderHolder.order.stops.add(new OrderStop());
                    }
                    OrderStop st = orderHolder.order.stops.get(k);
                    st.id = data.stops.get(k).id;
                    st.address = data.stops.get(k).address;
                    st.latitude = data.stops.get(k).latitude;
                    st.longitude = data.stops.get(k).longitude;
                    st.city = data.stops.get(k).city;
                    st.street = data.stops.get(k).street;
                    st.building = data.stops.get(k).building;
                    st.house = data.stops.get(k).house;
                    st.entrance = data.stops.get(k).entrance;
                    st.comment = data.stops.get(k).comment;
                    st.zoneId = data.stops.get(k).zoneId;
                    st.arrivalTime = data.stops.get(k).arrivalTime;
                    st.waitTime = data.stops.get(k).waitTime;
                    st.status = data.stops.get(k).status;
                    st.position = data.stops.get(k).position;
                    orderHolder.order.stops.set(k, st);
                }

                orderHolder.order.endAddress = data.endAddress;
                orderHolder.order.surcharge = data.surcharge;
                orderHolder.order.assignedDriverId = data.assignedDriverId;
                orderHolder.order.discount = data.discount;
                orderHolder.order.reasonCode = data.reasonCode;
                orderHolder.order.paidAmount = data.paidAmount;
                orderHolder.order.balance = data.balance;
                orderHolder.order.tariffId = data.tariffId;
                orderHolder.order.zone = data.zone;

                orderHolder.order.clientName = data.clientName;

                // pendingObjects is rebuilt only when the comment text changes; otherwise the
                // items from the last build stay. The stored comment must not be null here.
                if (!orderHolder.order.comment.equals(data.comment))
                {
                    orderHolder.order.comment = data.comment;
                    orderHolder.order.pendingObjects.clear();
                    addOrderItems(orderHolder.order);
                }
                // history keeps its existing TaxiOrder objects. It is trimmed to the new length,
                // missing entries are appended, and only id, text and date are overwritten, so
                // other fields of reused entries keep their old values.
                if (orderHolder.order.history.size() > data.history.size())
                {
                    while (orderHolder.order.history.size() != data.history.size())
                        orderHolder.order.history.remove(orderHolder.order.history.size() - 1);
                }

                for (int m = 0; m < data.history.size(); m++)
                {
                    if (orderHolder.order.history.size() < m + 1)
                    {
                        orderHolder.order.history.add(new TaxiOrder());
                    }
                    TaxiOrder ho = (TaxiOrder)orderHolder.order.history.get(m);
                    ho.id = ((TaxiOrder)data.history.get(m)).id;
                    ho.text = ((TaxiOrder)data.history.get(m)).text;
                    ho.date = ((TaxiOrder)data.history.get(m)).date;
                    orderHolder.order.history.set(m, ho);
                }
                // completedObjects, extras and comments are rebuilt from new copies on each
                // update, so no object is shared with the incoming data.
                orderHolder.order.completedObjects.clear();
                for (int j = 0; j < data.completedObjects.size(); j++)
                {
                    PlaceInfo place = new PlaceInfo();
                    place.latitude = ((PlaceInfo)data.completedObjects.get(j)).latitude;
                    place.address = ((PlaceInfo)data.completedObjects.get(j)).address;
                    place.longitude = ((PlaceInfo)data.completedObjects.get(j)).longitude;
                    place.name = ((PlaceInfo)data.completedObjects.get(j)).name;
                    place.id = ((PlaceInfo)data.completedObjects.get(j)).id;
                    orderHolder.order.completedObjects.add(place);
                }

                orderHolder.order.extras.clear();
                for (int n = 0; n < data.extras.size(); n++)
                {
                   LocationData location = new LocationData();
                   location.name = data.extras.get(n).name;
                   location.time = data.extras.get(n).time;
                   location.latitude = data.extras.get(n).latitude;
                   location.longitude = data.extras.get(n).longitude;
                   location.accuracy = data.extras.get(n).accuracy;
                   location.id = data.extras.get(n).id;
                   orderHolder.order.extras.add(location);
                }
                orderHolder.order.comments.clear();
                for (int num = 0; num < data.comments.size(); num++)
                {
                    ZoneInfo zone = new ZoneInfo();
                    zone.id = data.comments.get(num).id;
                    zone.name = data.comments.get(num).name;
                    zone.text = data.comments.get(num).text;
                    orderHolder.order.comments.add(zone);
                }
                orders.set(i, orderHolder);
                notifyChanged();
                ((MainActivity)context).sendUpdateListOrdersMessage();
                // Only the first binding whose address equals the client code gets its createdTime
                // deadline refreshed from groupId.
                for (int k = 0; k < bindings.size(); k++)
                {
                    OrderRecord record = (OrderRecord)bindings.get(k);
                    if (record.address.equals(data.clientCode))
                    {
                        System.currentTimeMillis();
                        System.currentTimeMillis();
                        record.createdTime = TimeUtil.deadlineAfter(data.groupId);
                        bindings.set(k, record);
                        break;
                    }
                }
                return;
            }
        }
        // New order
        OrderRecord record2 = new OrderRecord();
        record2.status = 1;
        record2.address = data.clientCode;
        orderHolder = new OrderHolder();
        // pendingObjects is replaced with an empty list before addOrderItems fills it, so items
        // from the caller's data are never kept.
        data.pendingObjects = new ArrayList<>();
        addOrderItems(data);
        // The incoming OrderData object itself becomes the stored order, so later changes to it by
        // the caller show up in the list.
        orderHolder.order = data;
        orderHolder.status = data.statusCode;

        orderHolder.order.orderId = getLabelText(data.cityCode);
        // minFare takes the rate of the first TypePay whose id equals cityCode. With no match it
        // stays 1000000, for example when typePays is empty.
        double m = 1000000;
        for (int j = 0; j < typePays.size(); j++)
        {
            if (((TypePay)typePays.get(j)).id == orderHolder.order.cityCode)
            {
                m = ((TypePay)typePays.get(j)).rate;
                break;
            }
        }
        orderHolder.order.minFare = m;

        orderHolder.order.serviceClass = data.serviceClass;
        // record.distance works as a state marker: 0 for a new order with status 8, 2 for other
        // new orders, and 1 once applyUpdate has handled a status for it.
        if (orderHolder.status == 8)
            record2.distance = 0;
        else
            record2.distance = 2;
        record2.address = data.clientCode;
        System.currentTimeMillis();
        System.currentTimeMillis();
        record2.createdTime = TimeUtil.deadlineAfter(data.groupId);
        System.currentTimeMillis();
        System.currentTimeMillis();
        record2.updatedTime = TimeUtil.deadlineAfter(data.hourCode);
        // The income sound plays only for a positive hourCode. The deadline is set whatever its
        // value.
        if (data.hourCode > 0)
        {
            playIncomeSound();
        }

        orders.add(orderHolder);
        // Records with status 11 go to the front of bindings, and all others are appended at the
        // end.
        if (orderHolder.status == 11)
        {
            bindings.add(0, record2);
        } else
        {
            bindings.add(record2);
        }
        // The whole orders list is passed to the database together with the new client code.
        database.addOrder(data.clientCode, orders);
        ((MainActivity)context).sendUpdateListOrdersMessage();
    }


    /**
     * Status 1000 returns true and changes nothing. Status 1 or any status of 100 and above
     * removes the order. Every other status updates the stored order and returns false only when
     * no order has this clientCode.
     */
    public final boolean applyUpdate(OrderData data) {
        int code = data.statusCode;
        if (code == 1000) { return true; }
        if (code == 1 || code >= 100) {
            removeOrder(data.clientCode);
        } else {
            synchronized (bindings) {
                // The matching binding gets distance 1 before the order lookup, so it stays marked
                // even when the method then returns false.
                int i = 0;
                while (true) {
                    if (i >= bindings.size()) break;
                    OrderRecord record = (OrderRecord) bindings.get(i);
                    if (record.address.equals(data.clientCode)) {
                        record.distance = 1;
                        bindings.set(i, record);
                        break;
                    } else {
                        i++;
                    }
                }
            }

            boolean found = false;
            for (int idx = 0; idx < orders.size(); idx++) {
                OrderHolder holder = orders.get(idx);
                if (!holder.order.clientCode.equals(data.clientCode)) { continue; }

                // Status 3 stamps lastUpdateTime with the current time. Status 4 stamps the pickup
                // and finish times.
                if (data.statusCode == 3) {
                    System.currentTimeMillis();
                    holder.order.lastUpdateTime = System.currentTimeMillis();
                }
                if (data.statusCode == 4) {
                    if (settings2.autoOnTaxometr && holder.order.serviceClass != -1) {
                        holder.order.serviceClass = 1;
                    }
                    // pickupTime and finishTime come from two separate clock reads, so they can
                    // differ by a few milliseconds.
                    System.currentTimeMillis();
                    holder.order.pickupTime = System.currentTimeMillis();
                    System.currentTimeMillis();
                    holder.order.finishTime = System.currentTimeMillis();
                }

                // Unlike addOrUpdate, a status update rebuilds history from new objects with state
                // 1 and copies every field shown.
                holder.order.history.clear();
                for (int j = 0; j < data.history.size(); j++) {
                    TaxiOrder historyOrder = new TaxiOrder();
                    historyOrder.state = 1;
                    historyOrder.id = ((TaxiOrder) data.history.get(j)).id;
                    historyOrder.title = ((TaxiOrder) data.history.get(j)).title;
                    historyOrder.source = ((TaxiOrder) data.history.get(j)).source;
                    historyOrder.date = ((TaxiOrder) data.history.get(j)).date;
                    historyOrder.text = ((TaxiOrder) data.history.get(j)).text;
                    historyOrder.author = ((TaxiOrder) data.history.get(j)).author;
                    historyOrder.value = ((TaxiOrder) data.history.get(j)).value;
                    historyOrder.type = ((TaxiOrder) data.history.get(j)).type;
                    historyOrder.status = ((TaxiOrder) data.history.get(j)).status;
                    holder.order.history.add(historyOrder);
                }

                holder.status = data.statusCode;
                holder.order.statusCode = data.statusCode;
                holder.order.ratingCode = data.ratingCode;
                holder.order.serviceClass = data.serviceClass;
                holder.order.clientPhone = data.clientPhone;
                holder.order.retryCount = data.retryCount;
                holder.order.clientName = data.clientName;
                // An empty text or address in the update means "keep the current value". These
                // fields must not be null.
                if (!data.text.equals("")) {
                    holder.order.text = data.text;
                }
                if (!data.startAddress.equals("")) {
                    holder.order.startAddress = data.startAddress;
                }
                if (!data.endAddress.equals("")) {
                    holder.order.endAddress = data.endAddress;
                }
                holder.order.extraInfo = data.extraInfo;
                holder.order.rawMessage = data.rawMessage;

                // Only the first order with a matching clientCode is updated.
                this.orders.set(idx, holder);
                notifyChanged();
                found = true;
                break;
            }
            // When no order matched, the list-update message is not sent.
            if (!found) {
                return false;
            }
        }
        ((MainActivity)context).sendUpdateListOrdersMessage();
        return true;
    }

}
