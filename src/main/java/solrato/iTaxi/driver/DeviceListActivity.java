package solrato.iTaxi.driver;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import app.orders.LocaleContext;
import solrato.iTaxi.taxi068.R;

// Список сопряжённых Bluetooth-устройств (принтер, фонарь): выбранный адрес уходит вызвавшему
// экрану в "DeviceAddress" с RESULT_OK.
public class DeviceListActivity extends Activity {
    public ArrayList<String> addresses = new ArrayList<>();

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContext.applyLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.DeviceListTitle);
        setResult(RESULT_CANCELED);
        ArrayAdapter<String> names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                names.add(device.getName() + "\n" + device.getAddress());
                addresses.add(device.getAddress());
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(names);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("DeviceAddress", addresses.get(position)));
                finish();
            }
        });
        setContentView(list);
    }
}
