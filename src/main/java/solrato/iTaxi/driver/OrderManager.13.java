package solrato.iTaxi.driver;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import java.util.ArrayList;
import solrato.iTaxi.taxi068.R;
import model.ControlPoint;
import model.EquipActivate;
import model.HandMargin;
import model.NewsItem;
import model.Order;
import model.OrderData;
import model.OrderDatabase;
import model.OrderEvent;
import model.OrderHolder;
import model.OrderInfo;
import model.PayTypeItem;
import app.orders.PlaceCode;
import app.orders.TimeUtil;
import util.ByteReader;

/**
 * Keeps the orders in memory along with the reference lists they point into. The lists are typed
 * Object, so each must hold only the type its readers cast to: routes holds Tariff, typePays
 * TypePay, controlZones ControlZone, marginRounds MarginRound, orders2 Order, bindings OrderEvent
 * and news NewsItem. Lookups scan in order and return the first match.
 */
public final class OrderManager {
    public long timeStamp;
    public long timeMark;
    public ArrayList<Object> items = new ArrayList<>();
    public ArrayList<Object> entries = new ArrayList<>();
    public String bodyOrderTag = "@BodyOrderTXT@";
    public String orderRemovedHtml = "<b><font color=#FF0000 size=4><div align='center'>\u0414\u0430\u043d\u043d\u044b\u0439 \u0437\u0430\u043a\u0430\u0437 \u0431\u044b\u043b \u0441\u043d\u044f\u0442!</font></b></p>";
    public ArrayList<Object> records = new ArrayList<>();
    public ArrayList<OrderHolder> orders = new ArrayList<>();
    public ArrayList<Object> bindings = new ArrayList<>();
    public ArrayList<Object> typePays = new ArrayList<>();
    public ArrayList<Object> routes = new ArrayList<>();
    public ArrayList<Object> controlZones = new ArrayList<>();
    public ArrayList<Object> marginRounds = new ArrayList<>();
    public ArrayList<Object> extraItems = new ArrayList<>();
    public ArrayList<Object> storedItems = new ArrayList<>();
    public ArrayList<Object> queuedItems = new ArrayList<>();
    public ArrayList<Object> orders2;
    public ArrayList<Object> savedItems;
    public ByteReader soundPool;
    public ArrayList<Object> news;
    public OrderDatabase database;
    public Context context;
    public int counter;
    public int mode;
    public final Callbacks callbacks;

    /**
     * Toggles one hand margin of the order and returns the price change it causes. The button
     * index counts type 0 margins with flag 6 or 7 and type 1 margins with flag 4 together, in
     * list order, so inserting or reordering pending objects changes which margin a button hits.
     * Every element of pendingObjects is cast to HandMargin.
     */
    public final int activateHandMargin(String orderCode, int idSope) {
        Log.d("iTaxi_TMess", "ActivateHandMargin: " + orderCode + " Button:" + idSope);
        int OpcVid = 0;
        for (int i = 0; i < this.orders.size(); i++) {
            OrderHolder order = this.orders.get(i);
            if (order.data.clientCode.equals(orderCode)) {
                for (int j = 0; j < order.data.pendingObjects.size(); j++) {
                    HandMargin margin = (HandMargin) order.data.pendingObjects.get(j);
                    if (margin.typeM == 0) {
                        Log.d("iTaxi_TMess", "ActivateHandMargin: " + orderCode + " Button:" + idSope + " TypeM = 0");
                        if (margin.flagA == 6 || margin.flagA == 7) {
                            Log.d("iTaxi_TMess", "ActivateHandMargin: " + orderCode + " Button:" + idSope + " TypeM = 0 FlagA: " + margin.flagA);
                            if (OpcVid == idSope) {
                                int result;
                                // State 0 becomes 3 and the amount comes back negated. Any other
                                // state becomes 0, stamps activatedTime and returns the amount. An
                                // amount of 50 gives -50 on one press and 50 on the next.
                                if (margin.state == 0) {
                                    margin.state = 3;
                                    result = -margin.amount;
                                } else {
                                    margin.state = 0;
                                    long now = System.currentTimeMillis();
                                    new TimeUtil();
                                    margin.activatedTime = now;
                                    result = margin.amount;
                                }
                                order.data.pendingObjects.set(j, margin);
                                return result;
                            }
                            OpcVid++;
                        }
                    }
                    if (margin.typeM == 1) {
                        Log.d("iTaxi_TMess", "ActivateHandMargin: " + orderCode + " Button:" + idSope + " TypeM = 1");
                        if (margin.flagA == 4) {
                            if (OpcVid == idSope) {
                                // Type 1 margins toggle the same way but never change the returned
                                // price.
                                if (margin.state == 0) {
                                    margin.state = 3;
                                } else {
                                    margin.state = 0;
                                    long now = System.currentTimeMillis();
                                    new TimeUtil();
                                    margin.activatedTime = now;
                                }
                                order.data.pendingObjects.set(j, margin);
                                return 0;
                            }
                            OpcVid++;
                        }
                    }
                }
            }
        }
        // This is also reached when the order or the button index is not found, so callers cannot
        // tell that from a zero-price toggle.
        return 0;
    }

    public final void saveConfFile(int configType, String uuid, String confFile) {
        OrderDatabase database = this.database;
        // Any SQLiteException is swallowed, so the caller never learns that the save failed.
        try {
            database.db = database.helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("UUID", uuid);
            values.put("MTConfigType_ID", Integer.valueOf(configType));
            values.put("Conf_File", confFile);
            // db is closed after every insert and reopened on the next save.
            database.db.insert("ConfFile", null, values);
            database.db.close();
        } catch (SQLiteException e) {
        }
    }

    public final String readStblPage(String orderCode) {
        // A tag without a closing '>' makes substring throw. That exception, like any other here,
        // ends in an empty result.
        try {
            for (int i = 0; i < this.orders.size(); i++) {
                if (this.orders.get(i).data.clientCode.equals(orderCode)) {
                    String text = this.orders.get(i).data.messageHtml;
                    int position = text.indexOf("<STBL ");
                    if (position != -1) {
                        position += 6;
                        int eposition = text.indexOf(">", position);
                        // Takes the attribute text of the first STBL tag with quotes and "p="
                        // stripped, so <STBL p="12"> yields 12.
                        return text.substring(position, eposition).replace("\"", "").replace("p=", "");
                    }
                    return "";
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * An entry with the same id only takes the new state. Otherwise a copy is appended with count
     * reset to 0.
     */
    public final void upsertEntry(String orderCode, EquipActivate equip) {
        OrderHolder order = findOrderById(orderCode);

        int i = 0;
        while (i < order.data.history.size()) {
            EquipActivate existing = (EquipActivate) order.data.history.get(i);
            if (existing.id == equip.id) {
                { existing.state = equip.state; }
                return;
            }
            i++;
        }

        EquipActivate added = new EquipActivate();
        added.id = equip.id;
        added.state = equip.state;
        added.kind = equip.kind;
        added.price = equip.price;
        added.count = 0;
        added.startTime = equip.startTime;
        added.endTime = equip.endTime;
        order.data.history.add(added);
    }

    public final Order findRouteByCode(String code) {
        int i = 0;
        while (i < this.orders2.size()) {
            Order item = (Order) this.orders2.get(i);
            if (item.code.equals(code)) {
                { return item; }
            } else {
                i++;
            }
        }
        return null;
    }

    public final int countActiveRoutes() {
        int count =0;
        for(int i=0;i< this.orders2.size();i++) {
            Order order = (Order) this.orders2.get(i);
            // Only an active value of exactly 1 counts.
            if(order.active ==1) {
                count++;
            }

        }
        return count;
    }

    public final Tariff findGroupByCode(String code) {
        int i = 0;
        while (i < this.routes.size()) {
            if (((Tariff) this.routes.get(i)).code.equals(code)) {
                return ((Tariff) this.routes.get(i));
            }
            i++;
        }
        return null;
    }

    /**
     * The order's comment holds the tariff code. Pay types are appended to out rather than
     * replacing its contents, and the one equal to the order's cityCode is marked selected. A
     * tariff without pay types yields only the order's own pay type, marked selected.
     */
    public final void fillOptions(String orderCode, ArrayList out) {
        OrderHolder order = (OrderHolder) findOrder(orderCode);
        Tariff group = findGroupByCode(order.data.comment);

        int i = 0;
        while (i < group.payTypes.size()) {
            PayTypeItem item = new PayTypeItem();
            item.id = group.payTypes.get(i).id;
            item.name = getLabelText(item.id);
            if (item.id == order.data.cityCode) {
                item.selected = 1;
            } else {
                item.selected = 0;
            }
            out.add(item);
            i++;
        }

        if (group.payTypes.size() == 0) {
            PayTypeItem item = new PayTypeItem();
            item.id = order.data.cityCode;
            item.name = getLabelText(item.id);
            item.selected = 1;
            out.add(item);
        }
    }

    // Resumes the scan at the saved position; a range whose start exceeds its end wraps past midnight.
    public final TimeMoney findFreeCheckpoint(Tariff group, int flagKind) {
        // The scan starts at the saved counter and leaves it on the last index examined. It is not
        // reset when nothing matches, so later calls never revisit earlier entries.
        // findCheckpointOfType4 shares the same counter.
        int i = counter;
        while (i < group.timeMoneys.size()) {
            counter = i;
            TimeMoney check = group.timeMoneys.get(i);
            if (check.startSec < check.endSec) {
                if (check.startSec <= flagKind && check.endSec >= flagKind && check.disabled == 0 && check.finished == 0) {
                    return check;
                }
            } else if ((check.startSec <= flagKind || check.endSec >= flagKind) && check.disabled == 0 && check.finished == 0) {
                return check;
            }

            i++;
        }
        return null;
    }

    /**
     * Finds the first point whose status equals pointIndex. It returns that point's index when the
     * given position is farther away than the point's radius, and -1 when the position is within
     * it. It returns -3 when the order has no point with that status and -4 when the order is
     * unknown.
     */
    public final int findControlPoint(String orderCode, int pointIndex, double latitude, double longitude) {
        int k = 0;
        int i = 0;
        while (i < this.orders.size()) {
            if (this.orders.get(i).data.clientCode.equals(orderCode)) {
                int j = 0;
                while (j < this.orders.get(i).data.extras.size()) {
                    ControlPoint waypoint = this.orders.get(i).data.extras.get(j);
                    Log.d("iTaxi_TMess", "ControlPointStatus: Num: " + j + " Status: " + waypoint.status);
                    if (waypoint.status != pointIndex) {
                        j++;
                    } else {
                        double taximeterQuality = waypoint.latitude;
                        double pay = waypoint.longitude;
                        // For status 1 the distance is measured to the last stop with pointType 0,
                        // not to the point itself. Without such a stop the point's own coordinates
                        // are used.
                        if (pointIndex == 1) {
                            while (k < this.orders.get(i).data.stops.size()) {
                                if (this.orders.get(i).data.stops.get(k).pointType == 0) {
                                    taximeterQuality = this.orders.get(i).data.stops.get(k).latitude;
                                    pay = this.orders.get(i).data.stops.get(k).longitude;
                                }
                                k++;
                            }
                        }
                        // The radius must be in the same unit that getDistance returns.
                        if (getDistance(latitude, longitude, taximeterQuality, pay) > waypoint.radius) {
                            return j;
                        } else {
                            return -1;
                        }
                    }
                }
                return -3;
            }
            i++;
        }
        return -4;
    }

    /**
     * This is the same scan as findFreeCheckpoint but also requires mode 4. It moves the shared
     * counter too.
     */
    public final TimeMoney findCheckpointOfType4(Tariff group, int flagKind) {
        int i = counter;
        while (i < group.timeMoneys.size()) {
            counter = i;
            TimeMoney check = group.timeMoneys.get(i);
            if (check.startSec < check.endSec) {
                if (check.startSec <= flagKind && check.endSec >= flagKind && check.disabled == 0 && check.finished == 0 && check.mode == 4) {
                    return check;
                }
            } else if ((check.startSec <= flagKind || check.endSec >= flagKind) && check.disabled == 0 && check.finished == 0 && check.mode == 4) {
                return check;
            }

            i++;
        }
        return null;
    }

    /**
     * Gives the first order still coded "0" its real code and text. Only the first kind 1 event
     * waiting on "0" is rebound. If no such order exists, nothing changes and no update is sent.
     */
    public final void assignOrderId(String orderCode, String text) {
        int i = 0;
        while (i < this.orders.size()) {
            OrderHolder order = this.orders.get(i);
            if (order.data.clientCode.equals("0")) {
                OrderData data = order.data;
                data.clientCode = orderCode;
                data.messageHtml = text;
                data.text = text;
                this.orders.set(i, order);

                int j = 0;
                while (j < this.bindings.size()) {
                    OrderEvent event = (OrderEvent) this.bindings.get(j);
                    if (event.orderId.equals("0") && event.kind == 1) {
                        event.orderId = orderCode;
                        this.bindings.set(j, event);
                        break;
                    }
                    j++;
                }
                // After notifying, the context is cast to MainActivity, so it must be one or the
                // cast throws.
                notifyChanged();
                ((MainActivity) this.context).sendUpdateListOrdersMessage();
                return;
            }
            i++;
        }
    }

    public final String getFirstOrderId() {
        if (this.orders.size() > 0) {
            return this.orders.get(0).data.clientCode;
        }
        // "0" is the same code an order carries before assignOrderId gives it a real one.
        return "0";
    }

    /**
     * An order with status 4 takes precedence; otherwise the first order with status 2, 3, 9 or 11
     * is used. Returns null when no order qualifies.
     */
    public final OrderInfo buildCurrentOrderInfo() {
        int i = 0;
        OrderHolder target = null;
        while (i < this.orders.size()) {
            OrderHolder order = this.orders.get(i);
            if (order.data.statusCode == 4) {
                target = order;
                break;
            }
            i++;
        }
        if (target == null) {
            i = 0;
            while (i < this.orders.size()) {
                OrderHolder order = this.orders.get(i);
                if (order.data.statusCode == 2 || order.data.statusCode == 3 || order.data.statusCode == 9 || order.data.statusCode == 11) {
                    target = order;
                    break;
                }
                i++;
            }
        }
        if (target == null) {
            return null;
        }
        OrderInfo receipt = buildReceipt(target.data.clientCode);
        receipt.statusCode = target.data.statusCode;
        receipt.comment = target.data.comment;
        receipt.createdTime = target.data.createdTime;
        return receipt;
    }

    /**
     * The order's cityCode is matched against pay type ids. An unknown order or pay type gives an
     * empty string.
     */
    public final String getOrderLabel(String orderCode) {
        boolean found = false;
        int found2 = 0;
        for (int i = 0; i < this.orders.size(); i++) {
            OrderHolder order = this.orders.get(i);
            if (order.data.clientCode.equals(orderCode)) {
                found = true;
                found2 = order.data.cityCode;
                break;
            }
        }
        if (!found) {
            return "";
        }
        for (int i2 = 0; i2 < this.typePays.size(); i2++) {
            if (((TypePay) this.typePays.get(i2)).id == found2) {
                return ((TypePay) this.typePays.get(i2)).name;
            }
        }
        return "";
    }

    // Ray casting: the point is inside when the polygon edges cross its horizontal line
    // an odd number of times on each side.
    public final boolean isInsidePolygon(double x, double y, int polygonFlagId) {
        for (int i = 0; i < this.controlZones.size(); i++) {
            ControlZone zone = (ControlZone) this.controlZones.get(i);
            if (zone.id == polygonFlagId) {
                // xPoints and yPoints must be parallel arrays with at least one vertex.
                double firstX = zone.xPoints[0];
                double firstY = zone.yPoints[0];
                double x1 = 0.0d;
                double y1 = 0.0d;
                double x0 = firstX;
                double y0 = firstY;
                int index = 1;
                int leftCrossings = 0;
                int rightCrossings = 0;
                while (index < zone.xPoints.length) {
                    x1 = zone.xPoints[index];
                    y1 = zone.yPoints[index];
                    // The half-open test counts a vertex lying on the line only once. It also
                    // guarantees that y0 differs from y1, so the division below is never by zero.
                    if (y0 <= y && y1 > y || y0 > y && y1 <= y) {
                        double Xm = (y - y0) * ((x1 - x0) / (y1 - y0)) + x0;
                        if (Xm < x) {
                            leftCrossings++;
                        }
                        if (Xm > x) {
                            rightCrossings++;
                        }
                    }
                    index++;
                    x0 = x1;
                    y0 = y1;
                }
                // Closing edge from the last point back to the first one
                if ((firstX != x1 || firstY != y1) && (y1 <= y && firstY > y || y1 > y && firstY <= y)) {
                    double Xm = (y - y1) * ((firstX - x1) / (firstY - y1)) + x1;
                    if (Xm < x) {
                        leftCrossings++;
                    }
                    if (Xm > x) {
                        rightCrossings++;
                    }
                }
                // Both counts must be odd. A crossing exactly at x counts on neither side, and a
                // closing edge is skipped when the last vertex repeats the first. An unknown zone
                // id gives false.
                return leftCrossings % 2 == 1 && rightCrossings % 2 == 1;
            }
        }
        return false;
    }

    public final TypePay findLabel(int code) {
        int i = 0;
        while (i < this.typePays.size()) {
            if (((TypePay) this.typePays.get(i)).id != code) {
                i++;
            } else {
                return (TypePay) this.typePays.get(i);
            }
        }
        return null;
    }

    public final boolean hasOrder(String orderCode) {
        int i = 0;
        while (i < this.orders.size()) {
            if (!this.orders.get(i).data.clientCode.equals(orderCode)) {
                i++;
            } else {
                return true;
            }
        }
        return false;
    }

    public final String getLabelText(int code) {
        String text = "";
        int i = 0;
        while (i < this.typePays.size()) {
            if (((TypePay) this.typePays.get(i)).id != code) {
                i++;
            } else {
                text = ((TypePay) this.typePays.get(i)).name;
                break;
            }
        }
        return text;
    }

    public final boolean hasSavedItem(String itemId) {
        // The saved UUIDs are read from the database on every call.
        ArrayList<String> uuids = this.database.getConfigUuids();
        int i = 0;
        while (i < uuids.size()) {
            if (!uuids.get(i).equals(itemId)) {
                i++;
            } else {
                return true;
            }
        }
        return false;
    }

    public final ControlZone findPolygon(int polygonFlagId) {
        int i = 0;
        while (i < this.controlZones.size()) {
            ControlZone zone = (ControlZone) this.controlZones.get(i);
            if (zone.id != polygonFlagId) {
                i++;
            } else {
                return zone;
            }
        }
        return null;
    }

    public final boolean hasRecord(String id) {
        int i = 0;
        while (i < this.news.size()) {
            if (!((NewsItem) this.news.get(i)).id.equals(id)) {
                i++;
            } else {
                return true;
            }
        }
        return false;
    }

    public final String getPolygonName(int polygonFlagId) {
        int i = 0;
        while (i < this.controlZones.size()) {
            ControlZone zone = (ControlZone) this.controlZones.get(i);
            if (zone.id != polygonFlagId) {
                i++;
            } else {
                return zone.name;
            }
        }
        return "";
    }

    public final String getStatusText(int code) {
        String hint;
        // Names from getStatusItem take precedence over the built-in strings. Unknown codes give
        // an empty string.
        StatusItem item = getStatusItem(code);
        if (item != null) {
            return item.name;
        }
        switch (code) {
            case 2:
                hint = this.context.getResources().getString(R.string.Arrival);
                break;
            case 3:
                hint = this.context.getResources().getString(R.string.At_Address);
                break;
            case 4:
                hint = this.context.getResources().getString(R.string.In_flight);
                break;
            case 6:
                hint = this.context.getResources().getString(R.string.Adopted);
                break;
            case 8:
                hint = this.context.getResources().getString(R.string.It_is_proposed);
                break;
            case 11:
                hint = this.context.getResources().getString(R.string.Issued);
                break;
            default:
                hint = "";
                break;
        }
        return hint;
    }

    public final void reloadOrders() {
        // The existing orders and bindings lists are passed in to be filled, so references to them
        // held elsewhere stay the same objects.
        this.database.loadOrders(this.orders, this.bindings);
        Log.d("iTaxi_TMess", "Загружено заказов :" + this.orders.size());
    }

    // Rounding modes: 1 up to a multiple of the step, 2 down, 3 to the nearest multiple.
    public final double roundToRule(double value, int ruleIndex) {
        // Rule 0, an unknown rule id or an unknown mode returns the value unchanged.
        if (ruleIndex == 0) {
            return value;
        }
        int i = 0;
        while (i < this.marginRounds.size()) {
            MarginRound rule = (MarginRound) this.marginRounds.get(i);
            if (rule.id == ruleIndex) {
                // With step 10, 23 becomes 30 while 20 stays 20.
                if (rule.mode == 1) {
                    double x = Math.floor(value / rule.step);
                    if (x * rule.step != value) {
                        x = Math.floor(value / rule.step);
                        return (x * rule.step) + rule.step;
                    }
                    return value;
                }
                if (rule.mode == 2) {
                    // With step 10, 23 becomes 20.
                    return Math.floor(value / rule.step) * rule.step;
                }
                if (rule.mode == 3) {
                    if (rule.step == 1.0d) {
                        // Adding 0.5 and casting rounds half up for non-negative values, so 2.5
                        // gives 3.
                        return (double) ((int) (value + 0.5d));
                    }
                    if (rule.step > 0.0d) {
                        double base = Math.floor(value / rule.step) * rule.step;
                        // Only the whole part of the remainder is compared, and an exact half
                        // rounds down. With step 10, 26 gives 30 and 25 gives 20.
                        return Math.floor(value - base) > rule.step / 2.0d ? base + rule.step : base;
                    }
                    if (rule.step * 1000.0d > 0.0d) {
                        double dValue = value * 1000.0d;
                        double scaled = rule.step * 1000.0d * Math.floor(dValue / (rule.step * 1000.0d));
                        double rounded = scaled / 1000.0d;
                        return Math.floor(dValue - scaled * 1000.0d) > rule.step * 1000.0d / 2.0d ? rounded + rule.step : rounded;
                    }
                }
            }
            i++;
        }
        return value;
    }

    // Layout: count byte, then per entry a 4-byte code, one skipped byte, a 2-byte length and the text.
    public final void parseOptions(byte[] optionsData) {
        int offset = 0 + 1;
        // The count is a signed byte, so a value above 127 reads as negative and no entry is
        // parsed. An empty array also parses nothing.
        byte optionsCount = optionsData.length > 0 ? optionsData[0] : 0;
        for (int i = 0; i < this.extraItems.size(); i++) {
            this.extraItems.set(i, null);
        }
        // Old items are dropped before parsing, so malformed data leaves only the entries read
        // before the break.
        if (this.extraItems.size() > 0) {
            this.extraItems.clear();
        }

        // Entries start at offset 2, so the byte after the count is skipped as well.
        offset++;
        for (int i = 0; i < optionsCount; i++) {
            // Seven bytes cover the code, the skipped byte and the length. A shorter tail ends
            // parsing.
            if (offset + 7 > optionsData.length) {
                break;
            }
            PlaceCode item = new PlaceCode();
            item.code = ByteReader.readInt(offset, optionsData);

            offset += 4;
            byte iOptNum = optionsData[offset];
            offset++;

            short OptVal = ByteReader.readShort(offset, optionsData);
            offset += 2;
            // A negative length, or one running past the end of the array, stops parsing instead
            // of reading out of bounds.
            if (OptVal < 0 || OptVal > optionsData.length - offset) {
                break;
            }

            item.name =soundPool.readString(optionsData, offset, OptVal);
            offset +=  OptVal;

            this.extraItems.add(item);
        }
    }

    public final class MsgRef {
        public int first;
        public int index;
        public int last;
    }

    public final class StatusItem {
        public int code;
        public String name;
        public String description;
    }

    public final class MarginRound {
        public int id;
        public int mode;
        public double step;
    }

    /**
     * xPoints and yPoints are parallel arrays of the polygon's vertices.
     */
    public final class ControlZone {
        public int id;
        public String name;
        public double[] xPoints;
        public double[] yPoints;
    }

    public final class Tariff {
        public ArrayList<FixMoney> fixMoneys;
        public ArrayList<TimeMoney> timeMoneys;
        public ArrayList<DistMoney> distMoneys;
        public ArrayList<ZoneCost> zoneCosts;
        public ArrayList<PayTypeItem> payTypes;
        public String code = "0";
        public String name = "";
        public int typeId = 0;
        public int groupId = 0;
        public int level = 0;
        public ArrayList<OptEquip> optEquips = new ArrayList<>();
        public int state = 0;
        public String note = "";
    }

    public final class ZoneCost {
        public String name;
        public int zoneId;
        public int kind;
        public int cost;
        public int priority;
        public ArrayList<GeoPoint> points;
    }

    public final class GeoPoint {
        public double latitude;
        public double longitude;
        public double radius;
        public int kind;
        public int visited = 0;
    }

    public final class OptEquip {
        public int sope;
        public int id;
        public int endTime;
        public ArrayList<EquipActivate> pvt;
    }

    public final class DistMoney {
        public String caption;
        public int kind;
        public double runStart;
        public int startSec;
        public int endSec;
        public long startMillis;
        public long endMillis;
        public int mode;
        public double runLen;
        public double minuteStart;
        public double minuteLen;
        public int typePayId;
        public int marginRoundId;
        public int marginRoundMoneyId;
        public int disabled;
        public int finished;
    }

    /**
     * A startSec greater than endSec marks a range that wraps past midnight.
     */
    public final class TimeMoney {
        public String caption;
        public int kind;
        public double minuteLen;
        public double minuteCost;
        public int startSec;
        public int endSec;
        public long startMillis;
        public long endMillis;
        public int mode;
        public double startMinute;
        public int disabled;
        public int finished;
        public int marginRoundId;
        public int marginRoundMoneyId;
        public int typePayId;
    }

    public final class FixMoney {
        public String caption;
        public double money;
        public int kind;
        public int startSec;
        public int endSec;
        public long startMillis;
        public long endMillis;
        public int typePayId = 0;
    }

    public final class TypePay {
        public int id;
        public String name;
        public int kind;
        public double value;
        public int marginRoundId;
        public int enabled = 1;
        public int sortOrder = 0;
        public int hidden = 0;
        public int fixed = 0;
        public double rate = 0.0;
    }
}
