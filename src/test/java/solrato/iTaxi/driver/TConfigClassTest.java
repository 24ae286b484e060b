package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.orders.LocaleContext;
import solrato.iTaxi.taxi068.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TConfigClassTest {
    // The language picked on the settings screen is stored under "lang" and LocaleContext applies it.
    @Test
    public void languageIsStoredAndApplied() {
        TConfigClass settings = Robolectric.buildActivity(TConfigClass.class).setup().get();
        ListPreference lang = (ListPreference) settings.findPreference("lang");
        lang.setValue("bg");
        assertEquals("bg", LocaleContext.applyLocale(settings).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    // The theme list: the light entry gives the screens the light style, the dark entry the dark one.
    @Test
    public void themeEntriesGiveTheirStyles() {
        TConfigClass settings = Robolectric.buildActivity(TConfigClass.class).setup().get();
        ListPreference theme = (ListPreference) settings.findPreference("UseInthernalTheme");
        theme.setValue(theme.getEntryValues()[java.util.Arrays.asList(theme.getEntries()).indexOf(settings.getString(R.string.ThemeWhite))].toString());
        assertEquals(R.style.WhiteTheme, Robolectric.buildActivity(TConfigClass.class).setup().get().getThemeResId());
        theme.setValue(theme.getEntryValues()[java.util.Arrays.asList(theme.getEntries()).indexOf(settings.getString(R.string.ThemeBlack))].toString());
        assertEquals(R.style.BlackTheme, Robolectric.buildActivity(TConfigClass.class).setup().get().getThemeResId());
    }

    // The printer picker: choosing "1" opens DeviceListActivity; its address is stored, a cancelled
    // pick stores nothing.
    @Test
    public void printerPickedThroughDeviceList() {
        TConfigClass settings = Robolectric.buildActivity(TConfigClass.class).setup().get();
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ListPreference printer = (ListPreference) settings.findPreference("UseExtPrinter");
        printer.getOnPreferenceChangeListener().onPreferenceChange(printer, "1");
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());

        shadowOf(settings).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).contains("PrintDeviceAddress"));
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("DeviceAddress", "00:11:22:33:44:55"));
        assertEquals("00:11:22:33:44:55", PreferenceManager.getDefaultSharedPreferences(settings).getString("PrintDeviceAddress", ""));
    }
}
