package solrato.iTaxi.driver;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.TimeZone;

import solrato.iTaxi.taxi068.R;
import app.orders.ItemData;
import app.orders.MessageRef;
import model.OrderData;
import solrato.iTaxi.driver.OrderEntry;
import app.orders.OrderRecord;
import app.orders.OrderState2;
import app.orders.TaxiDatabase;
import app.orders.TaxiOrder;
import app.orders.TimeUtil;
import app.orders.TreeNode;
import app.orders.TripInfo;
import api.internal.SettingsStore;

public final class OrderManager {

    /**
     * An entry in pendingItems. resolveResult matches index against the action, takes first as the
     * state for result 1 and last for result 2.
     */
    public final class MsgRef {
        public int index;
        public int first;
        public int last;
    }

    public final class Tariff {
        public String code;
        public int state;
        public int flags;
        public int flags2;
        public String name;
        public ArrayList<TimeMoney> checkpoints;
        public ArrayList<DistMoney> segments;
        public ArrayList<OptEquip> blocks;
        public ArrayList<ZoneCost> extras;
        public ArrayList<ItemData> alerts;
        public ArrayList<FixMoney> addons;
        public int marginRoundId;
        public String note;
        /**
         * Only blocks is created here. checkpoints, segments, extras, alerts and addons stay null,
         * and addOrderItems reads the first three, so those must be set before it runs.
         */
        public Tariff() {
            this.code = "0";
            this.name = "";
            this.state = 0;
            this.flags = 0;
            this.flags2 = 0;
            this.blocks = new ArrayList<>();
            this.marginRoundId = 0;
            this.note = "";
        }
    }

    /**
     * startMinute and endMinute bound a time-of-day window that may wrap past midnight.
     */
    public final class ZoneCost {
        public String caption;
        public ArrayList<GeoPoint> waypoints;
        public int flagActive;
        public int startMinute;
        public int endMinute;
        public int kind;
    }

    public final class GeoPoint {
        public double lat;
        public double longitude;
        public double distance;
        public int order;
        public int marginRoundId;
        public GeoPoint() {
            this.marginRoundId = 0;
        }
    }

    public final class DistMoney {
        public String name;
        public int type;
        public int flagActive;
        public double distance;
        public double minuteStart;
        public double runStart;
        public double runLen;
        public int startSec;
        public int endSec;
        public long startMillis;
        public long endMillis;
        public int zoneIn;
        public int zoneNotIn;
        public int paramStartOnlyZone;
        public int marginRoundId;
        public int marginRoundMoneyId;
    }

    public final class TimeMoney {
        public String name;
        public int id;
        public int flagActive;
        public int startSec;
        public int endSec;
        public long startMillis;
        public long endMillis;
        public double minuteCost;
        public double startMinute;
        public double minuteLen;
        public int zoneIn;
        public int zoneNotIn;
        public int useNotGps;
        public int marginRoundId;
        public int marginRoundMoneyId;
    }

    public Context context;
    public TaxiDatabase database;
    public SettingsStore soundPool;

    /**
     * pendingItems is read as MsgRef and routes as Tariff, both cast without checks.
     */
    public ArrayList<Object> pendingItems = new ArrayList<>();
    public ArrayList<Object> activeWrappers = new ArrayList<>();
    public ArrayList<OrderEntry> orders = new ArrayList<>();
    public ArrayList<Object> bindings = new ArrayList<>();
    public ArrayList<Object> routes = new ArrayList<>();
    public ArrayList<Object> equipmentTypes = new ArrayList<>();
    public ArrayList<Object> events;

    public int pendingCount;
    public String cancelMessage = "<b><font color=#FF0000 size=4><div align='center'>\u0414\u0430\u043d\u043d\u044b\u0439 \u0437\u0430\u043a\u0430\u0437 \u0431\u044b\u043b \u0441\u043d\u044f\u0442!</font></b></p>";
    public int currentOrderState;
    public String lastMessage;
    public String lastInfo;
    public String lastCommandText;

    public final class StatusItem {
        public int code;
        public String text;
        public String hint;
    }

// Resolves the new order state and its display texts for an action and its result.
public final boolean resolveResult(int action, int resultMsg, String clientCode) {
    // Only a service-tree match sets the command text again, so every other outcome leaves it
    // empty.
    this.lastCommandText = "";
    // The stages run in this order and the first one that matches returns: the order's service
    // tree, the pendingItems entry for this action, the deadline check, then the fixed switch
    // table.
    OrderEntry posistionById = this.findOrderById(clientCode);
    int iLocPos = -1;
    // Every pendingItems element is cast to MsgRef, so the list must hold nothing else. Only the
    // first entry with this index is used.
    for (int i = 0; i < this.pendingItems.size(); i++) {
        if (((MsgRef)this.pendingItems.get(i)).index == action) {
            iLocPos = i;
            break;
        }
    }
    if (posistionById != null) {
        for (int i2 = 0; i2 < posistionById.info.services.size(); i2++) {
            TreeNode pdata = posistionById.info.services.get(i2);
            // A service entry must match both the action and the result. If no status item exists
            // for the new state, lastMessage and lastInfo keep their earlier values.
            if (pdata.type == action && pdata.level == resultMsg) {
                this.currentOrderState = pdata.index;
                this.lastCommandText = pdata.label;
                StatusItem css = this.getStatusItem(this.currentOrderState);
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                }
                return true;
            }
        }
    }
    if (iLocPos != -1) {
        // Result 1 takes first and result 2 takes last. Any other result falls through to the
        // later stages. As above, a missing status item leaves the previous texts in place.
        if (resultMsg == 1) {
            this.currentOrderState = ((MsgRef)this.pendingItems.get(iLocPos)).first;
            StatusItem css = this.getStatusItem(this.currentOrderState);
            if (css != null) {
                this.lastMessage = css.hint;
                this.lastInfo = css.text;
            }
            return true;
        } else if (resultMsg == 2) {
            this.currentOrderState = ((MsgRef)this.pendingItems.get(iLocPos)).last;
            StatusItem css = this.getStatusItem(this.currentOrderState);
            if (css != null) {
                this.lastMessage = css.hint;
                this.lastInfo = css.text;
            }
            return true;
        }
    }
    // The value -2 means no order with this code exists. Case 4 relies on it to choose between its
    // outcomes.
    int iPOrderState = -2;
    for (int i = 0; i < this.orders.size(); i++) {
        OrderEntry pord = this.orders.get(i);
        String ord_number = pord.info.clientCode;
        if (ord_number.equals(clientCode)) {
            iPOrderState = pord.info.ratingCode;
            break;
        }
    }
    // only the first order with this code is checked against its deadline
    boolean bCancelByCLN = false;
    // If that order's deadline is now or later, the state becomes 1001 with empty texts and the
    // switch is never reached.
    for (int i = 0; i < this.orders.size(); i++) {
        OrderEntry pord = this.orders.get(i);
        String ord_number = pord.info.clientCode;
        if (ord_number.equals(clientCode)) {
            long otm = pord.info.deadlineTime;
            System.currentTimeMillis();
            if (otm >= System.currentTimeMillis()) {
                bCancelByCLN = true;
            }
            break;
        }
    }
    if (bCancelByCLN) {
        this.currentOrderState = 1001;
        this.lastMessage = "";
        this.lastInfo = "";
        return true;
    }
    // Reached only when no earlier stage matched. An unknown action, or a result other than 1 or
    // 2, returns false and leaves currentOrderState unchanged. When no status item is defined,
    // each branch falls back to a fixed hint and a string resource, or to empty texts.
    switch (action) {
        case 2:
            if (resultMsg == 1) {
                StatusItem css = this.getStatusItem(3);
                this.currentOrderState = 3;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "a7b";
                    this.lastInfo = this.context.getResources().getString(R.string.At_Address);
                }
                return true;
            } else if (resultMsg == 2) {
                StatusItem css = this.getStatusItem(102);
                this.currentOrderState = 102;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "";
                    this.lastInfo = "";
                }
                return true;
            }
            return false;
        case 3:
            if (resultMsg == 1) {
                StatusItem css = this.getStatusItem(4);
                this.currentOrderState = 4;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "a7b";
                    this.lastInfo = this.context.getResources().getString(R.string.In_flight);
                }
                return true;
            } else if (resultMsg == 2) {
                // Result 2 gives 3000 if any history entry of any order with this code has minutes
                // equal to 1, and 102 otherwise.
                boolean accept = false;
                for (int i = 0; i < orders.size(); i++) {
                    OrderEntry pord = orders.get(i);
                    if (pord.info.clientCode.equals(clientCode)) {
                        for (int j = 0; j < pord.info.history.size(); j++) {
                            if (((TaxiOrder)pord.info.history.get(j)).minutes == 1) {
                                accept = true;
                                break;
                            }
                        }
                        if (accept) {
                            break;
                        }
                    }
                }
                if (accept) {
                    StatusItem css = this.getStatusItem(3000);
                    this.currentOrderState = 3000;
                    if (css != null) {
                        this.lastMessage = css.hint;
                        this.lastInfo = css.text;
                    } else {
                        this.lastMessage = "a31bm";
                        this.lastInfo = "Плакат";
                    }
                    return true;
                } else {
                    StatusItem css = this.getStatusItem(102);
                    this.currentOrderState = 102;
                    if (css != null) {
                        this.lastMessage = css.hint;
                        this.lastInfo = css.text;
                    } else {
                        this.lastMessage = "";
                        this.lastInfo = "";
                    }
                    return true;
                }
            }
            return false;
        case 4:
            // The new state is 1 either way. Whether the order exists only changes the fallback
            // hint.
            if (resultMsg == 1) {
                StatusItem css = this.getStatusItem(1);
                this.currentOrderState = 1;
                if (iPOrderState == -2) {
                    if (css != null) {
                        this.lastMessage = css.hint;
                        this.lastInfo = css.text;
                    } else {
                        this.lastMessage = "a7b";
                        this.lastInfo = this.context.getResources().getString(R.string.Executed);
                    }
                    return true;
                }
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "endofwork";
                    this.lastInfo = this.context.getResources().getString(R.string.Executed);
                }
                return true;
            } else if (resultMsg == 2) {
                // Result 2 gives state 1000 when no order has this code, and 500 otherwise.
                if (iPOrderState == -2) {
                    StatusItem css = this.getStatusItem(102);
                    this.currentOrderState = 1000;
                    if (css != null) {
                        this.lastMessage = css.hint;
                        this.lastInfo = css.text;
                    } else {
                        this.lastMessage = "";
                        this.lastInfo = "";
                    }
                    return true;
                }
                StatusItem css = this.getStatusItem(500);
                this.currentOrderState = 500;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "onemore";
                    this.lastInfo = this.context.getResources().getString(R.string.more_flight);
                }
                return true;
            }
            return false;
        case 8:
            if (resultMsg == 1) {
                StatusItem css = this.getStatusItem(1000);
                this.currentOrderState = 1000;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "a7b";
                    this.lastInfo = this.context.getResources().getString(R.string.Take);
                }
                return true;
            } else if (resultMsg == 2) {
                StatusItem css = this.getStatusItem(100);
                this.currentOrderState = 100;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "a6b";
                    this.lastInfo = this.context.getResources().getString(R.string.Cancel);
                }
                return true;
            }
            return false;
        case 11:
            if (resultMsg == 1) {
                StatusItem css = this.getStatusItem(2);
                this.currentOrderState = 2;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "a7b";
                    this.lastInfo = this.context.getResources().getString(R.string.Arrival);
                }
                return true;
            } else if (resultMsg == 2) {
                StatusItem css = this.getStatusItem(101);
                this.currentOrderState = 101;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "a6b";
                    this.lastInfo = this.context.getResources().getString(R.string.Cancel);
                }
                return true;
            }
            return false;
        case 1000:
            // Both results lead to state 1001.
            if (resultMsg == 1) {
                StatusItem css = this.getStatusItem(1001);
                this.currentOrderState = 1001;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "";
                    this.lastInfo = "";
                }
                return true;
            } else if (resultMsg == 2) {
                StatusItem css = this.getStatusItem(1001);
                this.currentOrderState = 1001;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "";
                    this.lastInfo = "";
                }
                return true;
            }
            return false;
        default:
            return false;
    }
}

    // Reads the p= value of the <SHF ...> tag in the order's message; -1 if absent or unreadable.
    public final int getShfPosition(String externalId) {
        // A missing closing bracket, a null message or any other attribute in the tag throws
        // inside the try and ends as -1.
        try {
            for (int i = 0; i < this.orders.size(); i++) {
                if (this.orders.get(i).info.clientCode.equals(externalId)) {
                    String str = this.orders.get(i).info.messageHtml;
                    String s = "<SHF ";
                    int pos = str.indexOf(s);
                    if (pos != -1) {
                        // Example: a message containing <SHF p="7"> leaves p="7" between the tag
                        // name and the closing bracket, which strips down to 7.
                        pos += s.length();
                        int tmp = str.indexOf(">", pos);
                        str = str.substring(pos, tmp);
                        str = str.replace("\"", "");
                        str = str.replace(" ", "");
                        str = str.replace("p=", "");
                        return Integer.parseInt(str);
                    }
                    // Only the first order with this code is examined. If it has no tag, the
                    // result is -1.
                    break;
                }
            }
            return -1;
        } catch (Exception e) {
            android.support.v4.media.c.r(e,
                    android.support.v4.media.c.l("Ошибка GetOrderTagVal: "),
                    "iTaxi_TMess");
        }
        return -1;
    }

    // Adds the cost items of the order's tariff that apply to it.
    public final void addOrderItems(OrderData order) {
        // find tariff by order.comment
        for (int i = 0; i < this.routes.size(); i++) {
            // routes must hold only Tariff objects. The break at the end means only the first
            // tariff whose code equals order.comment is used.
            Tariff tariff = (Tariff) this.routes.get(i);
            if (!tariff.code.equals(order.comment)) { continue; }

            // time-based costs
            for (int j = 0; j < tariff.checkpoints.size(); j++) {
                TimeMoney cost = tariff.checkpoints.get(j);
                // A time cost is added only when it is bound to a zone or its flagActive is 6 or
                // 7. With flagActive 9, it is dropped when the order's start point lies inside its
                // zoneNotIn polygon.
                if (cost.zoneIn != 0 || cost.zoneNotIn != 0 || cost.flagActive == 6 || cost.flagActive == 7) {
                    if (cost.flagActive == 9 && cost.zoneNotIn != 0
                            && this.isInsidePolygon(order.startLat, order.startLon, cost.zoneNotIn)) {
                        continue;
                    }
                    // Here the TripInfo fields carry cost parameters regardless of their names.
                    // status records which mapping was used: 0 for time, 1 for distance and 2 for
                    // zone costs.
                    TripInfo wrapper = new TripInfo();
                    wrapper.orderNumber = cost.name;
                    wrapper.carClass = cost.id;
                    wrapper.status = 0;
                    wrapper.fromLatitude = cost.minuteCost;
                    wrapper.fromLongitude = cost.startMinute;
                    wrapper.seats = cost.startSec;
                    wrapper.passengers = cost.endSec;
                    wrapper.createdTime = cost.startMillis;
                    wrapper.startTime = cost.endMillis;
                    wrapper.rating = cost.flagActive;
                    wrapper.toLatitude = cost.minuteLen;
                    wrapper.paymentKind = cost.zoneIn;
                    wrapper.bonus = cost.zoneNotIn;
                    // zone is 3 for flagActive 6 or 7 and 0 otherwise. Distance and zone costs
                    // always get 4.
                    if (wrapper.rating == 6 || wrapper.rating == 7) {
                        wrapper.zone = 3;
                    } else {
                        wrapper.zone = 0;
                    }
                    // endTime is stamped with the time the item is built, not with any time taken
                    // from the order.
                    long ms = System.currentTimeMillis();
                    System.currentTimeMillis();
                    wrapper.endTime = ms;
                    wrapper.updateTime = 0;
                    wrapper.tip = 0;
                    wrapper.priority = cost.useNotGps;
                    wrapper.flags = cost.marginRoundId;
                    order.pendingObjects.add(wrapper);
                }
            }

            // distance-based costs
            for (int j = 0; j < tariff.segments.size(); j++) {
                DistMoney cost = tariff.segments.get(j);
                // This follows the same rule as time costs, with flagActive 4 in place of 6 or 7
                // and 3 in place of 9.
                if (cost.zoneIn != 0 || cost.zoneNotIn != 0 || cost.flagActive == 4) {
                    if (cost.flagActive == 3 && cost.zoneNotIn != 0
                            && this.isInsidePolygon(order.startLat, order.startLon, cost.zoneNotIn)) {
                        continue;
                    }
                    TripInfo wrapper = new TripInfo();
                    wrapper.orderNumber = cost.name;
                    wrapper.carClass = cost.type;
                    wrapper.status = 1;
                    wrapper.fromLatitude = cost.distance;
                    wrapper.seats = cost.startSec;
                    wrapper.passengers = cost.endSec;
                    wrapper.createdTime = cost.startMillis;
                    wrapper.startTime = cost.endMillis;
                    wrapper.rating = cost.flagActive;
                    wrapper.toLongitude = cost.minuteStart;
                    wrapper.distance = cost.runLen;
                    wrapper.fare = cost.runStart;
                    wrapper.paymentKind = cost.zoneIn;
                    wrapper.bonus = cost.zoneNotIn;
                    wrapper.zone = 4;
                    long ms = System.currentTimeMillis();
                    System.currentTimeMillis();
                    wrapper.endTime = ms;
                    wrapper.updateTime = 0;
                    wrapper.tip = 0;
                    wrapper.priority = cost.paramStartOnlyZone;
                    wrapper.flags = cost.marginRoundId;
                    order.pendingObjects.add(wrapper);
                }
            }

            // zone costs whose time window covers the order's time of day
            int serverTime = minutesOfDay(order.createdTime);
            // serverTime is the value minutesOfDay returns for the order's createdTime. It is
            // compared with each window's startMinute and endMinute.
            for (int j = 0; j < tariff.extras.size(); j++) {
                ZoneCost step = tariff.extras.get(j);
                int stepStart = step.startMinute;
                int stepEnd = step.endMinute;
                boolean notrst = false;
                if (stepStart < stepEnd) {
                    // For an ordinary window both ends are inclusive. With 480 and 1200, minutes
                    // 480 and 1200 pass and 1201 does not.
                    notrst = (stepStart > serverTime || stepEnd < serverTime);
                } else {
                    // A window whose start is after its end wraps past midnight and excludes only
                    // the minutes strictly between end and start. With 1320 and 360, minutes 1380
                    // and 360 pass and 600 does not. When start equals end, nothing is ever
                    // excluded.
                    notrst = (stepStart > serverTime && stepEnd < serverTime);
                }
                if (!notrst) {
                    // Each waypoint of a matching zone cost becomes a separate item.
                    for (int k = 0; k < step.waypoints.size(); k++) {
                        GeoPoint list = step.waypoints.get(k);
                        TripInfo wrapper = new TripInfo();
                        wrapper.orderNumber = step.caption;
                        wrapper.carClass = step.kind;
                        wrapper.status = 2;
                        wrapper.fromLatitude = list.lat;
                        wrapper.seats = step.startMinute;
                        wrapper.passengers = step.endMinute;
                        wrapper.createdTime = 0;
                        wrapper.startTime = 0;
                        wrapper.rating = step.flagActive;
                        wrapper.toLongitude = 0;
                        wrapper.distance = list.distance;
                        wrapper.fare = list.longitude;
                        wrapper.paymentKind = list.order;
                        wrapper.bonus = 0;
                        wrapper.zone = 4;
                        long ms = System.currentTimeMillis();
                        System.currentTimeMillis();
                        wrapper.endTime = ms;
                        wrapper.updateTime = 0;
                        wrapper.tip = 0;
                        wrapper.priority = 0;
                        wrapper.flags = list.marginRoundId;
                        order.pendingObjects.add(wrapper);
                    }
                }
            }
            break;
        }
    }

    // 20-byte header: param, 11, 0, then local time as days since 1899-12-30 (little-endian double).
    public final byte[] buildTimeHeader(int param) {
        // Byte layout: 0-3 hold param, 4-7 hold 11, 8-11 hold zero and 12-19 hold the date double.
        // The int byte order is whatever SettingsStore.intBytes produces.
        byte[] header = new byte[20];
        System.arraycopy(SettingsStore.intBytes(param), 0, header, 0, 4);
        System.arraycopy(SettingsStore.intBytes(11), 0, header, 4, 4);
        System.arraycopy(SettingsStore.intBytes(0), 0, header, 8, 4);
        System.currentTimeMillis();
        System.currentTimeMillis();
        System.currentTimeMillis();
        System.currentTimeMillis();
        // Adds 2209161600000 ms, which is the 25569 days from 1899-12-30 to 1970-01-01, then
        // divides by the ms in a day. The two offset terms net to a single raw offset, and a raw
        // offset ignores daylight saving. Example: UTC midnight on 1970-01-02 with a zero offset
        // gives 25570.0, and noon that day gives 25570.5.
        double dl = ((double) 2209161600000L + (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset() * 2
                - TimeZone.getDefault().getRawOffset())) / 86400000L;
        byte[] dateBytes = new byte[8];
        ByteBuffer.wrap(dateBytes).order(ByteOrder.LITTLE_ENDIAN).putDouble(dl);
        System.arraycopy(dateBytes, 0, header, 12, 8);
        return header;
    }

    /**
     * Stores a type 2 message with Status and is_show set to 0. Priority goes to SoundTime and
     * count to ShowTime.
     */
    public final void saveHiddenMsg(OrderState2 message) {
        TaxiDatabase store = this.database;
        try {
            // The handle is opened per call and closed after the insert. An SQLiteException is
            // logged and not rethrown.
            store.sqlDb = store.helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("TypeMsg", Integer.valueOf(2));
            values.put("Status", Integer.valueOf(0));
            System.currentTimeMillis();
            values.put("TimeReg", Long.valueOf(System.currentTimeMillis()));
            values.put("SoundTime", Integer.valueOf(message.priority));
            values.put("ShowTime", Integer.valueOf(message.count));
            values.put("IDMsg", message.title);
            values.put("Txt_msg", message.text);
            values.put("is_show", Integer.valueOf(0));
            store.sqlDb.insert("TextMsg", null, values);
            store.sqlDb.close();
        } catch (SQLiteException e) {
            android.support.v4.media.c.o(e, android.support.v4.media.c.l("Ошибка "),
                    "iTaxi_DB");
        }
    }

    /**
     * Stamps the message, then adds one MessageRef to activeWrappers and one OrderRecord to
     * bindings in the same call.
     */
    public final void addOrder(OrderState2 message) {
        long ms = System.currentTimeMillis();
        System.currentTimeMillis();
        message.createdAt = ms;
        OrderRecord orderData = new OrderRecord();
        orderData.status = 2;
        orderData.address = message.title;
        MessageRef wrapper = new MessageRef();
        orderData.distance = 0;
        System.currentTimeMillis();
        System.currentTimeMillis();
        // createdTime comes from count and updatedTime from priority, both through
        // TimeUtil.deadlineAfter.
        orderData.createdTime = TimeUtil.deadlineAfter(message.count);
        int m = message.priority;
        System.currentTimeMillis();
        // a priority of 0 is passed on as -1
        if (m != 0) {
            System.currentTimeMillis();
            m = message.priority;
        } else {
            System.currentTimeMillis();
            m = -1;
        }
        orderData.updatedTime = TimeUtil.deadlineAfter(m);
        wrapper.message = message;
        this.activeWrappers.add(wrapper);
        this.bindings.add(orderData);
    }

    /**
     * Stores a type 1 message. Unlike saveHiddenMsg, it keeps the message's own status, writes
     * Title_msg and does not set is_show.
     */
    public final void saveNewsMsg(OrderState2 message) {
        TaxiDatabase store = this.database;
        try {
            store.removeMessage(message.title);
            store.sqlDb = store.helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("TypeMsg", Integer.valueOf(1));
            values.put("Status", Integer.valueOf(message.status));
            System.currentTimeMillis();
            values.put("TimeReg", Long.valueOf(System.currentTimeMillis()));
            values.put("SoundTime", Integer.valueOf(message.priority));
            values.put("ShowTime", Integer.valueOf(message.count));
            values.put("IDMsg", message.title);
            values.put("Txt_msg", message.text);
            values.put("Title_msg", message.header);
            store.sqlDb.insert("TextMsg", null, values);
            store.sqlDb.close();
        } catch (SQLiteException e) {
            android.support.v4.media.c.o(e,
                    android.support.v4.media.c.l("AddNewsMsg Ошибка "), "iTaxi_DB");
        }
    }

}
