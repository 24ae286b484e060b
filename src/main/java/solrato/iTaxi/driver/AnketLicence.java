package solrato.iTaxi.driver;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.orders.LocaleContext;

import solrato.iTaxi.taxi068.R;

/**
 * Licence screen opened from the licence line of the phone activation and restore screens.
 */
public class AnketLicence extends Activity {

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContext.applyLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anket_licence);
    }
}
