package solrato.iTaxi.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.orders.EditableText;
import app.orders.MessageRef;
import app.orders.NumberedItem;
import data.OrderData;
import app.orders.OrderRecord;
import app.orders.OrderState;
import app.orders.OrderState2;
import app.orders.TaxiDatabase;

public final class OrderManager {

    public TaxiDatabase Db;
    public Context context;
    public ArrayList<OrderState> orders = new ArrayList<OrderState>();
    public ArrayList<Object> orders2 = new ArrayList<Object>();
    public OrderState curOrder = null;
    // Брони с таймерами (OrderRecord)
    public ArrayList<Object> bindings = new ArrayList<Object>();
    public ArrayList<Object> paytypes = new ArrayList<Object>();
    public ArrayList<Object> addings = new ArrayList<Object>();
    public ArrayList<Object> bsolist;
    public long bsochecksumm = 0;
    public String bsochecksummStr;
    public String driverPhone;
    public ArrayList<Object> bsowaits;
    public ArrayList<Object> worders = new ArrayList<Object>();
    public MessageRef sendwait = null;
    /**
     * This holds a Color value: black for the clock, red for a deadline countdown, green for an
     * order timer.
     */
    public int topindicator;
    /**
     * This is a millisecond timestamp. Ringtones are stopped only after it has passed.
     */
    public long lastRing = 0;

    /**
     * The HTML banner is prepended to a removed order's text.
     */
    public String _brdMessage = "<b><font color=#FF0000 size=4><div align='center'>Данный заказ был снят!</font></b></p>";

    public String firstmessage = "@BodyOrderTXT@";


    /**
     * Returns 0 when no binding is active, 1 for an order binding and 2 for a message binding.
     * curOrder and sendwait are reset first, so they stay null unless a matching entry is found,
     * even when 1 or 2 is returned.
     */
    public final int updateTopVisible() {
        curOrder = null;
        sendwait = null;

        if (lastRing < System.currentTimeMillis())
            stopRingtones();

        // Проверяем бронь
        synchronized (bindings) {
            int lsz = bindings.size();

            // Walk from the end and decrement before removing, so remove(lsz) drops the current
            // entry and the unvisited lower indexes stay valid.
            while (lsz != 0) {
                OrderRecord ors = (OrderRecord) bindings.get(lsz - 1);
                lsz--;
                if (ors.status == 0x01)
                    if (ors.distance == 0) {
                        // updatedTime bounds the ringing. The sound plays until it passes, then
                        // the ringtones are stopped.
                        if (ors.updatedTime < System.currentTimeMillis())
                            stopRingtones();
                        else
                            playIncomeSound();

                        // createdTime works as a deadline. Once it has passed, the binding and its
                        // order are removed, along with the order's tariff and order rows in the
                        // database.
                        if (ors.createdTime < System.currentTimeMillis()) {
                            bindings.remove(lsz);
                            int lsz2 = 0;
                            while (lsz2 < orders.size()) {
                                OrderState ordp = orders.get(lsz2);
                                if (ordp.tariff.clientCode.equals(ors.address)) {
                                    Log.d("iTaxi_TMess", "Delete GetTopVisible 1 Order " + ordp.tariff.clientCode);

                                    OrderData tariff = ordp.tariff;
                                    Db.deleteTariff(tariff.comment);
                                    orders.remove(lsz2);
                                    Db.deleteOrder(ordp.tariff.clientCode);

                                    ((MainActivity) context).sendUpdateListOrdersMessage();
                                    // Only the first order with this client code is removed.
                                    break;
                                }
                                lsz2++;
                            }
                        }
                    }
            }
            // If every binding expired above, the indicator falls back to a black HH:mm:ss clock.
            if (bindings.size() <= 0) {
                topindicator = Color.BLACK;
                driverPhone = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
                return 0;
            }

            // Идём в обратном напрявлении
            lsz = bindings.size();
            // Bindings are scanned from the end, and the first active one returns, so the entry at
            // the highest index decides what is shown.
            while (lsz != 0) {
                OrderRecord ors = (OrderRecord) bindings.get(lsz - 1);
                lsz--;
                int lsz2;
                if ((ors.status == 0x01) && (ors.distance == 0)) {
                    if (ors.updatedTime < System.currentTimeMillis())
                        stopRingtones();
                    else
                        playIncomeSound();

                    // Time can pass between the two scans, so a binding that was still valid in
                    // the first pass may expire here.
                    if (ors.createdTime < System.currentTimeMillis()) {
                        // Опоздавший, ну его...
                        Log.d("iTaxi_TMess", "Clear ord from list GetTopVisible");
                        bindings.remove(lsz);
                        for (lsz2 = 0; lsz2 < orders.size(); lsz2++) {
                            OrderState ordp = orders.get(lsz2);
                            if (ordp.tariff.clientCode.equals(ors.address)) {
                                Log.d("iTaxi_TMess", "Delete GetTopVisible 2 Order " + ordp.tariff.clientCode);
                                OrderData tariff = ordp.tariff;

                                Db.deleteTariff(tariff.comment);
                                orders.remove(lsz2);
                                Db.deleteOrder(ordp.tariff.clientCode);

                                ((MainActivity) context).sendUpdateListOrdersMessage();
                                break;
                            }

                        }
                    } else {
                        topindicator = Color.RED;

                        // This is a red countdown to the deadline. For example, 90000 ms left
                        // shows 90 seconds in formatMillisDuration's format.
                        driverPhone = formatMillisDuration(ors.createdTime - System.currentTimeMillis());
                        lsz2 = 0;
                        while (lsz2 < orders.size()) {
                            OrderState ordp = orders.get(lsz2);
                            if (ordp.tariff.clientCode.equals(ors.address)) {
                                curOrder = ordp;
                                Log.d("iTaxi_TMess", "RETURN ord from list GetTopVisible " + ordp.tariff.clientCode);
                                break;
                            }
                            lsz2++;
                        }

                        return 1;
                    }
                } else if ((ors.status == 0x01) && (ors.distance == 1)) {
                    topindicator = Color.BLACK;


                    driverPhone = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
                    if (lastRing < System.currentTimeMillis())
                        stopRingtones();
                    Log.d("iTaxi_TMess", "ret Order struct GetTopVisible");
                    lsz2 = 0;
                    while (lsz2 < orders.size()) {
                        OrderState ordp = orders.get(lsz2);
                        if (ordp.tariff.clientCode.equals(ors.address)) {
                            curOrder = ordp;
                            Log.d("iTaxi_TMess", "Get 2 list GetTopVisible");
                            // Пока не истёк таймер заказа, показываем обратный отсчёт
                            if (System.currentTimeMillis() < ordp.tariff.timerEnd) {
                                topindicator = Color.GREEN;
                                driverPhone = formatMillisDuration(ordp.tariff.timerEnd - System.currentTimeMillis());
                            }
                            break;
                        }
                        lsz2++;
                    }
                    return 1;
                } else if ((ors.status == 0x01) && (ors.distance == 2)) {
                    if (ors.updatedTime < System.currentTimeMillis())
                        stopRingtones();
                    else
                        playIncomeSound();

                    // Once the deadline passes, the binding is demoted to distance 1. The next
                    // call then shows it as black or green, but this call still returns red with a
                    // negative remaining time.
                    if (ors.createdTime < System.currentTimeMillis()) {
                        ors.distance = 1;
                        stopRingtones();
                    }

                    topindicator = Color.RED;
                    driverPhone = formatMillisDuration(ors.createdTime - System.currentTimeMillis());
                    lsz2 = 0;
                    while (lsz2 < orders.size()) {
                        OrderState ordp = orders.get(lsz2);
                        if (ordp.tariff.clientCode.equals(ors.address)) {
                            curOrder = ordp;

                            Log.d("iTaxi_TMess", "Get 1 list GetTopVisible");
                            break;
                        }
                        lsz2++;
                    }
                    return 1;
                } else if (ors.status == 0x02) {
                    if (ors.distance == 0) {
                        if (ors.updatedTime < System.currentTimeMillis()) {
                            if (lastRing < System.currentTimeMillis())
                                stopRingtones();
                        } else
                            playIncomeSound();

                        // An expired message binding is dropped and its message is hidden in the
                        // database. Scanning continues with the next binding.
                        if (ors.createdTime < System.currentTimeMillis()) {
                            // Опоздавший, ну его...
                            bindings.remove(lsz);
                            lsz2 = 0;
                            while (lsz2 < worders.size()) {
                                MessageRef cm = (MessageRef) worders.get(lsz2);
                                if (cm.message.id.equals(ors.address)) {
                                    Db.hideShowMessage(cm.message.id);
                                    worders.remove(lsz2);
                                    break;
                                }
                                lsz2++;
                            }
                            continue;
                        } else {
                            topindicator = Color.RED;

                            driverPhone = formatMillisDuration(ors.createdTime - System.currentTimeMillis());

                            for (lsz2 = 0; lsz2 < worders.size(); lsz2++) {
                                MessageRef cm = (MessageRef) worders.get(lsz2);
                                if (cm.message.id.equals(ors.address)) {
                                    sendwait = cm;
                                    break;
                                }
                            }
                            return 2;
                        }
                    } else {
                        topindicator = Color.BLACK;
                        driverPhone = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
                        if (lastRing < System.currentTimeMillis())
                            stopRingtones();
                        for (lsz2 = 0; lsz2 < worders.size(); lsz2++) {
                            MessageRef cm = (MessageRef) worders.get(lsz2);
                            if (cm.message.id.equals(ors.address)) {
                                sendwait = cm;
                                break;
                            }
                        }
                        return 2;
                    }
                }
            }
        }
        // This is reached only when no remaining binding has status 1 or 2.
        topindicator = Color.BLACK;
        driverPhone = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());

        return 0;
    }

    /**
     * Event types 5, 6, 7 and 12 remove the order and queue a removal notice. Type 9 marks it
     * prepaid. Types 2, 3, 4 and 11 copy the new state. Other types leave the order untouched and
     * keep searching.
     */
    public final void handleOrderEvent(EditableText cmd) {
        OrderState2 info = null;
        // Статус заказа обновлён: бронь не трогаем
        boolean updated = false;

        int lsz = 0;
        while (lsz < orders.size()) {
            OrderState otmp = orders.get(lsz);
            if (otmp.tariff.clientCode.equals(cmd.orderId)) {
                if ((cmd.eventType == 5) || (cmd.eventType == 6) || (cmd.eventType == 7) || (cmd.eventType == 12)) {

                    info = new OrderState2();
                    info.orderId = cmd.orderId;
                    // The notice lives 60 and alerts at 15, in the units addOrder uses.
                    info.lifetime = 60;
                    info.alertTime = 15;
                    // The placeholder is replaced by the red removal banner, followed by the
                    // order's own HTML.
                    info.body = firstmessage.
                            replace("@BodyOrderTXT@", _brdMessage + otmp.tariff.messageHtml);
                    orders.remove(lsz);
                    break;
                } else if (cmd.eventType == 9) {
                    // Обновили
                    OrderData td = otmp.tariff;
                    td.isPrepaid = true;
                    td.expireTime = System.currentTimeMillis();

                    lastRing = android.support.v4.media.c.d(2);
                    playStatusChangeSound();
                    // An update keeps the binding. Only removals, unknown types or unmatched ids
                    // release it.
                    updated = true;
                    break;
                } else if ((cmd.eventType == 3) || (cmd.eventType == 4) || (cmd.eventType == 2) || (cmd.eventType == 11)) {

                    otmp.stateId = cmd.eventType;
                    otmp.tariff.statusCode = cmd.eventType;

                    playStatusChangeSound();
                    updated = true;
                    break;
                }
            }
            lsz++;
        }
        // Only a status-1 binding for this order id is released, and only the first match.
        if (!updated) {
            // Уберём бронь
            lsz = 0;
            while (lsz < bindings.size()) {
                OrderRecord ordp = (OrderRecord) bindings.get(lsz);
                if ((ordp.status == 0x01) && (ordp.address.equals(cmd.orderId))) {
                    bindings.remove(lsz);
                    break;
                }
                lsz++;
            }

            // info is set only for the removal event types, so the notice is queued after the
            // binding is gone.
            if (info != null)
                addOrder(info);
        }

        notifyChanged();

        ((MainActivity) context).sendUpdateListOrdersMessage();
    }

    // Сброс настроек
    public final void resetSettings() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // The values are stored as the string "0", not as numbers. apply() writes them
        // asynchronously.
        editor.putString("last_archive_orders", "0"); // Очищаем
        editor.apply();
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sp.edit();
        editor.putString("last_finance_operation", "0"); // Очищаем
        editor.apply();

        // When the preference is absent, TypeMsg=2 text messages are deleted by default.
        Boolean paramDelTxtMessage = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("ParamDelTxtMessage", true);
        if (paramDelTxtMessage) {
            Db.db = Db.helper.getWritableDatabase();
            Db.db.execSQL("DELETE FROM TextMsg WHERE TypeMsg=2 ;");
            Db.db.close();
        }
    }

    /**
     * bsolist has no initializer here, so it must be assigned before this is called.
     */
    public final void loadBsoList() {
        // The list is cleared first, so a failed query leaves it empty or only partly filled.
        bsolist.clear();

        try {
            Db.db = Db.helper.getReadableDatabase();
            Db.db.setLockingEnabled(false);
            // ORDER BY 1 sorts by _id, the first selected column.
            Cursor cursor = Db.db.rawQuery("SELECT _id,ExtID,Num FROM Bso ORDER BY 1 ", new String[0]);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        NumberedItem item = new NumberedItem();
                        cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                        item.extId = cursor.getInt(cursor.getColumnIndexOrThrow("ExtID"));
                        item.num = cursor.getString(cursor.getColumnIndexOrThrow("Num"));
                        bsolist.add(item);
                    } catch (SQLiteException e) {
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            Db.db.close();
        } catch (SQLiteException e) {
            android.support.v4.media.c.o(e,
                    android.support.v4.media.c.l("Ошибка LoadBSO "), "iTaxi_DB");
        }

        // The checksum is read from preferences even when loading failed. It defaults to 0.
        bsochecksumm = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("BSOCheckSumm", 0);
    }
}
