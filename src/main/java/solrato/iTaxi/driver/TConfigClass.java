/*
 * Builds the whole settings screen in code at start-up. It applies the stored theme, places a
 * toolbar above the list, then adds categories for orders, mini-taxo position, messages, fonts,
 * sounds, theme, map app, screen-on, printer, taxi lantern, language and help. Each keyed
 * preference stores its value under its key. Two checkboxes drive listener classes that disable
 * their dependent fields. Choosing the Bluetooth printer or lantern starts a chain of activities
 * whose results come back to onActivityResult, which saves the picked device address. The locale
 * is applied to the base context before any of this runs.
 */
package solrato.iTaxi.driver;

import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import app.orders.LocaleContext;

import solrato.iTaxi.taxi068.R;

/**
 * Settings activity. The Bluetooth adapter field is assigned only inside the printer and lantern
 * change listeners.
 */
public class TConfigClass extends PreferenceActivity {

    //Поиск блютуз принтеров

    public BluetoothAdapter bluetoothAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate builds the views, so it is read straight
        // from the stored value of the theme list built further down. "1" picks the black style,
        // "2" the white one, and "0" or any other number leaves the default theme.
        int IntTh;
        IntTh = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("UseInthernalTheme", "0"));
        if (IntTh == 1) {
            this.setTheme(R.style.BlackTheme);
        }

        if (IntTh == 2) {
            this.setTheme(R.style.WhiteTheme);
        }
            // super.onCreate comes after setTheme and before the toolbar lookup, which needs the
            // list view that it creates.
            super.onCreate(savedInstanceState);
            PreferenceScreen screen;
            // The list view's third ancestor is taken as the vertical layout framing the list.
            // Inserting the toolbar at index 0 places it above everything in it. This relies on
            // the view tree the preference activity has set up by this point.
            LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            Toolbar bar;
            LayoutInflater li = LayoutInflater.from(this);
            // Inflated with the root as parent so layout params fit it, but without attaching, so
            // the addView below does the single attach.
            bar = (Toolbar) li.inflate(R.layout.settings_toolbar, root, false);
            root.addView(bar, 0); // insert at top
            // The toolbar's navigation icon just closes the screen, like the home item handled in
            // onOptionsItemSelected.
            bar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    finish();
                }
            });

            // The root screen is created through the activity's preference manager, so keyed
            // preferences added under it persist to the default shared preferences read elsewhere
            // in this class.
            screen = getPreferenceManager().createPreferenceScreen(this);
            this.setPreferenceScreen(screen);

            PreferenceCategory ordCategory = new PreferenceCategory(this);
            ordCategory.setKey("categ1");
            ordCategory.setTitle(R.string.Order_1);
            ordCategory.setSummary(R.string.PropOrder);
            screen.addPreference(ordCategory);

        // Everything from here to the end of onCreate sits in one try. An exception stops the
        // building at that point and is logged under the iTaxi_Conf tag, and the screen keeps only
        // the preferences added before it.
        try {
            // These two arrays are reused by every list preference below. Each list reassigns them
            // to fresh arrays, so lists built earlier keep their own.
            CharSequence[] entries = null;
            CharSequence[] entryValues = null;
            CheckBoxPreference chkbOPT = new CheckBoxPreference(this);
            chkbOPT.setKey("ListShowTimeOrder");
            chkbOPT.setSummary(R.string.ListShowTimeOrder);
            // Default values apply only while the key has no stored value, so this checkbox starts
            // checked.
            chkbOPT.setDefaultValue(true);
            ordCategory.addPreference(chkbOPT);
            // МиниТАКСО
            PreferenceCategory miniTaxoCateg = new PreferenceCategory(this);
            miniTaxoCateg.setKey("mini_taxo");
            miniTaxoCateg.setTitle(R.string.MinTaxoCaption);
            screen.addPreference(miniTaxoCateg);
            // Stores one of "0" to "3". Labels and values are matched by index, so picking the
            // third label saves "2".
            ListPreference taxoPos = new ListPreference(this);
            taxoPos.setKey("MiniTaxoPos");
            taxoPos.setSummary(R.string.MinTaxoPos);
            List<String> listStr = new ArrayList<String>();
            listStr.add(this.getResources().getString(R.string.MinTaxoPos0));
            listStr.add(this.getResources().getString(R.string.MinTaxoPos1));
            listStr.add(this.getResources().getString(R.string.MinTaxoPos2));
            listStr.add(this.getResources().getString(R.string.MinTaxoPos3));
            entryValues = new CharSequence[]{"0", "1", "2", "3"};
            // Copies the resource labels into a CharSequence array in the same order as the
            // values.
            entries = new CharSequence[listStr.size()];
            for (int i = 0; i < listStr.size(); i++) {
                entries[i] = listStr.get(i);
            }
            taxoPos.setEntries(entries);
            taxoPos.setEntryValues(entryValues);
            taxoPos.setDefaultValue("0");
            miniTaxoCateg.addPreference(taxoPos);
            // Конфигурация СМС сообщений
            PreferenceCategory TxtMessage = new PreferenceCategory(this);
            TxtMessage.setKey("ConfigTxtMessage");
            TxtMessage.setTitle(R.string.ConfigTxtMessage);
            screen.addPreference(TxtMessage);
            CheckBoxPreference DelTxtMessage = new CheckBoxPreference(this);
            DelTxtMessage.setKey("ParamDelTxtMessage");
            DelTxtMessage.setSummary(R.string.ParamDelTxtMessage);
            DelTxtMessage.setDefaultValue(true);
            TxtMessage.addPreference(DelTxtMessage);
            // Размер шрифтов

            PreferenceCategory PrefCategFonts = new PreferenceCategory(this);
            PrefCategFonts.setKey("ConfigPrefFonts");
            PrefCategFonts.setTitle(R.string.ConfigFonts);
            screen.addPreference(PrefCategFonts);
            // A nested screen opens as its own page from the main list. Its summary is what the
            // main list shows for it.
            PreferenceScreen ScrFonts = this.getPreferenceManager().createPreferenceScreen(this);
            ScrFonts.setKey("screen");
            ScrFonts.setSummary(R.string.ConfigFontsProgram);

            // When checked, the three font size fields below are disabled.
            CheckBoxPreference UseDefFontConf = new CheckBoxPreference(this);
            UseDefFontConf.setKey("UseDefConfigFonts");
            UseDefFontConf.setTitle(R.string.UseDefault);
            UseDefFontConf.setDefaultValue(true);
            ScrFonts.addPreference(UseDefFontConf);

            EditTextPreference prefsEdtPropFonts = new EditTextPreference(this);
            // The default is the string "0" because text preferences store strings. The number
            // input type gives a keypad of plain digits, with no sign or decimal point.
            prefsEdtPropFonts.setDefaultValue("0");
            prefsEdtPropFonts.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            prefsEdtPropFonts.setKey("BaseButtonFontSize");
            prefsEdtPropFonts.setSummary(R.string.BaseButtonFontSize);
            ScrFonts.addPreference(prefsEdtPropFonts);

            EditTextPreference prefsTaxoFont = new EditTextPreference(this);
            prefsTaxoFont.setDefaultValue("0");
            prefsTaxoFont.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            prefsTaxoFont.setKey("ShowTaxoFont");
            prefsTaxoFont.setSummary(R.string.ShowOrderBaseFont);
            ScrFonts.addPreference(prefsTaxoFont);

            EditTextPreference prefOrdersListFont = new EditTextPreference(this);
            prefOrdersListFont.setDefaultValue("0");
            prefOrdersListFont.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            prefOrdersListFont.setKey("ShowOrdersListBaseFont");
            prefOrdersListFont.setSummary(R.string.ShowOrdersListBaseFont);
            prefOrdersListFont.getEditText().setHint("+к шрифту");
            ScrFonts.addPreference(prefOrdersListFont);

            screen.addPreference(ScrFonts);

            // The listener only reacts to later clicks. The if-else below therefore sets the
            // starting state from the checkbox value already loaded when it was added to its page.
            // When checked, which is the default, all three size fields are disabled.
            UseDefFontConf.setOnPreferenceClickListener(new EditPrefsToggleListener(UseDefFontConf, prefsEdtPropFonts, prefsTaxoFont, prefOrdersListFont));

            if (UseDefFontConf.isChecked()) {
                prefsEdtPropFonts.setEnabled(false);
                prefsTaxoFont.setEnabled(false);
                prefOrdersListFont.setEnabled(false);
            } else {
                prefsEdtPropFonts.setEnabled(true);
                prefsTaxoFont.setEnabled(true);
                prefOrdersListFont.setEnabled(true);
            }
            // Настройка звуков
            PreferenceCategory PrefSound = new PreferenceCategory(this);
            PrefSound.setKey("ConfigPrefSound");
            PrefSound.setTitle(R.string.ConfigPrefSound);
            screen.addPreference(PrefSound);

            PreferenceScreen ScrSounds = this.getPreferenceManager().createPreferenceScreen(this);
            ScrSounds.setKey("screenConfigPrefSound");
            ScrSounds.setSummary(R.string.ConfigPrefSound);

            CheckBoxPreference UseDfConfSound = new CheckBoxPreference(this);
            // When checked, the three ringtone choices below are disabled.
            UseDfConfSound.setKey("UseDefConfigSound");
            UseDfConfSound.setTitle(R.string.UseDefault);
            UseDfConfSound.setDefaultValue(true);
            UseDfConfSound.setChecked(true);
            ScrSounds.addPreference(UseDfConfSound);

            RingtonePreference NewOrderRng = new RingtonePreference(this);
            NewOrderRng.setKey("NewOrderList");
            // The ringtone chooser offers a silent pick. Each of the three ringtone keys starts
            // with the same default string until a sound is chosen.
            NewOrderRng.setShowSilent(true);
            NewOrderRng.setDefaultValue("Silent");
            NewOrderRng.setTitle(R.string.NewOrderList);
            ScrSounds.addPreference(NewOrderRng);

            RingtonePreference NewInComeOrder = new RingtonePreference(this);
            NewInComeOrder.setKey("InComeNewOrder");
            NewInComeOrder.setShowSilent(true);
            NewInComeOrder.setDefaultValue("Silent");
            NewInComeOrder.setTitle(R.string.InComeNewOrder);
            ScrSounds.addPreference(NewInComeOrder);

            RingtonePreference ChangeStatusOrder = new RingtonePreference(this);
            ChangeStatusOrder.setKey("OnChangeStatusOrder");
            ChangeStatusOrder.setShowSilent(true);
            ChangeStatusOrder.setDefaultValue("Silent");
            ChangeStatusOrder.setTitle(R.string.OnChangeStatusOrder);
            ScrSounds.addPreference(ChangeStatusOrder);

            // The chat sound checkbox sits on the same page but is not in the toggle group, so it
            // stays enabled either way.
            CheckBoxPreference PlayChatSound = new CheckBoxPreference(this);
            PlayChatSound.setKey("PlayChatSound");
            PlayChatSound.setTitle(R.string.PlayChatSound);
            PlayChatSound.setDefaultValue(true);
            PlayChatSound.setChecked(true);
            ScrSounds.addPreference(PlayChatSound);

            screen.addPreference(ScrSounds);

            // As with fonts, the listener covers later clicks, and the block below sets the
            // starting state from the stored checkbox value.
            UseDfConfSound.setOnPreferenceClickListener(new RingtonePrefsToggleListener(UseDfConfSound, NewOrderRng, NewInComeOrder, ChangeStatusOrder));

            if (UseDfConfSound.isChecked()) {
                NewOrderRng.setEnabled(false);
                NewInComeOrder.setEnabled(false);
                ChangeStatusOrder.setEnabled(false);
            } else {
                NewOrderRng.setEnabled(true);
                NewInComeOrder.setEnabled(true);
                ChangeStatusOrder.setEnabled(true);
            }

            // Added to the sound category itself rather than to the sounds page, so it is listed
            // under the sound heading. The sounds page was added to the root screen.
            CheckBoxPreference SilentRefresh = new CheckBoxPreference(this);
            SilentRefresh.setKey("SilentRefresh");
            SilentRefresh.setSummary(R.string.SilentRefresh);
            SilentRefresh.setDefaultValue(true);
            PrefSound.addPreference(SilentRefresh);


            // Настройка интерфейса
            PreferenceCategory ThemesCategory = new PreferenceCategory(this);
            ThemesCategory.setKey("categ2");
            ThemesCategory.setTitle(R.string.Themes);
            screen.addPreference(ThemesCategory);
            // Shares its key with the value parsed at the top of onCreate. A new choice only shows
            // the next time this activity is created, since the theme is set only there.
            ListPreference UseInthernalTheme = new ListPreference(this);
            UseInthernalTheme.setKey("UseInthernalTheme");
            UseInthernalTheme.setSummary(R.string.InthernalTheme);
            List<String> listalter = new ArrayList<String>();
            listalter.add(this.getResources().getString(R.string.ThemeDefaulth));
            listalter.add(this.getResources().getString(R.string.ThemeBlack));
            listalter.add(this.getResources().getString(R.string.ThemeWhite));
            entryValues = new CharSequence[]{"0", "1", "2"};
            entries = new CharSequence[listalter.size()];
            for (int i = 0; i < listalter.size(); i++) {
                entries[i] = listalter.get(i);
            }
            UseInthernalTheme.setEntries(entries);
            UseInthernalTheme.setEntryValues(entryValues);
            UseInthernalTheme.setDefaultValue("0");
            ThemesCategory.addPreference(UseInthernalTheme);
            // --- Используемая картографическая программа
            PreferenceCategory MapCategory = new PreferenceCategory(this);
            MapCategory.setKey("categ3");
            MapCategory.setTitle(R.string.Cartography);
            screen.addPreference(MapCategory);
            ListPreference UseExtMap = new ListPreference(this);
            UseExtMap.setKey("UseExtMap");
            UseExtMap.setSummary(R.string.UseMap);
            List<String> listMap = new ArrayList<String>();
            listMap.add(this.getResources().getString(R.string.OpenAnyMap));
            listMap.add(this.getResources().getString(R.string.Shturmann));
            listMap.add(this.getResources().getString(R.string.Progorod));
            listMap.add(this.getResources().getString(R.string.YandexNavigator));
            listMap.add(this.getResources().getString(R.string.YandexMap));
            listMap.add(this.getResources().getString(R.string.CityGuideMapTaxi));
            listMap.add(this.getResources().getString(R.string.CityGuideMap));
            listMap.add(this.getResources().getString(R.string.GeoNet));
            listMap.add(this.getResources().getString(R.string.bGeo));
            listMap.add(this.getResources().getString(R.string.Sygic));
            listMap.add(this.getResources().getString(R.string.Navitel));
            // Eleven labels are matched to values "0" to "10" by index. The default "8" selects
            // the ninth label in the list.
            entryValues = new CharSequence[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
            entries = new CharSequence[listMap.size()];
            for (int i = 0; i < listMap.size(); i++) {
                entries[i] = listMap.get(i);
            }
            UseExtMap.setEntries(entries);
            UseExtMap.setEntryValues(entryValues);
            UseExtMap.setDefaultValue("8");
            MapCategory.addPreference(UseExtMap);
            // --- Энергосбережение
            PreferenceCategory EnergyCateg = new PreferenceCategory(this);
            EnergyCateg.setKey("categ6");
            EnergyCateg.setTitle(R.string.EnergySaving);
            EnergyCateg.setEnabled(true);
            screen.addPreference(EnergyCateg);
            // Не отключать экран
            final CheckBoxPreference IsgreenOn = new CheckBoxPreference(this);
            IsgreenOn.setKey("IsScreenOn");
            IsgreenOn.setSummary(R.string.Screenon);
            IsgreenOn.setDefaultValue(true);
            EnergyCateg.addPreference(IsgreenOn);

            // Настройка принтера
            PreferenceCategory PrintCategory = new PreferenceCategory(this);
            PrintCategory.setKey("categ7");
            PrintCategory.setTitle(R.string.UsePrint);
            screen.addPreference(PrintCategory);
            // Holds "0" or "1". Only choosing "1" starts the Bluetooth device setup in the change
            // listener below.
            ListPreference UseExtPrinter = new ListPreference(this);
            UseExtPrinter.setKey("UseExtPrinter");
            UseExtPrinter.setSummary(R.string.PrintSelect);
            List<String> listPrint = new ArrayList<String>();
            listPrint.add(this.getResources().getString(R.string.Print0));
            listPrint.add(this.getResources().getString(R.string.Print1));
            entryValues = new CharSequence[]{"0", "1"};
            entries = new CharSequence[listPrint.size()];
            for (int i = 0; i < listPrint.size(); i++) {
                entries[i] = listPrint.get(i);
            }
            UseExtPrinter.setDefaultValue("0");
            UseExtPrinter.setEntries(entries);
            UseExtPrinter.setEntryValues(entryValues);
            PrintCategory.addPreference(UseExtPrinter);

            // On choosing "1" there are three outcomes. With no adapter, a toast reports it. With
            // Bluetooth off, the system enable request starts under code 2, and its OK result in
            // onActivityResult goes on to the device list. With Bluetooth on, the device list
            // starts directly under code 1, and its result saves the printer address.
            UseExtPrinter.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public final boolean onPreferenceChange(Preference arg0, Object Newvalue) {

                    if (Newvalue.equals("1")) {

                        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                        if (bluetoothAdapter == null) {
                            Toast.makeText(TConfigClass.this, "BlueTooth модуль не обнаружен", Toast.LENGTH_LONG).show();
                        } else {

                            if (!bluetoothAdapter.isEnabled()) {
                                Intent bluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                TConfigClass.this.startActivityForResult(bluetoothIntent, 2);
                            } else {
                                Intent serverIntent = new Intent(TConfigClass.this, DeviceListActivity.class);
                                TConfigClass.this.startActivityForResult(serverIntent, 1);
                            }
                        }
                    }
                    // Returning true saves the new choice whatever happens with Bluetooth, even if
                    // no device is ever picked.
                    return true;
                }
            });
            // -------- Выбор фонаря ТАКСО
            PreferenceCategory LanternTaxo = new PreferenceCategory(this);
            LanternTaxo.setKey("categ8");
            LanternTaxo.setTitle(R.string.UseLanterForTaxi);
            screen.addPreference(LanternTaxo);
            ListPreference UseLanterForTaxi = new ListPreference(this);
            UseLanterForTaxi.setKey("UseLanterForTaxi");
            UseLanterForTaxi.setSummary(R.string.LanterForTaxi);
            List<String> listLanter = new ArrayList<String>();
            listLanter.add(this.getResources().getString(R.string.Lanter0));
            listLanter.add(this.getResources().getString(R.string.Lanter1));

            entryValues = new CharSequence[]{"0", "1"};
            entries = new CharSequence[listLanter.size()];
            for (int i = 0; i < listLanter.size(); i++) {
                entries[i] = listLanter.get(i);
            }
            UseLanterForTaxi.setEntries(entries);
            UseLanterForTaxi.setEntryValues(entryValues);
            UseLanterForTaxi.setDefaultValue("0");
            LanternTaxo.addPreference(UseLanterForTaxi);

            // Same flow as the printer, using code 4 for the enable request and 3 for the device
            // list, with the picked address stored under the lantern key. These codes must stay
            // distinct from the printer's, since onActivityResult tells the two flows apart only
            // by request code.
            UseLanterForTaxi.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public final boolean onPreferenceChange(Preference arg0, Object Newvalue) {

                    if (Newvalue.equals("1")) {

                        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (bluetoothAdapter == null) {
                            Toast.makeText(TConfigClass.this, "BlueTooth модуль не обнаружен", Toast.LENGTH_LONG).show();
                        } else {

                            if (!bluetoothAdapter.isEnabled()) {
                                Intent bluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                TConfigClass.this.startActivityForResult(bluetoothIntent, 4);
                            } else {
                                Intent serverIntent = new Intent(TConfigClass.this, DeviceListActivity.class);
                                TConfigClass.this.startActivityForResult(serverIntent, 3);
                            }
                        }
                    }
                    return true;
                }
            });
            // --------- Выбор языка приложения
            PreferenceCategory LanguageCateg = new PreferenceCategory(this);
            LanguageCateg.setKey("categ5");
            LanguageCateg.setTitle(R.string.LangTitle);
            screen.addPreference(LanguageCateg);

            ListPreference localeList = new ListPreference(this);
            localeList.setKey("lang");
            localeList.setSummary(R.string.LangDialogTitle);
            // Display names and stored codes are matched by index, so choosing the third name
            // stores "ru". Both arrays must keep the same length and order.
            String[] LangList = {"Default", "English", "Russian", "Bulgarian", "Azerbaijani"};
            String[] LangListIndex = {"default", "en", "ru", "bg", "az"};
            localeList.setDefaultValue("default");
            localeList.setEntries(LangList);
            localeList.setEntryValues(LangListIndex);
            LanguageCateg.addPreference(localeList);
            // ----------- Помощь
            PreferenceCategory HelpCateg = new PreferenceCategory(this);
            HelpCateg.setKey("categ9");
            HelpCateg.setTitle(R.string.Help);

            HelpCateg.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(Preference preference) {
                    Toast.makeText(TConfigClass.this, "Что нового?", Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
            screen.addPreference(HelpCateg);

            // A plain preference with no key, so it stores nothing. Clicking it only starts
            // another app.
            Preference prefTestGPS = new Preference(this);
            prefTestGPS.setSummary(R.string.TestGPS);
            prefTestGPS.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(Preference preference) {

                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setPackage("com.chartcross.gpstest");

                    // If the GPS test package is installed, its launch intent is used. Otherwise a
                    // market link to that package opens its store page. Both intents get NEW_TASK
                    // so the other app runs in its own task.
                    Intent intent2 = getPackageManager().getLaunchIntentForPackage("com.chartcross.gpstest");
                    if (intent2 != null) {
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        intent2 = new Intent(Intent.ACTION_VIEW);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.setData(Uri.parse("market://details?id=com.chartcross.gpstest"));
                    }

                    TConfigClass.this.startActivity(intent2);
                    // Returning false leaves the click to the framework's default handling. This
                    // preference has no intent of its own to launch.
                    return false;
                }
            });
            HelpCateg.addPreference(prefTestGPS);


        } catch (Exception e) {
            Log.e("iTaxi_Conf", "Ошибка:" + e.toString());
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the base context with whatever LocaleContext.applyLocale returns before the
        // activity builds any views, so resources load through the wrapped context.
        super.attachBaseContext(LocaleContext.applyLocale(newBase));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String address;
        // Request codes come from the two change listeners. Codes 1 and 3 are device list results
        // carrying a "DeviceAddress" extra, saved as the printer or lantern address. Codes 2 and 4
        // are Bluetooth enable results that, on OK, start the device list under 1 or 3. Any other
        // result code, such as a cancel, ends the chain without saving.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // On OK the result intent is expected to carry extras holding a
                    // "DeviceAddress" string.
                    address = (data.getExtras()).getString("DeviceAddress");
                    Log.v("iTaxi_Conf", "Coming incoming address " + address);
                    getPreferenceManager();
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TConfigClass.this);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("PrintDeviceAddress", address);
                    // apply writes to disk asynchronously, but the address is visible in the
                    // in-memory preferences at once.
                    editor.apply();
                }
                     break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Log.v("iTaxi_Conf", "REQUEST_CONNECT_DEVICE ");
                    Intent serverIntent = new Intent(TConfigClass.this, DeviceListActivity.class);
                    // Once Bluetooth is switched on, the printer flow continues to the device list
                    // under code 1.
                    startActivityForResult(serverIntent, 1);
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    address = (data.getExtras()).getString("DeviceAddress");
                    Log.v("iTaxi_Conf", "Coming incoming address " + address);
                    getPreferenceManager();
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TConfigClass.this);
                    SharedPreferences.Editor editor = pref.edit();
                    // Stored under its own key, so the printer and lantern addresses never
                    // overwrite each other.
                    editor.putString("LanternDeviceAddress", address);
                    editor.apply();
                }
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    Log.v("iTaxi_Conf", "REQUEST_CONNECT_DEVICE ");
                    Intent serverIntent = new Intent(TConfigClass.this, DeviceListActivity.class);
                    // Lantern counterpart of case 2, continuing under code 3.
                    startActivityForResult(serverIntent, 3);
                }
                break;
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        // Sets up the framework action bar for standard navigation with an up arrow, whose clicks
        // arrive as android.R.id.home below. Returning true lets the menu show.
        ActionBar bar = getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        bar.setDisplayShowTitleEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);

        return true;

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, yet the item is still passed to super, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            // app icon in action bar clicked; close the settings screen.
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .apply();
        super.onPause();
    }
}
