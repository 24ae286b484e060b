package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import app.orders.CheckItemAdapter;
import app.orders.TrackState;
import solrato.iTaxi.taxi068.R;

@RunWith(RobolectricTestRunner.class)
public class CalcFormTest {
    private static final String PRINTER = "00:11:22:33:44:55";

    // The extras TaxoFragment hands the calculator at the end of an order.
    private TCalcForm open() {
        OrderManager om = TaxiTestSupport.orderManager();
        TaxiTestSupport.trip(om);
        TrackState state = om.getTrackState("77");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TCalcForm.class);
        intent.putExtra("ID", "77");
        intent.putExtra("TypeEditMoney", 1);
        intent.putExtra("MaxLimitPay", 1000.0);
        intent.putExtra("TariffPay", state.driverName);
        intent.putExtra("Tariff_ID", state.driverStatus);
        intent.putExtra("DistanceOrder", state.fareAmount);
        intent.putExtra("MarginDetailInfo", state.vehiclePlate);
        intent.putExtra("DetailOrderCostInfo", state.vehicleName);
        intent.putExtra("Money", state.distance);
        intent.putExtra("Tag", 1000);
        return Robolectric.buildActivity(TCalcForm.class, intent).setup().get();
    }

    // The calculator shows the fare, its receipt ends with the total and a QR code, and "pay"
    // returns what TaxoFragment puts in the endorder packet.
    @Test
    public void showsFareReceiptAndEndsOrder() {
        TCalcForm form = open();
        assertEquals("310.0", ((EditText) form.findViewById(R.id.CalcMoney)).getText().toString());
        // in the app's language, Russian unless another is chosen, whatever the phone's
        assertEquals("Оплатить", ((Button) form.findViewById(R.id.CalcPay)).getText().toString());

        RecyclerView list = form.findViewById(R.id.CalcCheckList);
        CheckItemAdapter adapter = (CheckItemAdapter) list.getAdapter();
        int last = adapter.getItemCount() - 1;
        assertTrue(adapter.items.get(last - 1).about.startsWith("310"));
        assertEquals(4, adapter.getItemViewType(last));
        CheckItemAdapter.CheckViewHolder holder = adapter.createViewHolder(list, 4);
        adapter.bindViewHolder(holder, last);
        assertNotNull(adapter.items.get(last).avatar);
        assertNotNull(holder.qrImage.getDrawable());

        form.findViewById(R.id.CalcPay).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Bundle result = shadowOf(form).getResultIntent().getExtras();
        assertTrue(result.getBoolean("Pay"));
        assertEquals("77", result.getString("ID"));
        assertEquals(1000, result.getInt("Tag"));
        assertEquals(310.0, result.getDouble("Money"), 0.0);
        assertEquals(310.0, result.getDouble("MoneyTaxo"), 0.0);
        assertEquals(7.3, result.getDouble("DistanceOrder"), 0.0);
        assertEquals("T1", result.getString("Tariff_ID"));
    }

    // The receipt goes to the paired printer chosen in the settings.
    @Test
    public void printsReceiptOnPairedPrinter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PrintDeviceAddress", PRINTER).commit();
        TCalcForm form = open();

        form.findViewById(R.id.CalcPrint).performClick();

        InputStream printed = ((ShadowBluetoothSocket) org.robolectric.shadow.api.Shadow.extract(form.printerSocket)).getOutputStreamSink();
        byte[] buf = new byte[512];
        StringBuilder text = new StringBuilder();
        while (!text.toString().contains("310")) {
            int n = printed.read(buf);
            text.append(new String(buf, 0, n, StandardCharsets.UTF_8));
        }
        assertTrue(text.toString().contains("Чек Город 7.3 км, сумма 310.0"));
    }

    @Test
    public void printerNotPaired() {
        TCalcForm form = open();
        form.findViewById(R.id.CalcPrint).performClick();
        assertNull(form.printerSocket);
        assertEquals("Принтер не сопряжен", ShadowToast.getTextOfLatestToast());
    }
}
