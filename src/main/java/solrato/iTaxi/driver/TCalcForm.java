package solrato.iTaxi.driver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.UUID;

import app.orders.AppUtils;
import app.orders.CheckItemAdapter;
import app.orders.LocaleContext;
import app.orders.ProfileData;
import app.orders.ReceiptPrintThread;
import solrato.iTaxi.taxi068.R;

/**
 * Калькулятор конца заказа: показывает сумму по тарифу (её можно поправить до MaxLimitPay), чек,
 * подробности расчета, подпись клиента и печать чека. "Оплатить" возвращает TaxoFragment данные
 * для пакета endorder (requestCode 2).
 */
public class TCalcForm extends AppCompatActivity {
    public BluetoothSocket printerSocket = null;
    // Шаблон чека заказа (PatternCheck) с уже подставленными полями, кроме @Money@
    public String patternCheck = "";
    public Bundle extras;
    public EditText moneyEdit;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContext.applyLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calc_form);
        extras = getIntent().getExtras();
        TMainClassApp app = (TMainClassApp) getApplication();
        if (app.dataStore != null) {
            patternCheck = app.dataStore.getTrackState(extras.getString("ID")).routeNote;
        }
        ((TextView) findViewById(R.id.CalcTariff)).setText(extras.getString("TariffPay"));
        moneyEdit = (EditText) findViewById(R.id.CalcMoney);
        moneyEdit.setText(String.valueOf(OrderManager.roundToCents(extras.getDouble("Money"))));

        // Строки чека: расшифровка стоимости, итог и QR-код чека
        ArrayList<ProfileData> rows = new ArrayList<ProfileData>();
        for (String line : extras.getString("DetailOrderCostInfo", "").split("\r")) {
            ProfileData row = new ProfileData();
            row.fullName = "text";
            row.city = line;
            rows.add(row);
        }
        ProfileData total = new ProfileData();
        total.fullName = "text2";
        total.city = getString(R.string.total);
        total.about = AppUtils.formatMoney(getMoney()) + " " + getString(R.string.currency);
        rows.add(total);
        if (!patternCheck.equals("")) {
            ProfileData qr = new ProfileData();
            qr.fullName = "qr_code";
            qr.city = patternCheck.replace("@Money@", AppUtils.formatMoney(getMoney()));
            rows.add(qr);
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.CalcCheckList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new CheckItemAdapter(this, rows));

        findViewById(R.id.CalcDetail).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(TCalcForm.this, TOrderDetailInfo.class);
                intent.putExtra("DetailOrderCostInfo", extras.getString("DetailOrderCostInfo", ""));
                startActivity(intent);
            }
        });
        findViewById(R.id.CalcSign).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(TCalcForm.this, TUserSign.class);
                intent.putExtra("Order_ID", extras.getString("ID"));
                intent.putExtra("TXTMoney", "<b>" + AppUtils.formatMoney(getMoney()) + " " + getString(R.string.currency) + "</b>");
                startActivityForResult(intent, 3);
            }
        });
        findViewById(R.id.CalcPrint).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                printCheck();
            }
        });
        findViewById(R.id.CalcPay).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                endOrder();
            }
        });
    }

    // Сумма к оплате из поля ввода; пустое или неверное поле даёт сумму по тарифу
    public double getMoney() {
        try {
            return Double.parseDouble(moneyEdit.getText().toString().replace(",", "."));
        } catch (Exception e) {
            return extras.getDouble("Money");
        }
    }

    // Печать чека на принтер Bluetooth, адрес которого выбран в настройках (PrintDeviceAddress)
    public void printCheck() {
        String address = PreferenceManager.getDefaultSharedPreferences(this).getString("PrintDeviceAddress", "");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = null;
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (device.getAddress().equals(address)) printer = device;
            }
        }
        if (printer == null) {
            Toast.makeText(this, "Принтер не сопряжен", Toast.LENGTH_SHORT).show();
            return;
        }
        BluetoothSocket socket = null;
        try {
            socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            socket.connect();
            printerSocket = socket;
            new ReceiptPrintThread(this).start();
        } catch (Exception e) {
            Log.e("iTaxi_CalcForm", "BTPrint: " + e.getMessage());
            Toast.makeText(this, "Принтер не отвечает", Toast.LENGTH_SHORT).show();
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    // Конец заказа: данные для пакета endorder уходят в TaxoFragment.onActivityResult
    public void endOrder() {
        double maxLimit = extras.getDouble("MaxLimitPay");
        if (maxLimit > 0 && getMoney() > maxLimit) {
            Toast.makeText(this, "Сумма больше допустимой: " + AppUtils.formatMoney(maxLimit), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent ret = new Intent();
        ret.putExtra("Pay", true);
        ret.putExtra("ID", extras.getString("ID"));
        ret.putExtra("Tag", extras.getInt("Tag"));
        ret.putExtra("DistanceOrder", extras.getDouble("DistanceOrder"));
        ret.putExtra("Money", getMoney());
        ret.putExtra("MoneyTaxo", extras.getDouble("Money"));
        ret.putExtra("Tariff_ID", extras.getString("Tariff_ID"));
        ret.putExtra("PayID1", extras.getInt("TypePayID1"));
        ret.putExtra("PayID2", extras.getInt("TypePayID2"));
        ret.putExtra("Money_PayID1", extras.getDouble("Money_PayID1"));
        ret.putExtra("Money_PayID2", extras.getDouble("Money_PayID2"));
        ret.putExtra("DetailOrderCostInfo", extras.getString("DetailOrderCostInfo"));
        ret.putExtra("MarginDetailInfo", extras.getString("MarginDetailInfo"));
        setResult(RESULT_OK, ret);
        finish();
    }
}
