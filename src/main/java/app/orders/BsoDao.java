/*
 * Keeps a taxi app's local state in one SQLite database. That state covers queued outgoing
 * packets, orders with their child records, organizations with their server addresses, tariffs,
 * config files, chat, news and show messages, and files queued for sending. Each method gets a
 * database from the nested DatabaseHelper, keeps it in the shared db field, runs its statements
 * and normally closes it at the end. An order is one Orders row plus rows in eight child tables,
 * linked by the IDDD text column that holds tariff.clientCode; addOrder and saveOrders write that
 * layout, loadOrders reads it back, and deleteOrder and deleteAllOrders remove it. Most methods
 * catch SQLiteException and only log it, so callers get an empty or partial result instead of an
 * error.
 */
package app.orders;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import api.internal.SettingsStore;

/**
 * One instance wraps one DatabaseHelper with a fixed database name and version. Every data method
 * below depends on dbHelper being non-null.
 */
public final class BsoDao {
  /**
   * Stays null if the DatabaseHelper constructor throws SQLiteException. Every data method then
   * throws NullPointerException at its first dbHelper call, and their SQLiteException handlers do
   * not catch it.
   */
  public DatabaseHelper dbHelper = null;
  public Context context;
  /**
   * Holds whichever database the most recent call opened. Each method overwrites and closes it.
   * addOrder and saveOrders call deleteOrder or deleteAllOrders, which close it, so both fetch it
   * again afterwards. Reading db after another method has returned gives a closed handle.
   */
  public SQLiteDatabase db;
  public SettingsStore codec = null;

  public BsoDao(Context context) {
    this.context = context;
    codec = new SettingsStore(context, 9);
    // SQLiteOpenHelper's constructor only records the name and version. The file is opened on the
    // first getReadableDatabase or getWritableDatabase call, and that is when onCreate or
    // onUpgrade runs.
    try {
      dbHelper = new DatabaseHelper(context);
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка TPB: " + e.getMessage());
    }
  }

  /**
   * Logs each row of the cursor as "column = value; " pairs, one log line per row. It moves the
   * cursor: it starts at moveToFirst and ends past the last row, so a caller that reads the same
   * cursor afterwards must call moveToFirst again. A null cursor logs one notice and an empty
   * cursor logs nothing.
   */
  public static void logCursor(Cursor c) {
    if (c != null) {
      if (c.moveToFirst()) {
        do {
          String str = "";
          for (String cn : c.getColumnNames()) {
            // getString returns null for a NULL cell, and concatenation prints that as "null". For
            // example, a row with ID 5 and Name NULL logs "ID = 5; Name = null; ".
            str = str.concat(cn + " = " + c.getString(c.getColumnIndex(cn)) + "; ");
          }
          Log.d("iTaxi_DB", str);
        } while (c.moveToNext());
      }
    } else
      Log.d("iTaxi_DB", "Cursor is null");
  }

  /**
   * Marks one organization as current in two places: the org_uuid entry of the shared preferences
   * and the is_current flag of TaxiListOrg. apply() queues the preference write asynchronously, so
   * the preference still changes even if the SQL below fails.
   */
  public final void activateOrganization(String uuid) {
    try {
      SharedPreferences pref = context.getSharedPreferences("iTaxi", Context.MODE_MULTI_PROCESS);
      SharedPreferences.Editor edit = pref.edit();
      edit.putString("org_uuid", uuid);
      edit.apply();

      db = dbHelper.getWritableDatabase();
      // Clearing every row first and then setting the match leaves is_current=1 only on rows whose
      // UUID equals the argument; an unknown UUID leaves every row at 0. Swapping the two
      // statements would clear the row that had just been set.
      String sql = "UPDATE TaxiListOrg SET is_current=0;";
      db.execSQL(sql);
      sql = "UPDATE TaxiListOrg SET is_current=1 WHERE UUID=?;";
      db.execSQL(sql, new Object[]{uuid});
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка ActivateOrg " + e.getMessage());
    }
  }

  /**
   * Queues one outgoing packet in OutCome and returns its new _id. It returns -1 when SQLite
   * rejects the row or an SQLiteException is caught. The three Boolean flags are stored as 1 or 0
   * and must be non-null: unboxing null throws NullPointerException, which the handler does not
   * catch.
   */
  public final long insertOutCome(int TypeCommand, int Status, int TimeSendPackets, int NumPacket, int SizeOutData, Boolean CallbackInfoSend, Boolean ControlTimeSend, int MaxWaitTime, Boolean _isLastSend, String buf) {
    long id = -1;
    try {
      int _last = _isLastSend ? 1 : 0;
      int _control = ControlTimeSend ? 1 : 0;
      int _call = CallbackInfoSend ? 1 : 0;
      db = dbHelper.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("TypeCommand", TypeCommand);
      values.put("Status", Status);
      values.put("TimeSendPackets", TimeSendPackets);
      values.put("NumPacket", NumPacket);
      values.put("SizeOutData", SizeOutData);
      values.put("CallbackInfoSend", _call);
      values.put("ControlTimeSend", _control);
      values.put("MaxWaitTime", MaxWaitTime);
      values.put("Is_Last_Send", _last);
      values.put("OutComeBuffer", buf);
      // A new packet starts with an empty reply buffer and a send count of 0. incSendFlag raises
      // CountSend by one per attempt, and deleteOutCome removes the row using the id returned
      // here.
      values.put("InComeBuffer", "");
      values.put("CountSend", 0);
      // insert reports a rejected row by returning -1 rather than throwing, so id can be -1
      // without the catch block running.
      id = db.insert("OutCome", null, values);
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка " + e.getMessage());
    }
    return id;
  }

  /**
   * Replaces the stored copy of one order. First, deleteOrder(ID) removes every row keyed by ID
   * from the nine order tables. Then each element of orders whose tariff.clientCode equals ID is
   * written as an Orders row plus its child rows. Elements with other codes are skipped, so the
   * whole in-memory list can be passed. Two elements with the same code are both inserted under
   * that IDDD, and loadOrders returns both. Inserts run one by one without a transaction, so an
   * exception midway keeps the rows already written.
   */
  public final void addOrder(String ID, ArrayList orders) {
    Log.d("iTaxi_DB", "AddOrder: " + ID);
    try {
      Log.d("iTaxi_DB", "Try Delete Order: " + ID);
      // deleteOrder opens and closes the shared db itself, which is why the writable database is
      // fetched again on the next line. If deleteOrder throws SQLiteException, this method's
      // handler catches it and nothing is inserted.
      deleteOrder(ID);
      db = dbHelper.getWritableDatabase();
      for (int i = 0; i < orders.size(); i++) {
        // The list is raw, so each element is cast. A non-OrderState element throws
        // ClassCastException, and a null clientCode throws NullPointerException at equals; the
        // handler catches neither.
        OrderState o = (OrderState) orders.get(i);
        if (o.tariff.clientCode.equals(ID)) {
          ContentValues cv = new ContentValues();
          // Type, StatusVisible, TimeCloseText and TimeOffSound are written as constants whatever
          // the order holds. saveOrders writes the same constants, so loadOrders always reads 0
          // for TimeCloseText and TimeOffSound.
          cv.put("Type", 0);
          cv.put("StatusVisible", 1);
          cv.put("IDDD", o.tariff.clientCode);
          cv.put("TimeCloseText", 0);
          cv.put("TimeOffSound", 0);
          cv.put("Status", o.tariff.statusCode);
          // Column names do not follow field names: Tarif_ID holds comment, Type_Pay holds
          // cityCode, MoneyPay holds bonus, and so on. loadOrders reads each column back into the
          // same field, so changing one mapping here means changing it in saveOrders and
          // loadOrders too.
          cv.put("Tarif_ID", o.tariff.comment);
          cv.put("LatitudeFrom", o.tariff.startLat);
          cv.put("LongitudeFrom", o.tariff.startLon);
          cv.put("LatitudeTo", o.tariff.endLat);
          cv.put("LongitudeTo", o.tariff.endLon);
          cv.put("TimePodachi", o.tariff.createdTime);
          cv.put("InAddressTime", o.tariff.lastUpdateTime);
          cv.put("StartOrderTime", o.tariff.pickupTime);
          cv.put("DistanceStart", o.tariff.distance);
          cv.put("Type_Pay", o.tariff.cityCode);
          cv.put("Type_Pay_Name", o.tariff.paymentTypeText);
          cv.put("MoneyPay", o.tariff.bonus);
          cv.put("PreCalcMoney", o.tariff.waitCost);
          cv.put("MaxPayLimit", o.tariff.minFare);
          cv.put("TypeExtOrder", o.tariff.address);
          cv.put("Money_PayID1", o.tariff.paidAmount);
          cv.put("Money_PayID2", o.tariff.balance);
          cv.put("TypePayID1", o.tariff.tariffId);
          cv.put("TypePayID2", o.tariff.zone);
          //Доп параметры
          cv.put("Auction_enable", o.tariff.zoneId);
          cv.put("Auction_Step", o.tariff.routeLength);
          cv.put("Auction_MinMoney", o.tariff.routeDuration);
          cv.put("Auction_money", o.tariff.maxDistance);
          cv.put("Chat_enable", o.tariff.attempts);
          //Печать чека
          cv.put("is_check_print", o.tariff.priority);
          cv.put("time_wait_check_print", o.tariff.vehicleClass);
          //Информация о заказе
          cv.put("name_client", o.tariff.phone);
          cv.put("url", o.tariff.driverNote);
          cv.put("good_order", o.tariff.sourceName);
          cv.put("bad_order", o.tariff.destinationName);
          //Дополнительные
          cv.put("Subvention", o.tariff.surcharge);
          cv.put("SubventionColor", o.tariff.assignedDriverId);
          cv.put("add_money_client", o.tariff.discount);
          cv.put("add_money_client_Color", o.tariff.reasonCode);
          cv.put("ShowTaxometr", o.tariff.serviceClass);
          cv.put("PlanNumFlights", o.tariff.ratingCode);
          cv.put("RealNumFlights", o.tariff.cashFlag);
          cv.put("Is_sign_user", o.tariff.loyaltyLevel);
          cv.put("Is_sign_user_header", o.tariff.tag);
          cv.put("TextTrf", o.tariff.notes);
          cv.put("PhoneClient", o.tariff.extraInfo);
          cv.put("PhoneDisp", o.tariff.rawMessage);
          //Счетчик
          cv.put("WhoPayCard", o.tariff.currencyCode);
          cv.put("WaitPayCard", o.tariff.routeType);
          cv.put("NearestTime", o.tariff.paymentType);
          cv.put("DistanceEnd", o.tariff.price);
          cv.put("TimeDial", o.tariff.expireTime);
          cv.put("TimeMove", o.tariff.repeatCount);
          cv.put("TimeStop", o.tariff.sequence);
          cv.put("MoneyDelta", o.tariff.tipAmount);
          cv.put("LastTimeUpdate", o.tariff.finishTime);
          cv.put("NotActivateTaxo", o.tariff.cancelCount);
          //Навигация
          cv.put("is_dial", o.tariff.isPrepaid);
          cv.put("HtmlText", o.tariff.messageHtml);
          cv.put("PatternCheck", o.tariff.clientPhone);
          cv.put("Start", o.tariff.text);
          cv.put("start_region", o.tariff.subtitle);
          cv.put("start_admin_region", o.tariff.startAddress);
          cv.put("Stop", o.tariff.endAddress);
          cv.put("Comment", o.tariff.orderComment);

          // The returned row id is only logged. Child rows below are linked through IDDD, not this
          // _id, and a -1 result does not stop them from being written.
          long oid = db.insert("Orders", null, cv);
          Log.d("iTaxi_DB", "AddOrder " + ID + " added DB id: " + oid);
          // Writes one Margin row per pendingObjects entry. cv is cleared before each child row so
          // no Orders column carries over. The same ContentValues object is reused for every child
          // table below.
          for (int j = 0; j < o.tariff.pendingObjects.size(); j++) {
            TripInfo mz = (TripInfo) o.tariff.pendingObjects.get(j);
            cv.clear();
            cv.put("IDDD", o.tariff.clientCode);
            cv.put("TypeMargin", mz.status);
            cv.put("MarginCaption", mz.orderNumber);
            cv.put("ID", mz.carClass);
            cv.put("StartTime", mz.seats);
            cv.put("EndTime", mz.passengers);
            cv.put("StartTimeT", mz.createdTime);
            cv.put("EndTimeT", mz.startTime);
            cv.put("Money", mz.fromLatitude);
            cv.put("StartMinuteActivate", mz.fromLongitude);
            cv.put("FlagActivate", mz.rating);
            cv.put("MinuteLen", mz.toLatitude);
            cv.put("MinuteStart", mz.toLongitude);
            cv.put("RunLen", mz.distance);
            cv.put("RunStart", mz.fare);
            cv.put("ZoneIn_ID", mz.paymentKind);
            cv.put("ZoneNotIn_ID", mz.bonus);
            cv.put("InZone", mz.zone);
            cv.put("LastTimeEvents", mz.endTime);
            cv.put("TotalDistZone", mz.tip);
            cv.put("TotalTimeZone", mz.updateTime);
            cv.put("UseNotGPS", mz.priority);
            cv.put("MarginRound_ID", mz.flags);
            db.insert("Margin", null, cv);
          }
          for (int k = 0; k < o.tariff.history.size(); k++) {
            TaxiOrder ea = (TaxiOrder) o.tariff.history.get(k);
            cv.clear();
            cv.put("IDDD", o.tariff.clientCode);
            cv.put("ID", ea.orderId);
            cv.put("Name", ea.orderName);
            cv.put("Money", ea.latitude);
            cv.put("Percent", ea.longitude);
            cv.put("DispActivate", ea.quantity);
            cv.put("is_enabled", ea.hours);
            cv.put("is_TableClientInfo", ea.cost);
            cv.put("TableInfo", ea.address);
            db.insert("TaxiOrder", null, cv);
          }
          for (int l = 0; l < o.tariff.completedObjects.size(); l++) {
            PlaceInfo pa = (PlaceInfo) o.tariff.completedObjects.get(l);
            cv.clear();
            // Text concatenation stores a null clientCode as the string "null". The Orders, Margin
            // and TaxiOrder rows put the value directly instead.
            cv.put("IDDD", "" + o.tariff.clientCode);
            // label is concatenated too, so a null label is stored as the text "null" in ID.
            // loadOrders then returns it as that string.
            cv.put("ID", "" + pa.label);
            cv.put("Comment", pa.note);
            cv.put("TypePay_ID", pa.kind);
            cv.put("Balance", pa.latitude);
            cv.put("LimitBalance", pa.longitude);
            db.insert("Accounts", null, cv);
          }
          for (int l = 0; l < o.tariff.comments.size(); l++) {
            ZoneInfo cab = o.tariff.comments.get(l);
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            // ID is always written empty for these rows; loadOrders reads back only Name, IconName
            // and Url.
            cv.put("ID", "");
            cv.put("Name", cab.zoneName);
            cv.put("IconName", cab.zoneCode);
            cv.put("Url", cab.zoneNote);
            db.insert("OrderCalcAddButton", null, cv);
          }
          for (int l = 0; l < o.tariff.extras.size(); l++) {
            LocationData cp = o.tariff.extras.get(l);
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            // ControlPointStatus rows carry the constant ID "0". They are read back by IDDD in _id
            // order, which is insertion order.
            cv.put("ID", "0");
            cv.put("Status", cp.status);
            cv.put("Lat", cp.latitude);
            cv.put("Long", cp.longitude);
            cv.put("Radius", cp.heading);
            cv.put("ContolExit", cp.index);
            cv.put("is_use", cp.count);
            db.insert("ControlPointStatus", null, cv);
          }
          // Stores a two-level tree in IncludeStatMoveToStat. Each top-level node gets ParentID
          // "0", and each direct child gets its parent's type as ParentID. Deeper descendants are
          // not written, so a tree reloaded by loadOrders has at most two levels.
          for (int n = 0; n < o.tariff.services.size(); n++) {
            TreeNode mv = o.tariff.services.get(n);
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            cv.put("ID", mv.type);
            // ParentID is an INTEGER column, so column affinity stores the text "0" as integer 0.
            // That is what the ParentID=0 filter in loadOrders matches.
            cv.put("ParentID", "0");
            cv.put("StatusID", mv.count);
            cv.put("ToStatusID", mv.index);
            cv.put("ButtonPos", mv.level);
            cv.put("WaitTime", mv.maxLevel);
            cv.put("AlarmMessage", mv.label);
            db.insert("IncludeStatMoveToStat", null, cv);
            for (int k = 0; k < mv.children.size(); k++) {
              TreeNode mv2 = mv.children.get(k);
              cv.clear();
              cv.put("IDDD", "" + o.tariff.clientCode);
              cv.put("ID", mv2.type);
              cv.put("ParentID", mv.type);
              cv.put("StatusID", mv2.count);
              cv.put("ToStatusID", mv2.index);
              cv.put("ButtonPos", mv2.level);
              cv.put("WaitTime", mv2.maxLevel);
              cv.put("AlarmMessage", mv2.label);

              db.insert("IncludeStatMoveToStat", null, cv);
            }
          }
          // Five integer lists share ControlTaxoStatus and are told apart by Type: 1 for stopIds,
          // 2 for zoneIds, 3 for tariffIds, 4 for vehicleIds and 5 for driverIds. For example,
          // stopIds [7, 9] and driverIds [4] give three rows: (Status 7, Type 1), (Status 9, Type
          // 1) and (Status 4, Type 5). loadOrders dispatches on the same numbers, so the pairs
          // must stay in step.
          for (int n = 0; n < o.tariff.stopIds.size(); n++) {
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            cv.put("ID", "0");
            cv.put("Status", o.tariff.stopIds.get(n));
            cv.put("Type", 1);
            db.insert("ControlTaxoStatus", null, cv);
          }
          for (int n = 0; n < o.tariff.zoneIds.size(); n++) {
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            cv.put("ID", "0");
            cv.put("Status", o.tariff.zoneIds.get(n));
            cv.put("Type", 2);
            db.insert("ControlTaxoStatus", null, cv);
          }
          for (int n = 0; n < o.tariff.tariffIds.size(); n++) {
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            cv.put("ID", "0");
            cv.put("Status", o.tariff.tariffIds.get(n));
            cv.put("Type", 3);
            db.insert("ControlTaxoStatus", null, cv);
          }
          for (int n = 0; n < o.tariff.vehicleIds.size(); n++) {
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            cv.put("ID", "0");
            cv.put("Status", o.tariff.vehicleIds.get(n));
            cv.put("Type", 4);
            db.insert("ControlTaxoStatus", null, cv);
          }
          for (int n = 0; n < o.tariff.driverIds.size(); n++) {
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            cv.put("ID", "0");
            cv.put("Status", o.tariff.driverIds.get(n));
            cv.put("Type", 5);
            db.insert("ControlTaxoStatus", null, cv);
          }
          // Each stop is stored with its order value in ord. loadOrders sorts stops by ord, so
          // they come back in ord order rather than list order.
          for (int b = 0; b < o.tariff.stops.size(); b++) {
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            cv.put("ID", o.tariff.stops.get(b).id);
            cv.put("ord", o.tariff.stops.get(b).order);
            cv.put("latitude", o.tariff.stops.get(b).latitude);
            cv.put("longitude", o.tariff.stops.get(b).longitude);
            cv.put("is_control_adr", o.tariff.stops.get(b).isControlAdr);
            cv.put("time_alert", o.tariff.stops.get(b).timeAlert);
            cv.put("radius_control", o.tariff.stops.get(b).radius);
            cv.put("home_id", o.tariff.stops.get(b).homeId);
            cv.put("region", o.tariff.stops.get(b).region);
            cv.put("stop_end", o.tariff.stops.get(b).stopEnd);
            cv.put("admin_region", o.tariff.stops.get(b).adminRegion);
            cv.put("street", o.tariff.stops.get(b).street);
            cv.put("home", o.tariff.stops.get(b).home);
            cv.put("full_adr", o.tariff.stops.get(b).fullAdr);
            cv.put("comment", o.tariff.stops.get(b).comment);

            db.insert("OrderEndAdrs", null, cv);
          }
        }
      }
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка AddOrder " + e.getMessage());
    }
  }

  /**
   * Adds one TaxiListOrg row and one TaxiIPList row per entry in org.points, all keyed by org.to
   * as UUID. Nothing is deleted first, so adding the same organization twice creates duplicates
   * that loadOrganizations returns twice. deleteOrganization removes both copies because it
   * matches by UUID.
   */
  public final void addOrganization(RouteData org) {
    try {
      db = dbHelper.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("Name", org.from);
      // org.count becomes the is_current flag; activateOrganization later overwrites that flag on
      // every row.
      values.put("is_current", org.count);
      values.put("UUID", org.to);
      values.put("Logo", org.comment);
      db.insert("TaxiListOrg", null, values);
      for (int i = 0; i < org.points.size(); i++) {
        values.clear();
        values.put("UUID", org.to);
        // IP takes the point's name and Port its priority. loadOrganizations maps them back the
        // same way, in _id order, which is insertion order.
        values.put("IP", org.points.get(i).name);
        values.put("Port", org.points.get(i).priority);
        db.insert("TaxiIPList", null, values);
      }
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка AddOrganization " + e.getMessage());
    }
  }

  /**
   * Stores a file entry with TimeReg in epoch milliseconds, then writes the new _id back into
   * item.paymentType. item.paymentType is -1 when the insert fails.
   */
  public final void addSendFile(OrderDraft item) {
    long id = -1;
    try {
      db = dbHelper.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("NameDoc", item.from);
      System.currentTimeMillis();
      values.put("TimeReg", System.currentTimeMillis());
      values.put("OrderID", item.price);
      values.put("IDDevice", item.comment);
      values.put("PathFile", item.to);
      values.put("Command", item.status);
      values.put("UUID", item.note);
      id = db.insert("SendFile", null, values);
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка " + e.getMessage());
    }
    // Narrowing the long row id to int keeps the -1 failure value unchanged. deleteSendFile takes
    // this int to remove the row.
    item.paymentType = (int) id;
  }

  /**
   * Replaces the tariff stored under id. The delete and the insert sit in separate try blocks: a
   * failed delete is logged and the insert still runs, while a failed insert is dropped without a
   * log. The re-inserted row gets a new _id, and getTariffs sorts by _id, so it comes back last.
   * For example, tariffs A, B and C added in that order, then A added again, are returned as B, C,
   * A.
   */
  public final void addTariff(String id, String sTariff) {
    try {
      db = dbHelper.getWritableDatabase();
      String sql = "DELETE FROM Tariff WHERE ID=?;";
      db.execSQL(sql, new Object[]{id});
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка удаления AddTariff " + e.getMessage());
    }

    try {
      db = dbHelper.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("ID", id);
      values.put("XML_Tariff", sTariff);
      db.insert("Tariff", null, values);
      db.close();
    } catch (SQLiteException ignored) {}
  }

  /**
   * Removes every Tariff row whose ID equals id; no matching row is not an error.
   */
  public final void deleteTariff(String id) {
    try {
      Log.d("iTaxi_DB", "DELETE Tariff: " + id);
      db = dbHelper.getWritableDatabase();
      String sql = "DELETE FROM Tariff WHERE ID=?;";
      db.execSQL(sql, new Object[]{id});
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка удаления" + e.getMessage());
    }
  }


  /**
   * Deletes every ConfFile row with this UUID, whatever its MTConfigType_ID.
   */
  public final void deleteConfFile(String uuid) {
    try {
      db = dbHelper.getWritableDatabase();
      String sql = "DELETE FROM ConfFile WHERE UUID=?;";
      db.execSQL(sql, new Object[]{uuid});
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка удаления" + e.getMessage());
    }
  }

  /**
   * Removes the organization and its address rows by org.to; no other field of org is used.
   * is_current on the remaining rows is not changed, and the org_uuid preference written by
   * activateOrganization keeps its value.
   */
  public final void deleteOrganization(RouteData org) {
    try {
      db = dbHelper.getWritableDatabase();
      String sql = "DELETE FROM TaxiListOrg WHERE UUID=?;";
      db.execSQL(sql, new Object[]{org.to});
      sql = "DELETE FROM TaxiIPList WHERE UUID=?;";
      db.execSQL(sql, new Object[]{org.to});
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка DeleteOrg " + e.getMessage());
    }
  }

  /**
   * The long id is concatenated into the SQL text. Deleting an _id that does not exist changes
   * nothing.
   */
  public final void deleteOutCome(long id) {
    try {
      db = dbHelper.getWritableDatabase();
      String sql = "DELETE FROM OutCome WHERE _id=" + id + ";";
      db.execSQL(sql);
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка удаления" + e.getMessage());
    }
  }

  /**
   * Takes the int id that addSendFile stored in item.paymentType.
   */
  public final void deleteSendFile(int id) {
    try {
      db = dbHelper.getWritableDatabase();
      String sql = "DELETE FROM SendFile WHERE _id=" + id + " ;";
      db.execSQL(sql);
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка удаления файла " + e.getMessage());
    }
  }

  /**
   * Returns Conf_File of the newest ConfFile row for this config type, where newest means the
   * highest _id. It returns an empty string when no row exists or a read fails. For example, rows
   * with _id 3 and 8 for type 2 give row 8's text.
   */
  public final String getConfig(int type) {
    String conf = "";
    try {
      db = dbHelper.getReadableDatabase();
      // Only the first row of the descending result is read. Older rows of the same type stay in
      // the table but are never returned.
      String sql = "SELECT Conf_File FROM ConfFile WHERE MTConfigType_ID=" + type + " ORDER BY _id DESC ";
      Cursor c = db.rawQuery(sql, new String[0]);

      if (c != null) {
        if (c.moveToFirst()) {
          try {
            conf = c.getString(c.getColumnIndexOrThrow("Conf_File"));
          } catch (SQLiteException e) {
            Log.e("iTaxi_DB", "Ошибка подгрузки конфига " + e.getMessage());
          }
        }
      }
      c.close();
      db.close();
    } catch (SQLiteException e) {
      Log.e("iTaxi_DB", "Ошибка GetConf " + e.toString());
    }

    return conf;
  }

  /**
   * Appends show messages (TypeMsg 2) whose is_show equals the argument, newest first, because
   * ORDER BY 1 DESC sorts on _id. hideShowMessage sets is_show to 0, so a call with 1 leaves
   * hidden messages out. A row whose column read throws SQLiteException is skipped without a log,
   * and the loop continues.
   */
  public final void loadShowMessages(int is_show, ArrayList msgs) {
    try {
      db = dbHelper.getReadableDatabase();
      String sql = "SELECT * FROM TextMsg WHERE TypeMsg=2 AND is_show=" + is_show + " ORDER BY 1 DESC";
      Cursor c = db.rawQuery(sql, new String[0]);
      if (c != null) {
        if (c.moveToFirst()) {
          do {
            try {
              OrderState2 cm = new OrderState2();
              long ID = c.getLong(c.getColumnIndexOrThrow("_id"));
              int status = c.getInt(c.getColumnIndexOrThrow("Status"));
              int soundTime = c.getInt(c.getColumnIndexOrThrow("SoundTime"));
              int ShowTime = c.getInt(c.getColumnIndexOrThrow("ShowTime"));
              String IDMsg = c.getString(c.getColumnIndexOrThrow("IDMsg"));
              String Txt_msg = c.getString(c.getColumnIndexOrThrow("Txt_msg"));
              long TimeReg = c.getLong(c.getColumnIndexOrThrow("TimeReg"));
              int isShow = c.getInt(c.getColumnIndexOrThrow("is_show"));

              // Columns go into OrderState2 fields with other names: Status to kind, SoundTime to
              // priority, ShowTime to count, IDMsg to title, Txt_msg to subtitle and TimeReg to
              // createdAt. loadNews uses the same mapping, adding flags and note.
              cm.kind = status;
              cm.priority = soundTime;
              cm.count = ShowTime;
              cm.title = IDMsg;
              cm.subtitle = Txt_msg;
              cm.createdAt = TimeReg;


              msgs.add(cm);

            } catch (SQLiteException ignored) {}
          } while (c.moveToNext());
        }
      }

      c.close();
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка подгрузки списка " + e.getMessage());
    }
  }

  /**
   * Returns the UUID of every ConfFile row, sorted as text, one entry per row. A UUID stored under
   * several config types therefore appears several times. An empty list means either no rows or a
   * failed query.
   */
  public final ArrayList<String> getConfigUuids() {
    ArrayList<String> uuids = new ArrayList<>();
    try {
      db = dbHelper.getReadableDatabase();
      String sql = "SELECT UUID FROM ConfFile ORDER BY 1 ";
      Cursor c = db.rawQuery(sql, new String[0]);

      if (c != null) {
        if (c.moveToFirst()) {
          do {
            try {
              String uuid = c.getString(c.getColumnIndexOrThrow("UUID"));
              uuids.add(uuid);
            } catch (SQLiteException ignored) {}
          } while (c.moveToNext());
        }
      }

      c.close();
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка подгрузки списка GetUUIDCOnfigs " + e.getMessage());
    }

    return uuids;
  }

  /**
   * Adds one to CountSend for the OutCome row with this _id; a missing row is a no-op. The counter
   * starts at 0 in insertOutCome.
   */
  public final void incSendFlag(long ID) {
    try {
      db = dbHelper.getWritableDatabase();
      String sql = "UPDATE OutCome SET CountSend=CountSend+1 WHERE _id=" + ID + ";";
      db.execSQL(sql);
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Err IncSendFlagID " + e.getMessage());
    }
  }

  /**
   * Returns XML_Tariff of every Tariff row, oldest _id first. The ID column is not returned, so
   * the result does not show which id each string was stored under. Rows that fail to read are
   * skipped.
   */
  public final ArrayList<String> getTariffs() {
    ArrayList<String> tariffs = new ArrayList<>();
    try {
      db = dbHelper.getReadableDatabase();
      String sql = "SELECT XML_Tariff FROM Tariff ORDER BY _id";
      Cursor c = db.rawQuery(sql, new String[0]);

      if (c != null) {
        if (c.moveToFirst()) {
          do {
            try {
              String tarif = c.getString(c.getColumnIndexOrThrow("XML_Tariff"));
              tariffs.add(tarif);
            } catch (SQLiteException ignored) {}
          } while (c.moveToNext());
        }
      }

      c.close();
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка подгрузки тарифов " + e.getMessage());
    }

    return tariffs;
  }

  /**
   * Appends news messages (TypeMsg 1) oldest first, in ascending _id order, unlike
   * loadShowMessages. is_read goes to flags and Title_msg to note. markMessageRead sets is_read
   * and deleteNews removes a row, both matching on IDMsg. A row that fails to read is logged and
   * skipped.
   */
  public final void loadNews(ArrayList<Object> msgs) {
    try {
      db = dbHelper.getReadableDatabase();
      String sql = "SELECT _id,Status,SoundTime,ShowTime,IDMsg,Txt_msg,TimeReg,is_read,Title_msg " +
        "FROM TextMsg WHERE TypeMsg=1 " +
        "ORDER BY 1 ";
      Cursor c = db.rawQuery(sql, new String[0]);

      if (c != null) {
        if (c.moveToFirst()) {
          do {
            try {
              OrderState2 cm = new OrderState2();

              long ID = c.getLong(c.getColumnIndexOrThrow("_id"));
              int status = c.getInt(c.getColumnIndexOrThrow("Status"));
              int soundTime = c.getInt(c.getColumnIndexOrThrow("SoundTime"));
              int ShowTime = c.getInt(c.getColumnIndexOrThrow("ShowTime"));
              String IDMsg = c.getString(c.getColumnIndexOrThrow("IDMsg"));
              String Txt_msg = c.getString(c.getColumnIndexOrThrow("Txt_msg"));
              long TimeReg = c.getLong(c.getColumnIndexOrThrow("TimeReg"));
              int is_read = c.getInt(c.getColumnIndexOrThrow("is_read"));
              String Title_msg = c.getString(c.getColumnIndexOrThrow("Title_msg"));

              cm.kind = status;
              cm.priority = soundTime;
              cm.count = ShowTime;
              cm.title = IDMsg;
              cm.subtitle = Txt_msg;
              cm.createdAt = TimeReg;
              cm.flags = is_read;
              cm.note = Title_msg;

              msgs.add(cm);
            } catch (SQLiteException e) {
              Log.e("iTaxi_DB", "Ошибка подгрузки списка новостей " + e.getMessage());
            }
          } while (c.moveToNext());
        }
      }
      c.close();
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка подгрузки списка " + e.getMessage());
    }
  }

  /**
   * Rebuilds orders from the database and appends to both lists. For each Orders row, sorted by
   * TimePodachi (the stored createdTime), it creates an OrderState and fills tariff from the row.
   * It then queries each child table by IDDD and fills the matching lists. Nothing is cleared
   * first, so calling it on non-empty lists appends duplicates. An SQLiteException in any child
   * query returns at once: orders already appended stay, the current one is dropped, and later
   * rows are not read.
   */
  public final void loadOrders(ArrayList<OrderState> orders, ArrayList<Object> olist) {
    Log.d("iTaxi_DB", "LoadOrders");
    Cursor c4;
    try {
      db = dbHelper.getReadableDatabase();
      String sql = "SELECT * FROM Orders ORDER BY TimePodachi ";
      Cursor c = db.rawQuery(sql, new String[0]);

      if (c != null) { // Проверка на пустоту
        if (c.moveToFirst()) {
          do {
            OrderState o = new OrderState();

            // A new OrderData per row, so the lists of one order never carry into the next.
            o.tariff = new OrderData();
            o.tariff.pendingObjects = new ArrayList<>();
            o.tariff.history = new ArrayList<>();
            o.tariff.completedObjects = new ArrayList<>();

            o.tariff.clientCode = c.getString(c.getColumnIndexOrThrow("IDDD"));
            Log.d("iTaxi_DB", "Start LoadOrder " + o.tariff.clientCode);
            o.tariff.timeCloseText = c.getInt(c.getColumnIndexOrThrow("TimeCloseText"));
            o.tariff.timeOffSound = c.getInt(c.getColumnIndexOrThrow("TimeOffSound"));
            o.tariff.statusCode = c.getInt(c.getColumnIndexOrThrow("Status"));
            // stateId is set from the stored Status, so after a load the order state and the
            // tariff status start out equal.
            o.stateId = o.tariff.statusCode;
            o.tariff.address = c.getString(c.getColumnIndexOrThrow("TypeExtOrder"));
            o.tariff.comment = c.getString(c.getColumnIndexOrThrow("Tarif_ID"));
            o.tariff.startLat = c.getFloat(c.getColumnIndexOrThrow("LatitudeFrom"));
            o.tariff.startLon = c.getFloat(c.getColumnIndexOrThrow("LongitudeFrom"));
            o.tariff.endLat = c.getFloat(c.getColumnIndexOrThrow("LatitudeTo"));
            o.tariff.endLon = c.getFloat(c.getColumnIndexOrThrow("LongitudeTo"));
            o.tariff.createdTime = c.getLong(c.getColumnIndexOrThrow("TimePodachi"));
            o.tariff.lastUpdateTime = c.getLong(c.getColumnIndexOrThrow("InAddressTime"));
            o.tariff.pickupTime = c.getLong(c.getColumnIndexOrThrow("StartOrderTime"));
            o.tariff.distance = c.getInt(c.getColumnIndexOrThrow("DistanceStart"));
            o.tariff.comment = c.getString(c.getColumnIndexOrThrow("Tarif_ID"));
            o.tariff.cityCode = c.getInt(c.getColumnIndexOrThrow("Type_Pay"));
            o.tariff.paymentTypeText = c.getString(c.getColumnIndexOrThrow("Type_Pay_Name"));
            o.tariff.bonus = c.getFloat(c.getColumnIndexOrThrow("MoneyPay"));
            o.tariff.waitCost = c.getFloat(c.getColumnIndexOrThrow("PreCalcMoney"));
            // fare comes from the same PreCalcMoney column as waitCost. The writers store only
            // waitCost there, so a reloaded order has fare equal to waitCost.
            o.tariff.fare = c.getFloat(c.getColumnIndexOrThrow("PreCalcMoney"));
            o.tariff.minFare = c.getFloat(c.getColumnIndexOrThrow("MaxPayLimit"));
            o.tariff.paymentType = c.getInt(c.getColumnIndexOrThrow("NearestTime"));
            o.tariff.price = c.getFloat(c.getColumnIndexOrThrow("DistanceEnd"));
            o.tariff.expireTime = c.getLong(c.getColumnIndexOrThrow("TimeDial"));
            o.tariff.repeatCount = c.getInt(c.getColumnIndexOrThrow("TimeMove"));
            o.tariff.sequence = c.getInt(c.getColumnIndexOrThrow("TimeStop"));
            o.tariff.tipAmount = c.getFloat(c.getColumnIndexOrThrow("MoneyDelta"));
            o.tariff.currencyCode = c.getInt(c.getColumnIndexOrThrow("WhoPayCard"));
            o.tariff.routeType = c.getInt(c.getColumnIndexOrThrow("WaitPayCard"));
            o.tariff.finishTime = c.getInt(c.getColumnIndexOrThrow("LastTimeUpdate"));
            o.tariff.cancelCount = c.getInt(c.getColumnIndexOrThrow("NotActivateTaxo"));

            o.tariff.loyaltyLevel = c.getInt(c.getColumnIndexOrThrow("Is_sign_user"));
            o.tariff.tag = c.getString(c.getColumnIndexOrThrow("Is_sign_user_header"));
            o.tariff.phone = c.getString(c.getColumnIndexOrThrow("name_client"));
            o.tariff.driverNote = c.getString(c.getColumnIndexOrThrow("url"));
            o.tariff.sourceName = c.getString(c.getColumnIndexOrThrow("good_order"));
            o.tariff.destinationName = c.getString(c.getColumnIndexOrThrow("bad_order"));
            o.tariff.zoneId = c.getInt(c.getColumnIndexOrThrow("Auction_enable"));
            o.tariff.routeLength = c.getFloat(c.getColumnIndexOrThrow("Auction_Step"));
            o.tariff.routeDuration = c.getFloat(c.getColumnIndexOrThrow("Auction_MinMoney"));
            o.tariff.maxDistance = c.getFloat(c.getColumnIndexOrThrow("Auction_money"));
            o.tariff.attempts = c.getInt(c.getColumnIndexOrThrow("Chat_enable"));
            o.tariff.paidAmount = c.getDouble(c.getColumnIndexOrThrow("Money_PayID1"));
            o.tariff.balance = c.getDouble(c.getColumnIndexOrThrow("Money_PayID2"));
            o.tariff.tariffId = c.getInt(c.getColumnIndexOrThrow("TypePayID1"));
            o.tariff.zone = c.getInt(c.getColumnIndexOrThrow("TypePayID2"));
            o.tariff.surcharge = c.getFloat(c.getColumnIndexOrThrow("Subvention"));
            o.tariff.assignedDriverId = c.getInt(c.getColumnIndexOrThrow("SubventionColor"));
            o.tariff.discount = c.getFloat(c.getColumnIndexOrThrow("add_money_client"));
            o.tariff.reasonCode = c.getInt(c.getColumnIndexOrThrow("add_money_client_Color"));
            o.tariff.notes = c.getString(c.getColumnIndexOrThrow("TextTrf"));
            o.tariff.extraInfo = c.getString(c.getColumnIndexOrThrow("PhoneClient"));
            o.tariff.rawMessage = c.getString(c.getColumnIndexOrThrow("PhoneDisp"));
            // Only saveOrders writes ClientPayViaMobileAppl; rows written by addOrder leave the
            // column NULL.
            o.tariff.clientPayViaMobileAppl = c.getInt(c.getColumnIndexOrThrow("ClientPayViaMobileAppl"));

            o.tariff.serviceClass = c.getInt(c.getColumnIndexOrThrow("ShowTaxometr"));
            o.tariff.ratingCode = c.getInt(c.getColumnIndexOrThrow("PlanNumFlights"));
            o.tariff.cashFlag = c.getInt(c.getColumnIndexOrThrow("RealNumFlights"));

            // Any stored value other than 1, including NULL, gives isPrepaid false.
            if (c.getInt(c.getColumnIndexOrThrow("is_dial")) == 1)
              o.tariff.isPrepaid = true;
            else
              o.tariff.isPrepaid = false;

            o.tariff.messageHtml = c.getString(c.getColumnIndexOrThrow("HtmlText"));
            o.tariff.text = c.getString(c.getColumnIndexOrThrow("Start"));
            o.tariff.subtitle = c.getString(c.getColumnIndexOrThrow("start_region"));
            o.tariff.startAddress = c.getString(c.getColumnIndexOrThrow("start_admin_region"));

            //Печать чека
            o.tariff.priority = c.getInt(c.getColumnIndexOrThrow("is_check_print"));
            o.tariff.vehicleClass = c.getInt(c.getColumnIndexOrThrow("time_wait_check_print"));

            o.tariff.endAddress = c.getString(c.getColumnIndexOrThrow("Stop"));
            o.tariff.orderComment = c.getString(c.getColumnIndexOrThrow("Comment"));

            o.tariff.clientPhone = c.getString(c.getColumnIndexOrThrow("PatternCheck"));

            // ORDER BY TypeMargin returns pendingObjects sorted by status, not in the order they
            // were saved.
            String sql2 = "SELECT _id,IDDD,TypeMargin,MarginCaption,ID,StartTime,EndTime,StartTimeT,EndTimeT" +
              ",Money,StartMinuteActivate,FlagActivate,MinuteLen,MinuteStart,RunLen,RunStart,ZoneIn_ID,ZoneNotIn_ID" +
              ",InZone,LastTimeEvents,TotalTimeZone,TotalDistZone,UseNotGPS,MarginRound_ID" + " FROM Margin WHERE IDDD=?" + " ORDER BY TypeMargin";
            // String.valueOf turns a NULL IDDD into the text "null". That matches child rows
            // written with "" + clientCode, but not the Margin or TaxiOrder rows, which store
            // the raw value.
            Cursor c2 = db.rawQuery(sql2, new String[]{String.valueOf(c.getString(c.getColumnIndexOrThrow("IDDD")))});

            if (c2 != null) {
              if (c2.moveToFirst()) {
                do {
                  TripInfo mz = new TripInfo();

                  mz.status = c2.getInt(c2.getColumnIndexOrThrow("TypeMargin"));
                  mz.orderNumber = c2.getString(c2.getColumnIndexOrThrow("MarginCaption"));
                  mz.carClass = c2.getInt(c2.getColumnIndexOrThrow("ID"));
                  mz.seats = c2.getInt(c2.getColumnIndexOrThrow("StartTime"));
                  mz.passengers = c2.getInt(c2.getColumnIndexOrThrow("EndTime"));
                  mz.createdTime = c2.getLong(c2.getColumnIndexOrThrow("StartTimeT"));
                  mz.startTime = c2.getLong(c2.getColumnIndexOrThrow("EndTimeT"));
                  mz.fromLatitude = c2.getDouble(c2.getColumnIndexOrThrow("Money"));
                  mz.fromLongitude = c2.getInt(c2.getColumnIndexOrThrow("StartMinuteActivate"));
                  mz.rating = c2.getInt(c2.getColumnIndexOrThrow("FlagActivate"));
                  mz.toLatitude = c2.getDouble(c2.getColumnIndexOrThrow("MinuteLen"));
                  mz.toLongitude = c2.getDouble(c2.getColumnIndexOrThrow("MinuteStart"));
                  mz.distance = c2.getDouble(c2.getColumnIndexOrThrow("RunLen"));
                  mz.fare = c2.getDouble(c2.getColumnIndexOrThrow("RunStart"));
                  mz.paymentKind = c2.getInt(c2.getColumnIndexOrThrow("ZoneIn_ID"));
                  mz.bonus = c2.getInt(c2.getColumnIndexOrThrow("ZoneNotIn_ID"));
                  // InZone and LastTimeEvents are not read back. Every loaded entry gets zone 3
                  // and an endTime equal to the load time, whatever was saved or later written by
                  // updateOrdersFinance.
                  mz.zone = 3;
                  mz.endTime = System.currentTimeMillis();
                  mz.endTime = System.currentTimeMillis();
                  mz.tip = c2.getDouble(c2.getColumnIndexOrThrow("TotalDistZone"));
                  mz.updateTime = c2.getLong(c2.getColumnIndexOrThrow("TotalTimeZone"));
                  mz.priority = c2.getInt(c2.getColumnIndexOrThrow("UseNotGPS"));
                  mz.flags = c2.getInt(c2.getColumnIndexOrThrow("MarginRound_ID"));
                  Log.d("iTaxi_DB", "LOAD DynamicMarginControl.Name:" + mz.orderNumber + " ID:" + mz.carClass);

                  o.tariff.pendingObjects.add(mz);
                } while (c2.moveToNext());
              }
            }
            c2.close();
            // ORDER BY 1 sorts on _id, the first column of SELECT *, so history keeps its
            // insertion order. The same holds for the later child queries that use ORDER BY 1.
            String sql3 = "SELECT *  FROM TaxiOrder WHERE IDDD=?" + " ORDER BY 1";
            c2 = db.rawQuery(sql3, new String[]{String.valueOf(c.getString(c.getColumnIndexOrThrow("IDDD")))});
            // logCursor walks c2 to its end, which is why the loop below starts with moveToFirst.
            logCursor(c2);
            if (c2 != null) {
              if (c2.moveToFirst()) {
                do {
                  TaxiOrder ea = new TaxiOrder();
                  ea.orderId = c2.getInt(c2.getColumnIndexOrThrow("ID"));
                  ea.orderName = c2.getString(c2.getColumnIndexOrThrow("Name"));
                  ea.latitude = c2.getFloat(c2.getColumnIndexOrThrow("Money"));
                  ea.longitude = c2.getFloat(c2.getColumnIndexOrThrow("Percent"));
                  ea.quantity = c2.getInt(c2.getColumnIndexOrThrow("DispActivate"));
                  ea.hours = c2.getInt(c2.getColumnIndexOrThrow("is_enabled"));
                  ea.cost = c2.getInt(c2.getColumnIndexOrThrow("is_TableClientInfo"));
                  ea.address = c2.getString(c2.getColumnIndexOrThrow("TableInfo"));
                  o.tariff.history.add(ea);
                } while (c2.moveToNext());
              }
            }
            c2.close();
            try {
              String sql4 = "SELECT *  FROM Accounts WHERE IDDD=? ORDER BY 1";
              // o.tariff.clientCode was read from the same IDDD column, so this key equals the one
              // the other child queries bind.
              c4 = db.rawQuery(sql4, new String[]{String.valueOf(o.tariff.clientCode)});
              if (c4 != null) {
                if (c4.moveToFirst()) {
                  do {
                    PlaceInfo pa = new PlaceInfo();
                    pa.kind = c4.getInt(c4.getColumnIndexOrThrow("TypePay_ID"));
                    pa.note = c4.getString(c4.getColumnIndexOrThrow("Comment"));
                    pa.latitude = c4.getDouble(c4.getColumnIndexOrThrow("Balance"));
                    pa.longitude = c4.getDouble(c4.getColumnIndexOrThrow("LimitBalance"));
                    pa.label = c4.getString(c4.getColumnIndexOrThrow("ID"));

                    o.tariff.completedObjects.add(pa);
                  } while (c4.moveToNext());
                }
              }
            } catch (SQLiteException e2) {
              Log.d("iTaxi_DB", "Ошибка LoadOrders SQL " + e2.getMessage());
              return;
            }
            c4.close();
            try {
              String sql4 = "SELECT *  FROM ControlPointStatus WHERE IDDD=? ORDER BY 1";
              c4 = db.rawQuery(sql4, new String[]{String.valueOf(c.getString(c.getColumnIndexOrThrow("IDDD")))});
              if (c4 != null) {
                if (c4.moveToFirst()) {
                  do {
                    LocationData cp = new LocationData();

                    cp.status = c4.getInt(c4.getColumnIndexOrThrow("Status"));
                    cp.latitude = c4.getFloat(c4.getColumnIndexOrThrow("Lat"));
                    cp.longitude = c4.getFloat(c4.getColumnIndexOrThrow("Long"));
                    cp.heading = c4.getFloat(c4.getColumnIndexOrThrow("Radius"));
                    cp.index = c4.getInt(c4.getColumnIndexOrThrow("ContolExit"));
                    cp.count = c4.getInt(c4.getColumnIndexOrThrow("is_use"));

                    o.tariff.extras.add(cp);
                  } while (c4.moveToNext());
                }
              }
            } catch (SQLiteException e2) {
              Log.d("iTaxi_DB", "Ошибка LoadOrders SQL " + e2.getMessage());
              return;
            }
            c4.close();

            try {
              // Reads the top-level transitions (ParentID 0) for this order. For each one, a
              // second query fetches rows whose ParentID equals its type. A top-level node whose
              // type is 0 also matches ParentID=0 in that second query, so it gets every top-level
              // row, itself included, as children.
              String sql4 = "SELECT *  FROM IncludeStatMoveToStat WHERE ParentID=0 AND IDDD=? ORDER BY 1";
              c4 = db.rawQuery(sql4, new String[]{String.valueOf(c.getString(c.getColumnIndexOrThrow("IDDD")))});
              if (c4 != null) {
                if (c4.moveToFirst()) {
                  do {
                    TreeNode st = new TreeNode();

                    st.type = c4.getInt(c4.getColumnIndexOrThrow("ID"));
                    st.count = c4.getInt(c4.getColumnIndexOrThrow("StatusID"));
                    st.index = c4.getInt(c4.getColumnIndexOrThrow("ToStatusID"));
                    st.level = c4.getInt(c4.getColumnIndexOrThrow("ButtonPos"));
                    st.maxLevel = c4.getInt(c4.getColumnIndexOrThrow("WaitTime"));
                    st.label = c4.getString(c4.getColumnIndexOrThrow("AlarmMessage"));
                    // вложенные переходы этого статуса
                    String sql5 = "SELECT * FROM IncludeStatMoveToStat WHERE ParentID=" + st.type + " AND IDDD=? ORDER BY 1";
                    Cursor c5 = db.rawQuery(sql5, new String[]{String.valueOf(c.getString(c.getColumnIndexOrThrow("IDDD")))});

                    if (c5 != null) {
                      if (c5.moveToFirst()) {
                        do {
                          TreeNode st2 = new TreeNode();

                          st2.type = c5.getInt(c5.getColumnIndexOrThrow("ID"));
                          st2.count = c5.getInt(c5.getColumnIndexOrThrow("StatusID"));
                          st2.index = c5.getInt(c5.getColumnIndexOrThrow("ToStatusID"));
                          st2.level = c5.getInt(c5.getColumnIndexOrThrow("ButtonPos"));
                          st2.maxLevel = c5.getInt(c5.getColumnIndexOrThrow("WaitTime"));
                          st2.label = c5.getString(c5.getColumnIndexOrThrow("AlarmMessage"));

                          st.children.add(st2);
                        } while (c5.moveToNext());
                      }
                    }
                    c5.close();
                    o.tariff.services.add(st);
                  } while (c4.moveToNext());
                }
              }
            } catch (SQLiteException e2) {
              Log.d("iTaxi_DB", "Ошибка LoadOrders SQL " + e2.getMessage());
              return;
            }
            c4.close();
            try {
              String sql6 = "SELECT *  FROM OrderCalcAddButton WHERE IDDD=? ORDER BY 1";
              Cursor c6 = db.rawQuery(sql6, new String[]{String.valueOf(c.getString(c.getColumnIndexOrThrow("IDDD")))});
              if (c6 != null) {
                if (c6.moveToFirst()) {
                  do {
                    ZoneInfo cab = new ZoneInfo();

                    cab.zoneName = c6.getString(c6.getColumnIndexOrThrow("Name"));
                    cab.zoneCode = c6.getString(c6.getColumnIndexOrThrow("IconName"));
                    cab.zoneNote = c6.getString(c6.getColumnIndexOrThrow("Url"));
                    o.tariff.comments.add(cab);
                  } while (c6.moveToNext());
                }
              }
              c6.close();
            } catch (SQLiteException e2) {
              Log.d("iTaxi_DB", "Ошибка LoadOrders SQL " + e2.getMessage());
              return;
            }
            try {
              String sql5 = "SELECT *  FROM ControlTaxoStatus WHERE IDDD=? ORDER BY 1";
              Cursor c5 = db.rawQuery(sql5, new String[]{String.valueOf(c.getString(c.getColumnIndexOrThrow("IDDD")))});
              if (c5 != null) {
                if (c5.moveToFirst()) {
                  do {
                    // Each row goes to exactly one of the five lists according to its Type. A Type
                    // outside 1 to 5 is read but not kept.
                    if (c5.getInt(c5.getColumnIndexOrThrow("Type")) == 1)
                      o.tariff.stopIds.add(c5.getInt(c5.getColumnIndexOrThrow("Status")));
                    if (c5.getInt(c5.getColumnIndexOrThrow("Type")) == 2)
                      o.tariff.zoneIds.add(c5.getInt(c5.getColumnIndexOrThrow("Status")));
                    if (c5.getInt(c5.getColumnIndexOrThrow("Type")) == 3)
                      o.tariff.tariffIds.add(c5.getInt(c5.getColumnIndexOrThrow("Status")));
                    if (c5.getInt(c5.getColumnIndexOrThrow("Type")) == 4)
                      o.tariff.vehicleIds.add(c5.getInt(c5.getColumnIndexOrThrow("Status")));
                    if (c5.getInt(c5.getColumnIndexOrThrow("Type")) == 5)
                      o.tariff.driverIds.add(c5.getInt(c5.getColumnIndexOrThrow("Status")));

                  } while (c5.moveToNext());
                }
              }
              c5.close();
            } catch (SQLiteException e2) {
              Log.d("iTaxi_DB", "Ошибка LoadOrders SQL " + e2.getMessage());
              return;
            }
            Cursor c8;
            try {
              // ORDER BY ord returns stops sorted by ord value. Rows with equal ord have no
              // guaranteed relative order.
              String sql7 = "SELECT *  FROM OrderEndAdrs WHERE IDDD=? ORDER BY ord";
              c8 = db.rawQuery(sql7, new String[]{String.valueOf(c.getString(c.getColumnIndexOrThrow("IDDD")))});
              if (c8 != null) {
                if (c8.moveToFirst()) {
                  do {
                    OrderStop adr = new OrderStop();

                    adr.id = c8.getInt(c8.getColumnIndexOrThrow("ID"));
                    adr.order = c8.getInt(c8.getColumnIndexOrThrow("ord"));
                    adr.id = c8.getInt(c8.getColumnIndexOrThrow("ID"));
                    adr.isControlAdr = c8.getInt(c8.getColumnIndexOrThrow("is_control_adr"));
                    adr.stopEnd = c8.getInt(c8.getColumnIndexOrThrow("stop_end"));
                    adr.timeAlert = c8.getInt(c8.getColumnIndexOrThrow("time_alert"));
                    adr.homeId = c8.getInt(c8.getColumnIndexOrThrow("home_id"));
                    adr.latitude = c8.getFloat(c8.getColumnIndexOrThrow("latitude"));
                    adr.longitude = c8.getFloat(c8.getColumnIndexOrThrow("longitude"));
                    adr.radius = c8.getFloat(c8.getColumnIndexOrThrow("radius_control"));
                    adr.region = c8.getString(c8.getColumnIndexOrThrow("region"));
                    adr.adminRegion = c8.getString(c8.getColumnIndexOrThrow("admin_region"));
                    adr.street = c8.getString(c8.getColumnIndexOrThrow("street"));
                    adr.home = c8.getString(c8.getColumnIndexOrThrow("home"));
                    adr.fullAdr = c8.getString(c8.getColumnIndexOrThrow("full_adr"));
                    adr.comment = c8.getString(c8.getColumnIndexOrThrow("comment"));

                    o.tariff.stops.add(adr);
                  } while (c8.moveToNext());
                }
              }
            } catch (SQLiteException e2) {
              Log.d("iTaxi_DB", "Ошибка LoadOrders SQL " + e2.getMessage());
              return;
            }

            c8.close();
            // Every loaded order gets one OrderRecord with source 1 and status 1. Orders and events
            // are appended in the same step, so both lists grow by the same count.
            OrderRecord oe = new OrderRecord();
            oe.address = o.tariff.clientCode;
            oe.status = 1;
            oe.distance = 1;
            oe.createdTime = System.currentTimeMillis();
            oe.updatedTime = System.currentTimeMillis();
            orders.add(o);
            olist.add(oe);
            Log.d("iTaxi_DB", "End LoadOrder " + o.tariff.clientCode);
          } while (c.moveToNext());
        }
      }
      c.close();
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка LoadOrders SQL " + e.getMessage());
      return;
    }

    Log.d("iTaxi_DB", "LoadOrders DONE");
  }

  /**
   * Appends every organization, sorted by Name, each with its TaxiIPList rows as points. Nothing
   * is cleared first. The inner query uses the UUID read from the row, and String.valueOf turns a
   * NULL UUID into the text "null".
   */
  public final void loadOrganizations(ArrayList<RouteData> orgs) {
    Log.d("iTaxi_DB", "LoadOrganizations");
    try {
      db = dbHelper.getReadableDatabase();
      db.setLockingEnabled(false);
      String sql = "SELECT * FROM TaxiListOrg ORDER BY Name ";
      Cursor c = db.rawQuery(sql, new String[0]);
      if (c != null) {
        if (c.moveToFirst()) {
          do {
            RouteData o = new RouteData();
            o.from = c.getString(c.getColumnIndexOrThrow("Name"));
            o.count = c.getInt(c.getColumnIndexOrThrow("is_current"));
            o.to = c.getString(c.getColumnIndexOrThrow("UUID"));
            o.comment = c.getString(c.getColumnIndexOrThrow("Logo"));

            String sql2 = "SELECT * FROM TaxiIPList WHERE UUID=? ORDER BY _id";
            Cursor c2 = db.rawQuery(sql2, new String[]{String.valueOf(o.to)});
            if (c2 != null) {
              if (c2.moveToFirst()) {
                do {
                  IpEndpoint ip = new IpEndpoint();
                  ip.name = c2.getString(c2.getColumnIndexOrThrow("IP"));
                  ip.priority = c2.getInt(c2.getColumnIndexOrThrow("Port"));

                  o.points.add(ip);
                } while (c2.moveToNext());
              }
            }

            c2.close();
            orgs.add(o);
          } while (c.moveToNext());
        }
      }
      c.close();
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi1", "Ошибка подгрузки списка организаций" + e.getMessage());
    }
  }

  /**
   * Replaces the whole Chat table with ms: all rows are deleted, then one row per element is
   * inserted in list order. The delete runs before the try block, so an SQLiteException there
   * reaches the caller and nothing is inserted. A failure during inserting is logged and keeps the
   * rows written so far. An empty list just clears the table.
   */
  public final void saveChatMessages(ArrayList ms) {
    db = dbHelper.getWritableDatabase();
    String sql = "DELETE FROM Chat ;";
    db.execSQL(sql);
    try {
      db = dbHelper.getWritableDatabase();
      for (int i = 0; i < ms.size(); i++) {
        StatusRecord cm = (StatusRecord) ms.get(i);
        ContentValues values = new ContentValues();
        values.put("ID", cm.timestamp);
        values.put("Message", cm.text);
        // enabled is stored in Who as the text "true" or "false", not as 0 or 1.
        values.put("Who", cm.enabled ? "true" : "false");
        db.insert("Chat", null, values);
      }
      db.close();
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка SaveChatMsg " + e.getMessage());
    }
  }

  /**
   * Rewrites all stored orders from the list. deleteAllOrders empties the nine order tables, then
   * each OrderState is written with the same row layout as addOrder. An empty list therefore
   * leaves the tables empty. Unlike addOrder, it writes every element without filtering by code,
   * and it also stores ClientPayViaMobileAppl.
   */
  public final void saveOrders(ArrayList<OrderState> orders) {
    Log.d("iTaxi_DB", "SaveOrders");
    try {
      // deleteAllOrders has no handler of its own. If it throws SQLiteException, the handler here
      // catches it and nothing is written, leaving the tables as far as the deletes got.
      deleteAllOrders();
      db = dbHelper.getWritableDatabase();
      for (int i = 0; i < orders.size(); i++) {
        OrderState o = orders.get(i);
        {
          ContentValues cv = new ContentValues();
          cv.put("Type", 0);
          cv.put("StatusVisible", 1);
          cv.put("IDDD", o.tariff.clientCode);
          cv.put("TimeCloseText", 0);
          cv.put("TimeOffSound", 0);
          cv.put("Status", o.tariff.statusCode);
          cv.put("Tarif_ID", o.tariff.comment);
          cv.put("LatitudeFrom", o.tariff.startLat);
          cv.put("LongitudeFrom", o.tariff.startLon);
          cv.put("LatitudeTo", o.tariff.endLat);
          cv.put("LongitudeTo", o.tariff.endLon);
          cv.put("TimePodachi", o.tariff.createdTime);
          cv.put("InAddressTime", o.tariff.lastUpdateTime);
          cv.put("StartOrderTime", o.tariff.pickupTime);
          cv.put("DistanceStart", o.tariff.distance);
          cv.put("Tarif_ID", o.tariff.comment);
          cv.put("Type_Pay", o.tariff.cityCode);
          cv.put("Type_Pay_Name", o.tariff.paymentTypeText);
          cv.put("MoneyPay", o.tariff.bonus);
          cv.put("PreCalcMoney", o.tariff.waitCost);
          cv.put("MaxPayLimit", o.tariff.minFare);
          //Доп параметры
          cv.put("Auction_enable", o.tariff.zoneId);
          cv.put("Auction_Step", o.tariff.routeLength);
          cv.put("Auction_MinMoney", o.tariff.routeDuration);
          cv.put("Auction_money", o.tariff.maxDistance);
          cv.put("Chat_enable", o.tariff.attempts);
          //Дополнительные
          cv.put("Subvention", o.tariff.surcharge);
          cv.put("SubventionColor", o.tariff.assignedDriverId);
          cv.put("add_money_client", o.tariff.discount);
          cv.put("add_money_client_Color", o.tariff.reasonCode);
          cv.put("Money_PayID1", o.tariff.paidAmount);
          cv.put("Money_PayID2", o.tariff.balance);
          cv.put("TypePayID1", o.tariff.tariffId);
          cv.put("TypePayID2", o.tariff.zone);
          //Информация о заказе
          cv.put("name_client", o.tariff.phone);
          cv.put("url", o.tariff.driverNote);
          cv.put("good_order", o.tariff.sourceName);
          cv.put("bad_order", o.tariff.destinationName);
          cv.put("ShowTaxometr", o.tariff.serviceClass);
          cv.put("PlanNumFlights", o.tariff.ratingCode);
          cv.put("RealNumFlights", o.tariff.cashFlag);
          cv.put("Is_sign_user", o.tariff.loyaltyLevel);
          cv.put("Is_sign_user_header", o.tariff.tag);
          cv.put("TextTrf", o.tariff.notes);
          cv.put("PhoneClient", o.tariff.extraInfo);
          cv.put("PhoneDisp", o.tariff.rawMessage);
          //Счетчик
          cv.put("WhoPayCard", o.tariff.currencyCode);
          cv.put("WaitPayCard", o.tariff.routeType);
          cv.put("NearestTime", o.tariff.paymentType);
          cv.put("DistanceEnd", o.tariff.price);
          cv.put("TimeDial", o.tariff.expireTime);
          cv.put("TimeMove", o.tariff.repeatCount);
          cv.put("TimeStop", o.tariff.sequence);
          cv.put("MoneyDelta", o.tariff.tipAmount);
          cv.put("LastTimeUpdate", o.tariff.finishTime);
          cv.put("NotActivateTaxo", o.tariff.cancelCount);
          //Навигация
          cv.put("is_dial", o.tariff.isPrepaid);
          cv.put("HtmlText", o.tariff.messageHtml);
          cv.put("Start", o.tariff.text);
          cv.put("start_region", o.tariff.subtitle);
          cv.put("start_admin_region", o.tariff.startAddress);
          // Печать чека
          cv.put("is_check_print", o.tariff.priority);
          cv.put("time_wait_check_print", o.tariff.vehicleClass);

          cv.put("TypeExtOrder", o.tariff.address);
          cv.put("Stop", o.tariff.endAddress);
          cv.put("Comment", o.tariff.orderComment);
          cv.put("PatternCheck", o.tariff.clientPhone);
          cv.put("ClientPayViaMobileAppl", o.tariff.clientPayViaMobileAppl);

          long oid = db.insert("Orders", null, cv);
          Log.d("iTaxi_DB", "SaveOrder OrderID:" + o.tariff.clientCode + " id:" + oid);
          for (int j = 0; j < o.tariff.pendingObjects.size(); j++) {
            TripInfo mz = (TripInfo) o.tariff.pendingObjects.get(j);
            cv.clear();
            cv.put("IDDD", o.tariff.clientCode);
            cv.put("TypeMargin", mz.status);
            cv.put("MarginCaption", mz.orderNumber);
            cv.put("ID", mz.carClass);
            cv.put("StartTime", mz.seats);
            cv.put("EndTime", mz.passengers);
            cv.put("StartTimeT", mz.createdTime);
            cv.put("EndTimeT", mz.startTime);
            cv.put("Money", mz.fromLatitude);
            cv.put("StartMinuteActivate", mz.fromLongitude);
            cv.put("FlagActivate", mz.rating);
            cv.put("MinuteLen", mz.toLatitude);
            cv.put("MinuteStart", mz.toLongitude);
            cv.put("RunLen", mz.distance);
            cv.put("RunStart", mz.fare);
            cv.put("ZoneIn_ID", mz.paymentKind);
            cv.put("ZoneNotIn_ID", mz.bonus);
            cv.put("InZone", mz.zone);
            cv.put("LastTimeEvents", mz.endTime);
            cv.put("TotalDistZone", mz.tip);
            cv.put("TotalTimeZone", mz.updateTime);
            cv.put("UseNotGPS", mz.priority);
            cv.put("MarginRound_ID", mz.flags);
            db.insert("Margin", null, cv);
          }
          for (int k = 0; k < o.tariff.history.size(); k++) {
            TaxiOrder ea = (TaxiOrder) o.tariff.history.get(k);
            cv.clear();
            cv.put("IDDD", o.tariff.clientCode);
            cv.put("ID", ea.orderId);
            cv.put("Name", ea.orderName);
            cv.put("Money", ea.latitude);
            cv.put("Percent", ea.longitude);
            cv.put("DispActivate", ea.quantity);
            cv.put("is_enabled", ea.hours);
            cv.put("is_TableClientInfo", ea.cost);
            cv.put("TableInfo", ea.address);
            db.insert("TaxiOrder", null, cv);
          }
          for (int l = 0; l < o.tariff.completedObjects.size(); l++) {
            PlaceInfo pa = (PlaceInfo) o.tariff.completedObjects.get(l);
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            cv.put("ID", "" + pa.label);
            cv.put("Comment", pa.note);
            cv.put("TypePay_ID", pa.kind);
            cv.put("Balance", pa.latitude);
            cv.put("LimitBalance", pa.longitude);
            db.insert("Accounts", null, cv);
          }
          for (int l = 0; l < o.tariff.comments.size(); l++) {
            ZoneInfo cab = o.tariff.comments.get(l);
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            cv.put("ID", "");
            cv.put("Name", cab.zoneName);
            cv.put("IconName", cab.zoneCode);
            cv.put("Url", cab.zoneNote);
            db.insert("OrderCalcAddButton", null, cv);
          }
          for (int l = 0; l < o.tariff.extras.size(); l++) {
            LocationData cp = o.tariff.extras.get(l);
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            cv.put("ID", "0");
            cv.put("Status", cp.status);
            cv.put("Lat", cp.latitude);
            cv.put("Long", cp.longitude);
            cv.put("Radius", cp.heading);
            cv.put("ContolExit", cp.index);
            cv.put("is_use", cp.count);
            db.insert("ControlPointStatus", null, cv);
          }
          for (int n = 0; n < o.tariff.services.size(); n++) {
            TreeNode mv = o.tariff.services.get(n);
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            cv.put("ID", mv.type);
            cv.put("ParentID", "0");
            cv.put("StatusID", mv.count);
            cv.put("ToStatusID", mv.index);
            cv.put("ButtonPos", mv.level);
            cv.put("WaitTime", mv.maxLevel);
            cv.put("AlarmMessage", mv.label);
            db.insert("IncludeStatMoveToStat", null, cv);
            for (int k = 0; k < mv.children.size(); k++) {
              TreeNode mv2 = mv.children.get(k);
              cv.clear();
              cv.put("IDDD", "" + o.tariff.clientCode);
              cv.put("ID", mv2.type);
              cv.put("ParentID", mv.type);
              cv.put("StatusID", mv2.count);
              cv.put("ToStatusID", mv2.index);
              cv.put("ButtonPos", mv2.level);
              cv.put("WaitTime", mv2.maxLevel);
              cv.put("AlarmMessage", mv2.label);

              db.insert("IncludeStatMoveToStat", null, cv);
            }
          }
          for (int n = 0; n < o.tariff.stopIds.size(); n++) {
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            cv.put("ID", "0");
            cv.put("Status", o.tariff.stopIds.get(n));
            cv.put("Type", 1);
            db.insert("ControlTaxoStatus", null, cv);
          }
          for (int n = 0; n < o.tariff.zoneIds.size(); n++) {
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            cv.put("ID", "0");
            cv.put("Status", o.tariff.zoneIds.get(n));
            cv.put("Type", 2);
            db.insert("ControlTaxoStatus", null, cv);
          }
          for (int n = 0; n < o.tariff.tariffIds.size(); n++) {
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            cv.put("ID", "0");
            cv.put("Status", o.tariff.tariffIds.get(n));
            cv.put("Type", 3);
            db.insert("ControlTaxoStatus", null, cv);
          }
          for (int n = 0; n < o.tariff.vehicleIds.size(); n++) {
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            cv.put("ID", "0");
            cv.put("Status", o.tariff.vehicleIds.get(n));
            cv.put("Type", 4);
            db.insert("ControlTaxoStatus", null, cv);
          }
          for (int n = 0; n < o.tariff.driverIds.size(); n++) {
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            cv.put("ID", "0");
            cv.put("Status", o.tariff.driverIds.get(n));
            cv.put("Type", 5);
            db.insert("ControlTaxoStatus", null, cv);
          }
          for (int b = 0; b < o.tariff.stops.size(); b++) {
            cv.clear();
            cv.put("IDDD", "" + o.tariff.clientCode);
            cv.put("ID", o.tariff.stops.get(b).id);
            cv.put("ord", o.tariff.stops.get(b).order);
            cv.put("latitude", o.tariff.stops.get(b).latitude);
            cv.put("longitude", o.tariff.stops.get(b).longitude);
            cv.put("is_control_adr", o.tariff.stops.get(b).isControlAdr);
            cv.put("time_alert", o.tariff.stops.get(b).timeAlert);
            cv.put("radius_control", o.tariff.stops.get(b).radius);
            cv.put("home_id", o.tariff.stops.get(b).homeId);
            cv.put("stop_end", o.tariff.stops.get(b).stopEnd);
            cv.put("region", o.tariff.stops.get(b).region);
            cv.put("admin_region", o.tariff.stops.get(b).adminRegion);
            cv.put("street", o.tariff.stops.get(b).street);
            cv.put("home", o.tariff.stops.get(b).home);
            cv.put("full_adr", o.tariff.stops.get(b).fullAdr);
            cv.put("comment", o.tariff.stops.get(b).comment);

            db.insert("OrderEndAdrs", null, cv);
          }
        }
      }
      db.close();
      Log.d("iTaxi_DB", "SaveOrders DONE");
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка SaveOrders " + e.getMessage());
    }
  }

  /**
   * Writes running meter values back without rewriting whole orders. It updates six Orders columns
   * matched by IDDD. For each pendingObjects entry it updates InZone, LastTimeEvents,
   * TotalDistZone and TotalTimeZone on the Margin rows matched by IDDD, ID and ZoneIn_ID. An order
   * or entry with no stored row matches nothing and changes nothing, so it must first have been
   * saved by addOrder or saveOrders.
   */
  public final void updateOrdersFinance(ArrayList<OrderState> orders) {
    Log.d("iTaxi_DB", "UpdateOrdersFinanceInfo");
    try {
      db = dbHelper.getWritableDatabase();
      for (int i = 0; i < orders.size(); i++) {
        OrderState o = orders.get(i);
        {
          // The numbers go into the SQL text through Java string conversion; only clientCode is
          // bound as a parameter. For example, distance 1200, price 350.5 and finishTime 0 produce
          // "DistanceStart=1200, DistanceEnd=350.5, … LastTimeUpdate=0".
          String sql = "UPDATE Orders SET DistanceStart=" + o.tariff.distance + ", DistanceEnd=" + o.tariff.price + ", TimeMove=" + o.tariff.repeatCount +
            ", TimeStop=" + o.tariff.sequence +
            ", MoneyDelta=" + o.tariff.tipAmount +
            ", LastTimeUpdate=" + o.tariff.finishTime + " WHERE IDDD=? ;";
          db.execSQL(sql, new Object[]{o.tariff.clientCode});
          for (int j = 0; j < o.tariff.pendingObjects.size(); j++) {
            TripInfo mz = (TripInfo) o.tariff.pendingObjects.get(j);
            // A Margin row is found by order, carClass (stored in ID) and paymentKind (stored in
            // ZoneIn_ID). If two entries share both values, the later update overwrites the
            // earlier one.
            sql = "UPDATE Margin SET InZone=" + mz.zone + ", LastTimeEvents=" + mz.endTime +
              ", TotalDistZone=" + ("" + mz.tip).replace(",", ".") +
              ", TotalTimeZone=" + ("" + mz.updateTime).replace(",", ".") +
              " WHERE IDDD=? AND ID=" + mz.carClass + " AND ZoneIn_ID=" + mz.paymentKind + " ;";
            db.execSQL(sql, new Object[]{o.tariff.clientCode});
          }
        }
      }

      db.close();
      Log.d("iTaxi_DB", "UpdateOrdersFinanceInfo DONE");
    } catch (SQLiteException e) {
      Log.d("iTaxi_DB", "Ошибка UpdateOrdersFinanceInfo " + e.getMessage());
    }
  }

  /**
   * Sets is_read on news rows (TypeMsg 1) with this IDMsg; show messages with the same IDMsg are
   * not touched. There is no handler, so SQLiteException reaches the caller.
   */
  public final void markMessageRead(String id) {
    db = dbHelper.getWritableDatabase();
    String sql = "UPDATE TextMsg SET is_read=1 WHERE TypeMsg=1 AND IDMsg=?;";
    db.execSQL(sql, new Object[]{id});
    db.close();
  }

  /**
   * Empties the nine tables that make up stored orders. OutCome, TextMsg, ConfFile, Bso, SendFile,
   * Chat, Tariff, TaxiListOrg and TaxiIPList are left alone. The list matches deleteOrder and the
   * tables that addOrder and saveOrders write. A new child table needs adding to all of them, or
   * replaced orders leave stale rows. SQLiteException propagates to the caller.
   */
  public final void deleteAllOrders() {
    Log.d("iTaxi_DB", "DeleteAllOrders");
    db = dbHelper.getWritableDatabase();
    String sql = "DELETE FROM Margin ;";
    db.execSQL(sql);
    sql = "DELETE FROM Orders ;";
    db.execSQL(sql);
    sql = "DELETE FROM TaxiOrder ;";
    db.execSQL(sql);
    sql = "DELETE FROM Accounts ;";
    db.execSQL(sql);
    sql = "DELETE FROM ControlPointStatus ;";
    db.execSQL(sql);
    sql = "DELETE FROM ControlTaxoStatus ;";
    db.execSQL(sql);
    sql = "DELETE FROM IncludeStatMoveToStat ;";
    db.execSQL(sql);
    sql = "DELETE FROM OrderEndAdrs ;";
    db.execSQL(sql);
    sql = "DELETE FROM OrderCalcAddButton ;";
    db.execSQL(sql);
    db.close();
  }

  /**
   * Removes news rows (TypeMsg 1) with this IDMsg; any SQLiteException reaches the caller.
   */
  public final void deleteNews(String IDMsg) {
    db = dbHelper.getWritableDatabase();
    String sql = "DELETE FROM TextMsg WHERE TypeMsg=1 AND IDMsg=?;";
    db.execSQL(sql, new Object[]{IDMsg});
    db.close();
  }

  /**
   * Deletes the order keyed by id from Orders and the same eight child tables that deleteAllOrders
   * clears, one statement per table and without a transaction. SQLiteException propagates:
   * addOrder catches it, and any other caller must.
   */
  public final void deleteOrder(String id) {
    Log.d("iTaxi_DB", "DeleteOrder: " + id);
    db = dbHelper.getWritableDatabase();
    String sql = "DELETE FROM Margin WHERE IDDD=? ;";
    db.execSQL(sql, new Object[]{id});
    sql = "DELETE FROM Orders WHERE IDDD=? ;";
    db.execSQL(sql, new Object[]{id});
    sql = "DELETE FROM TaxiOrder WHERE IDDD=? ;";
    db.execSQL(sql, new Object[]{id});
    sql = "DELETE FROM Accounts WHERE IDDD=? ;";
    db.execSQL(sql, new Object[]{id});
    sql = "DELETE FROM ControlPointStatus WHERE IDDD=? ;";
    db.execSQL(sql, new Object[]{id});
    sql = "DELETE FROM ControlTaxoStatus WHERE IDDD=? ;";
    db.execSQL(sql, new Object[]{id});
    sql = "DELETE FROM IncludeStatMoveToStat WHERE IDDD=? ;";
    db.execSQL(sql, new Object[]{id});
    sql = "DELETE FROM OrderEndAdrs WHERE IDDD=? ;";
    db.execSQL(sql, new Object[]{id});
    sql = "DELETE FROM OrderCalcAddButton WHERE IDDD=? ;";
    db.execSQL(sql, new Object[]{id});
    db.close();
  }

  /**
   * Sets is_show to 0 on show-message rows (TypeMsg 2) with this IDMsg. loadShowMessages(1, …)
   * then stops returning them, and loadShowMessages(0, …) returns them.
   */
  public final void hideShowMessage(String IDMsg) {
    db = dbHelper.getWritableDatabase();
    String sql = "UPDATE TextMsg SET is_show=0 WHERE TypeMsg=2 AND IDMsg=? ;";
    db.execSQL(sql, new Object[]{IDMsg});
    db.close();
  }

  /**
   * Opens the app's database and builds its tables.
   */
  public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
      // Raising the version 66 makes SQLiteOpenHelper call onUpgrade on the next open, and
      // onUpgrade here rebuilds every table except the two organization tables.
      super(context, "iTaxi_DB", null, 66);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
      // The drops run before the creates so the same method can rebuild the schema when onUpgrade
      // calls it; on a new file they find nothing. TaxiListOrg and TaxiIPList are not dropped, so
      // organizations survive a rebuild.
      database.execSQL("DROP TABLE IF EXISTS OutCome");
      database.execSQL("DROP TABLE IF EXISTS TextMsg");
      database.execSQL("DROP TABLE IF EXISTS Bso");
      database.execSQL("DROP TABLE IF EXISTS Orders");
      database.execSQL("DROP TABLE IF EXISTS Margin");
      database.execSQL("DROP TABLE IF EXISTS TaxiOrder");
      database.execSQL("DROP TABLE IF EXISTS Accounts");
      database.execSQL("DROP TABLE IF EXISTS OrderEndAdrs");
      database.execSQL("DROP TABLE IF EXISTS SendFile");
      database.execSQL("DROP TABLE IF EXISTS ConfFile");
      database.execSQL("DROP TABLE IF EXISTS Chat");
      database.execSQL("DROP TABLE IF EXISTS ControlPointStatus");
      database.execSQL("DROP TABLE IF EXISTS ControlTaxoStatus");
      database.execSQL("DROP TABLE IF EXISTS IncludeStatMoveToStat");
      database.execSQL("DROP TABLE IF EXISTS Tariff");
      database.execSQL("DROP TABLE IF EXISTS OrderCalcAddButton");

      // Whether TaxiListOrg exists alone decides if both organization tables are created. If
      // TaxiListOrg exists and TaxiIPList does not, TaxiIPList is not created.
      Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='TaxiListOrg'", null);

      try {
        // getCount is 0 on a new database and 1 once TaxiListOrg exists, in which case the
        // existing organization rows stay.
        if (cursor.getCount() == 0) {
          String sql = "CREATE TABLE TaxiListOrg (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
            ", Name TEXT" + ", is_current INTEGER" + ", UUID TEXT" + ", Logo TEXT" + ");";
          database.execSQL(sql);
          sql = "CREATE TABLE TaxiIPList (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
            ", UUID TEXT" + ", IP TEXT" + ", Port INTEGER" + ");";
          database.execSQL(sql);
        }
      } finally {
        cursor.close();
      }

      // Schema for the outgoing packet queue used by insertOutCome, incSendFlag and deleteOutCome.
      String sql = "CREATE TABLE OutCome (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
        ", TypeCommand INTEGER" + ", Status INTEGER" + ", TimeSendPackets INTEGER" +
        ", NumPacket INTEGER" + ", SizeOutData INTEGER" + ", CallbackInfoSend INTEGER" +
        ", ControlTimeSend INTEGER" + ", MaxWaitTime INTEGER" + ", Is_Last_Send INTEGER" +
        ", OutComeBuffer TEXT" + ", InComeBuffer TEXT" + ", CountSend INTEGER" + ");";
      database.execSQL(sql);

      //Текстовые сообщения
      sql = "CREATE TABLE TextMsg (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
        ", TypeMsg INTEGER" + ", Status INTEGER" + ", TimeReg INTEGER" +
        ", SoundTime INTEGER" + ", ShowTime INTEGER" + ", IDMsg TEXT" +
        ", is_read INTEGER" + ", is_show INTEGER" + ", Txt_msg TEXT" +
        ", Title_msg TEXT" + ");";
      database.execSQL(sql);

      //Конфигурационные файлы
      sql = "CREATE TABLE ConfFile (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
        ", UUID TEXT" + ", MTConfigType_ID INTEGER" + ", Conf_File TEXT" + ");";
      database.execSQL(sql);

      //Номера БСО
      sql = "CREATE TABLE Bso (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
        ", ExtID INTEGER" + ", Num TEXT" + ");";
      database.execSQL(sql);

      //Таблица заказов
      sql = "CREATE TABLE Orders (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
        ", Type INTEGER" + ", StatusVisible INTEGER" + ", IDDD TEXT" +
        ", TimeCloseText INTEGER" + ", TimeOffSound INTEGER" + ", Status INTEGER" +
        ", Tarif INTEGER" + ", Tarif_ID TEXT" + ", LatitudeFrom FLOAT" +
        ", LongitudeFrom FLOAT" + ", Auction_enable INTEGER" + ", Auction_Step FLOAT" +
        ", Auction_MinMoney FLOAT" + ", Auction_money FLOAT" + ", Chat_enable INTEGER" +
        ", Subvention FLOAT" + ", SubventionColor INTEGER" + ", add_money_client FLOAT" +
        ", add_money_client_Color INTEGER" + ", name_client TEXT" + ", url TEXT" +
        ", good_order TEXT" + ", bad_order TEXT" + ", LatitudeTo FLOAT" +
        ", LongitudeTo FLOAT" + ", TimePodachi INTEGER" + ", InAddressTime INTEGER" +
        ", StartOrderTime INTEGER" + ", DistanceStart FLOAT" + ", Tariff INTEGER" +
        ", Type_Pay INTEGER" + ", ShowTaxometr INTEGER" + ", PlanNumFlights INTEGER" +
        ", RealNumFlights INTEGER" + ", Type_Pay_Name TEXT" + ", TypeExtOrder TEXT" +
        ", MoneyPay FLOAT" + ", PreCalcMoney FLOAT" + ", NearestTime INTEGER" +
        ", DistanceEnd FLOAT" + ", TimeDial INTEGER" + ", TimeMove INTEGER" +
        ", TimeStop INTEGER" + ", MoneyDelta FLOAT" + ", MaxPayLimit FLOAT" +
        ", Money_PayID1 FLOAT" + ", Money_PayID2 FLOAT" + ", TypePayID1 INTEGER" +
        ", TypePayID2 INTEGER" + ", WhoPayCard INTEGER" + ", WaitPayCard INTEGER" +
        ", Is_sign_user INTEGER" + ", Is_sign_user_header TEXT" + ", is_check_print INTEGER" +
        ", time_wait_check_print INTEGER" + ", LastTimeUpdate INTEGER" + ", NotActivateTaxo INTEGER" +
        ", is_dial INTEGER" +
        ", PatternCheck TEXT" + ", TextTrf TEXT" + ", PhoneClient TEXT" +
        ", PhoneDisp TEXT" + ", Start TEXT" + ", start_region TEXT" +
        ", start_admin_region TEXT" + ", Stop TEXT" + ", Comment TEXT" +
        ", ClientPayViaMobileAppl INTEGER" + ", HtmlText TEXT" + ");";
      // Every column named in addOrder, saveOrders and loadOrders must exist in this statement.
      // insert returns -1 for a row with an unknown column, and getColumnIndexOrThrow throws
      // IllegalArgumentException, which the SQLiteException handlers do not catch.
      database.execSQL(sql);

      //Таблица маржинальных зон
      sql = "CREATE TABLE Margin (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
        ", IDDD TEXT" + ", TypeMargin INTEGER" + ", MarginCaption TEXT" +
        ", ID TEXT" + ", StartTime INTEGER" + ", EndTime INTEGER" +
        ", StartTimeT INTEGER" + ", EndTimeT INTEGER" + ", Money FLOAT" +
        ", StartMinuteActivate FLOAT" + ", FlagActivate INTEGER" + ", MinuteLen FLOAT" +
        ", MinuteStart FLOAT" + ", RunLen FLOAT" + ", RunStart FLOAT" +
        ", ZoneIn_ID INTEGER" + ", ZoneNotIn_ID INTEGER" + ", InZone INTEGER" +
        ", LastTimeEvents FLOAT" + ", TotalTimeZone FLOAT" + ", TotalDistZone FLOAT" +
        ", UseNotGPS INTEGER" + ", MarginRound_ID INTEGER" + ");";
      database.execSQL(sql);

      //Таблица оснащения таксометра
      sql = "CREATE TABLE TaxiOrder (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
        ", IDDD TEXT" + ", ID TEXT" + ", Name TEXT" +
        ", Money FLOAT" + ", Percent FLOAT" + ", DispActivate INTEGER" +
        ", is_enabled INTEGER" + ", is_TableClientInfo INTEGER" + ", TableInfo TEXT" + ");";
      database.execSQL(sql);

      //Дополнительные адреса для заказов
      sql = "CREATE TABLE OrderEndAdrs (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
        ", IDDD TEXT" + ", ID TEXT" + ", ord INTEGER" +
        ", latitude FLOAT" + ", longitude FLOAT" + ", is_control_adr INTEGER" +
        ", time_alert INTEGER" + ", stop_end INTEGER" + ", radius_control FLOAT" +
        ", home_id INTEGER" + ", region TEXT" + ", admin_region TEXT" +
        ", street TEXT" + ", home TEXT" + ", full_adr TEXT" + ", comment TEXT" + ");";
      database.execSQL(sql);

      //Таблица остатка денег в разных счетах от приходящих заказов
      sql = "CREATE TABLE Accounts (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
        ", IDDD TEXT" + ", ID TEXT" + ", Comment TEXT" +
        ", TypePay_ID INTEGER" + ", Balance FLOAT" + ", LimitBalance FLOAT" + ");";
      database.execSQL(sql);

      //Контрольные точки заказов
      sql = "CREATE TABLE ControlPointStatus(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
        ", IDDD TEXT" + ", ID TEXT" + ", Status INTEGER" +
        ", Lat FLOAT" + ", Long FLOAT" + ", Radius FLOAT" +
        ", ContolExit INTEGER" + ", is_use INTEGER" + ");";
      database.execSQL(sql);

      //Список меток тахо заказов
      sql = "CREATE TABLE ControlTaxoStatus (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
        ", IDDD TEXT" + ", ID TEXT" + ", Status INTEGER" + ", Type INTEGER" + ");";
      database.execSQL(sql);

      //Переходы между статусами заказов
      sql = "CREATE TABLE IncludeStatMoveToStat (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
        ", IDDD TEXT" + ", ID TEXT" + ", ParentID INTEGER" +
        ", StatusID INTEGER" + ", ToStatusID INTEGER" + ", ButtonPos INTEGER" +
        ", WaitTime INTEGER" + ", AlarmMessage TEXT" + ");";
      database.execSQL(sql);

      //Кнопки в заказе
      sql = "CREATE TABLE OrderCalcAddButton (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
        ", IDDD TEXT" + ", ID TEXT" + ", ord INTEGER" +
        ", Name TEXT" + ", IconName TEXT" + ", Url TEXT" + ");";
      database.execSQL(sql);

      //Таблица документов из "отправить файл"
      sql = "CREATE TABLE SendFile (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
        ", NameDoc TEXT" + ", TimeReg INTEGER" + ", OrderID TEXT" +
        ", IDDevice TEXT" + ", PathFile TEXT" + ", UUID TEXT" + ", Command TEXT" + ");";
      database.execSQL(sql);

      //Таблица чата
      sql = "CREATE TABLE Chat (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
        ", ID INTEGER" + ", Message TEXT" + ", Who TEXT" + ");";
      database.execSQL(sql);

      //Таблица тарифов
      sql = "CREATE TABLE Tariff (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
        ", ID TEXT" + ", XML_Tariff TEXT" + ");";
      // ID is not unique in this table; addTariff keeps one row per ID by deleting before
      // inserting.
      database.execSQL(sql);
    }

    /**
     * Both version numbers are ignored: any upgrade rebuilds the schema through onCreate and
     * discards stored orders, messages, configs, tariffs, chat, packets and queued files.
     * Downgrades never reach this method; SQLiteOpenHelper's default onDowngrade throws.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      onCreate(database);
    }
  }
}
