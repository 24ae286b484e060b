/*
 * Runs the driver app's activation and registration screen. onCreate loads a country list from the
 * flags.json asset into flags; dialog 0 shows that list, and a tap fills the phone field's mask,
 * hint and prefix. showFragment puts one of four tagged fragments into the container.
 * getActivationStage reads those tags back to find the current stage, and updateMenuItems uses
 * that stage and the saved "lang" preference to decide which menu items to hide. Choosing a
 * language saves it and restarts the activity, so attachBaseContext applies the new locale.
 * Dialogs 18, 19 and 20 handle PIN entry, waiting and the activation result.
 */
package solrato.iTaxi.driver;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;



import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import androidx.core.internal.view.SupportMenu;

import app.orders.ActivationFragment;
import app.orders.AppUtils;
import app.orders.CountryInfo;
import app.orders.LocaleContext;
import app.orders.MainMenuAdapter2;
import app.orders.PhoneActivationFragment;

import solrato.iTaxi.taxi068.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormMainActivate extends AppCompatActivity
{

    /**
     * Assigned in updateMenuItems and read by changeLanguage, so a language change relies on the
     * options menu having been built at least once.
     */
    public SharedPreferences prefs;
    public Locale locale;
    public String language;
    /**
     * Filled once in onCreate in the asset's order; list positions in dialog 0 index straight into
     * it.
     */
    public ArrayList<CountryInfo> flags = new ArrayList<CountryInfo>();
    public String statusText = "";
    public ProgressDialog progressDialog = null;

    /**
     * Handles a tap in the country dialog. removeDialog(0) comes first so the dialog is rebuilt
     * the next time it opens. Any failure is ignored, for example when the phone field is not in
     * the current layout or the position is out of range.
     */
    public AdapterView.OnItemClickListener flagClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                removeDialog(0);
                CountryInfo temp = flags.get(position);
                MaskedEditText txtPhone = (MaskedEditText)findViewById(R.id.edit_enter_phone);
                // The mask is applied first, then the hint, then the country prefix as the
                // starting text.
                txtPhone.setMask(flags.get(position).mask);
                txtPhone.setHint(flags.get(position).hint);
                txtPhone.setText(flags.get(position).prefix);
            } catch (Exception ex)
            {

            }
        }
    };

    public FormMainActivate() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if ( (msg.arg1 == 3) &&
                            (msg.getData().getString("ActionName").equals("LoadQuestionnaire")) && (msg.arg2 == 10))
                    {
                        try
                        {
                            JSONObject json  = new JSONObject(msg.getData().getString("MessageText"));
                            String result = (String) json.get("result");
                            String err_txt = (String) json.get("err_txt");

                            if (result.equals("worked")) {
                                String tmpKeyTaxi = (String) json.get("tmp_key");
                                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(FormMainActivate.this).edit();
                                ed.putString("KEY3", tmpKeyTaxi);
                                ed.apply();//save
                                ed.commit();
                                AppUtils.saveKey(FormMainActivate.this, tmpKeyTaxi);
                                getString(R.string.restat_app);
                            }
                        } catch (JSONException e) {
                            Log.d("iTaxi_", "JSON :" + e.getMessage());
                            return;
                        }
                    }

                    if (msg.arg1 == 24) {
                        Log.e("iTaxi_", "Собщения от потока активации приложения");
                        removeDialog(19);
                        Bundle b = new Bundle();
                        b.putInt("Result", msg.arg2);
                        b.putString("MessageText", msg.getData().getString("MessageText"));
                        showDialog(20, b);
                    }
                    if (msg.arg1 == 25)
                    {
                        Log.e("iTaxi_", "Открыте окна с вводом PIN кода");
                        showDialog(18);
                    }

                } catch (Exception ex)
                {
                    Log.e("iTaxi_", "handleMessage: " + ex.getMessage(), ex);
                }
            }
        };
    }

    /**
     * Wraps the base context with the saved locale before the activity resolves any resources; the
     * restart in changeLanguage makes this run again with the new language.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContext.applyLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Убираем заголовок приложения
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_form_activate);

        try {
            String json;
            // The whole asset is read into a buffer sized by available() and decoded as UTF-8.
            InputStream is = this.getAssets().open("flags.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");

            // Each element needs string keys icon, name, prefix, mask and hint and an integer
            // is_default. A missing key throws and stops the loop, so earlier entries stay in
            // flags and the error is only printed.
            JSONArray jsnarray = new JSONArray(json);
            for(int i=0;i<jsnarray.length();i++) {
                JSONObject jsnobject = jsnarray.getJSONObject(i);
                CountryInfo t = new CountryInfo();
                t.icon = jsnobject.getString("icon");
                t.name = jsnobject.getString("name");
                t.prefix = jsnobject.getString("prefix");
                t.mask = jsnobject.getString("mask");
                t.hint = jsnobject.getString("hint");
                t.isDefault = jsnobject.getInt("is_default");
                flags.add(t);
            }
        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The screen always opens on the app activation fragment (stage 4).
        showFragment(4);
        //Обеспечиваем обновление меню активити
        invalidateOptionsMenu();
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Запрашиваем разрешения
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    // Диалоги: 18 - ввод PIN, 19 - ожидание отправки, 20 - результат активации, 0 - список стран
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // Managed dialogs are created once per id and then cached, so any dialog whose content
        // depends on its arguments is removed after use to force a rebuild here. Id 18 shows only
        // the PIN layout and adds no buttons of its own.
        if (id == 18) {
            //show dialog activate
            LayoutInflater li = getLayoutInflater();
            View v = null;
            v = li.inflate(R.layout.account_activate, null);
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setView(v);
            Dialog d = adb.create();
            return d;
        }
        // The wait dialog cannot be dismissed by the user; it is kept in progressDialog.
        if (id == 19) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.TitleSendPIN));
            progressDialog.setCancelable(false);
            return progressDialog;
        }
        // Builds the activation result from args "Result" and "MessageText". Result 1 gives a
        // single button that only closes the dialog. Any other value adds the retry text, so "X"
        // becomes "X", a newline, then the Tryagain string; Yes reopens PIN dialog 18 and No just
        // closes.
        if (id == 20) {
            AlertDialog.Builder builder_hello = new AlertDialog.Builder(this);
            progressDialog.setCancelable(false);
            int result = args.getInt("Result");
            String txt = args.getString("MessageText");
            if (result == 1)
            {
                builder_hello.setMessage(txt);
                builder_hello.setTitle(R.string.activate_appl);
                builder_hello.setPositiveButton(R.string.ButtonYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing rather than dismissing means the next showDialog(20, b) calls
                        // onCreateDialog again with the new arguments instead of reusing the
                        // cached dialog.
                        removeDialog(20);
                    }
                });
            } else
            {
                txt += "\n" + getString(R.string.Tryagain);
                builder_hello.setMessage(txt);
                builder_hello.setTitle(R.string.activate_appl);
                builder_hello.setPositiveButton(R.string.ButtonYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        removeDialog(20);
                        showDialog(18);
                    }
                });
                builder_hello.setNegativeButton(R.string.ButtonNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        removeDialog(20);
                    }
                });
            }

            Dialog d = builder_hello.create();
            return d;
        }
        // Id 0 is the country picker. Its list gets an adapter over flags, the header text is
        // cleared, and its Close button cancels the dialog through CancelDialogListener. Any other
        // id returns null.
        switch (id) {
            case 0:
                LayoutInflater li = getLayoutInflater();
                View v = null;
                v = li.inflate(R.layout.dialog_main_menu, (ViewGroup) findViewById(R.id.main_menu_listView));
                ListView lw = (ListView)v.findViewById(R.id.main_menu_listView);
                TextView t = (TextView)v.findViewById(R.id.textView6);
                t.setText("");
                AlertDialog.Builder adb2 = new AlertDialog.Builder(this);
                adb2.setView(v);
                lw.setAdapter(new MainMenuAdapter2(this, flags));
                lw.setOnItemClickListener(flagClickListener);

                adb2.setPositiveButton(R.string.Close, new CancelDialogListener());
                return adb2.create();
            default:
                return null;
        }
    }

    /**
     * Leaving by Back reports RESULT_CANCELED with an empty intent to the caller and closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        getActivationStage();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * The menu is rebuilt here and again in onPrepareOptionsMenu, so item visibility follows the
     * current fragment and language each time the menu opens.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        updateMenuItems(menu);
        return true;
    }


    /**
     * When a new intent with extras arrives and no tagged fragment is visible (stage -1), the
     * activation fragment is shown again. Errors are ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (intent.getExtras() != null ) {
                //Принятие сообщений по намерению
                if (getActivationStage() == -1) {
                    showFragment(4);
                }
            }
        } catch (Exception ex)
        {

        }
    }

    /**
     * Each id is checked on its own. call_taxi opens a tel: URI with ACTION_VIEW. The language
     * items restart the activity through changeLanguage. After any choice the menu is invalidated
     * so its visibility is worked out again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.call_taxi) {
            Uri u = Uri.parse(String.format("tel:+10000000000"));
            Intent in = new Intent(Intent.ACTION_VIEW, u);
            startActivity(in);
        }

        //Меню регистрации
        if (id == R.id.menu_reg) {
            showFragment(2);
        }
        if (id == R.id.menu_restore) {
            showFragment(3);
        }
        if (id == R.id.menu_activate_pin) {
            showFragment(4);
        }

        //Меняем язык на русский
        if (id == R.id.menu_lang_ru) {
            changeLanguage("ru");

        }
        //Меняем язык на азербайджанский
        if (id == R.id.menu_lang_az) {
            changeLanguage("az");
        }
        //Меняем язык на английский
        if (id == R.id.menu_lang_en) {
            changeLanguage("en");
        }
        //Меняем язык на болгарский
        if (id == R.id.menu_lang_bg) {
            changeLanguage("bg");
        }
        invalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateMenuItems(menu);
        return super.onPrepareOptionsMenu(menu);
    }


    //Переопределяем меню приложения
    public void updateMenuItems(Menu menu) {
        // Clearing first is required because this runs on every prepare; without it each inflate
        // would add a second copy of every item.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_sel_lang_all, menu);

        // Group dividers are turned on through the support menu when available, otherwise through
        // the platform method, which exists only from API 28.
        if (menu instanceof SupportMenu) {
            ((SupportMenu) menu).setGroupDividerEnabled(true);
        } else if (android.os.Build.VERSION.SDK_INT >= 28) {
            menu.setGroupDividerEnabled(true);
        }
        // Also sets the field that changeLanguage later uses to save the new language; "ru" is the
        // default when nothing is stored.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        language = prefs.getString("lang", "ru");
        int currentFragment = getActivationStage();
        // Only items inside submenus are changed; top-level items keep their visibility. Each
        // submenu item is first made visible and then hidden by the rules below. For example, with
        // lang "az" on stage 4, menu_restore, menu_activate_pin and menu_lang_az are hidden and
        // all the others are shown.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getSubMenu() != null) {
                for (int i2 = 0; i2 < menu.getItem(i).getSubMenu().size(); i2++) {
                    menu.getItem(i).getSubMenu().getItem(i2).setVisible(true);
                    if ((currentFragment == 2) & (menu.getItem(i).getSubMenu().getItem(i2).getItemId() == R.id.menu_reg))
                    {
                        menu.getItem(i).getSubMenu().getItem(i2).setVisible(false);
                    }
                    // This test does not depend on the stage, so the restore item is hidden in
                    // every case.
                    if ((menu.getItem(i).getSubMenu().getItem(i2).getItemId() == R.id.menu_restore))
                    {
                        menu.getItem(i).getSubMenu().getItem(i2).setVisible(false);
                    }
                    if ((currentFragment == 4) & (menu.getItem(i).getSubMenu().getItem(i2).getItemId() == R.id.menu_activate_pin))
                    {
                        menu.getItem(i).getSubMenu().getItem(i2).setVisible(false);
                    }
                    //Выбор языка
                    if ((language.equals("ru")) & (menu.getItem(i).getSubMenu().getItem(i2).getItemId() == R.id.menu_lang_ru))
                    {
                        menu.getItem(i).getSubMenu().getItem(i2).setVisible(false);
                    }
                    if ((language.equals("az")) & (menu.getItem(i).getSubMenu().getItem(i2).getItemId() == R.id.menu_lang_az))
                    {
                        menu.getItem(i).getSubMenu().getItem(i2).setVisible(false);
                    }
                    if ((language.equals("en")) & (menu.getItem(i).getSubMenu().getItem(i2).getItemId() == R.id.menu_lang_en))
                    {
                        menu.getItem(i).getSubMenu().getItem(i2).setVisible(false);
                    }
                    if ((language.equals("bg")) & (menu.getItem(i).getSubMenu().getItem(i2).getItemId() == R.id.menu_lang_bg))
                    {
                        menu.getItem(i).getSubMenu().getItem(i2).setVisible(false);
                    }
                }
            }
        }
    }

    // Фрагменты: 1 - активация анкеты, 2 - анкета, 3 - восстановление, 4 - активация приложения
    public synchronized void showFragment(int fragmentName) {
        // Replaces the container's content with the fragment for the given stage. Values other
        // than 1 to 4 only remove the map fragment and show nothing new. The method is
        // synchronized, so two calls cannot interleave their transactions.
        FragmentManager fragmentManager = this.getFragmentManager();

        try {
            // Any fragment in R.id.map is removed from both the support and the platform fragment
            // manager. A failure here is logged and does not stop the switch.
            if (getSupportFragmentManager().findFragmentById(R.id.map) != null) {
                androidx.fragment.app.FragmentManager fragmentManagerCompat = getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction c = fragmentManagerCompat.beginTransaction();
                c.remove(getSupportFragmentManager().findFragmentById(R.id.map));
                c.commit();
            }
            if (getFragmentManager().findFragmentById(R.id.map) != null) {
                getFragmentManager()
                        .beginTransaction()
                        .remove(getFragmentManager().findFragmentById(R.id.map))
                        .commit();
            }
        } catch (Exception ret) {
            Log.e("iTaxi_", "++" + ret.getMessage());
        }
        FormAnket fragAnket = null;
        PhoneActivationFragment ActivateAnket = null;

        // Прочитаем установленный ключ
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored UUIDAnket decides between the two questionnaire stages. Requesting 2 with no
        // key gives 1 (phone activation), and requesting 1 with a key gives 2 (questionnaire
        // form).
        String Ustanovka1 = prefs.getString("UUIDAnket", "");
        if ( (Ustanovka1.equals("")) && (fragmentName == 2) )
        {
            fragmentName = 1;
        }
        if ( (!Ustanovka1.equals("")) && (fragmentName == 1) )
        {
            fragmentName = 2;
        }

        // Each fragment is added with a fixed tag; getActivationStage finds the current stage by
        // these tags, so they must stay the same in both places.
        if (fragmentName == 1) {
            ActivateAnket = new PhoneActivationFragment();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container, ActivateAnket, "ActivateAnket")
                    .commit();
        }

        if (fragmentName == 2) {
            fragAnket = new FormAnket();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container, fragAnket,"Anket")
                    .commit();
        }

        if (fragmentName == 3) {
            FormEnterPhoneAndPIN restoreData = new FormEnterPhoneAndPIN();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container, restoreData,"Restore")
                    .commit();
        }

        if (fragmentName == 4) {
            ActivationFragment temp = new ActivationFragment();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container, temp,"ActivateApp")
                    .commit();
        }
    }

    //Определяем текущий видимый фрагмент
    public int getActivationStage()
    {
        // Tags are checked in a fixed order and the first visible one wins. ActivateAnket and
        // Anket both report 2, so stage 1 is never returned. Commits are carried out later, so
        // right after showFragment the new fragment may not be visible yet and the result can
        // still be -1 or the old stage.
        Fragment fragAct1 = getFragmentManager().findFragmentByTag("ActivateAnket");
        if (fragAct1 != null && fragAct1.isVisible())
            return 2;

        Fragment fragAct2 = getFragmentManager().findFragmentByTag("Anket");
        if (fragAct2 != null && fragAct2.isVisible())
            return 2;

        Fragment fragAct3 = getFragmentManager().findFragmentByTag("Restore");
        if (fragAct3 != null && fragAct3.isVisible())
            return 3;

        Fragment fragAct4 = getFragmentManager().findFragmentByTag("ActivateApp");
        if (fragAct4 != null && fragAct4.isVisible())
            return 4;

        return -1; // Результат в случае не инициализированного фрагмента
    }

    // Смена языка интерфейса приложения
    public void changeLanguage(String language)
    {
        //Запоминаем выбранный язык в настройках приложения
        SharedPreferences prefs2 = this.prefs;
        // Saves the choice under "lang", the key that updateMenuItems reads and that decides which
        // language item is hidden.
        SharedPreferences.Editor ed = prefs2.edit();
        ed.putString("lang",language);
        ed.apply();//save
        ed.commit();

        // Sets the JVM default locale and the locale in the current resource configuration before
        // the restart.
        locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(locale);

        // On API 24 and above a configuration context is created from the updated configuration;
        // below that, the base context's resources are updated in place with the new locale.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            getApplicationContext().createConfigurationContext(configuration);
        } else {
            getBaseContext().getResources().updateConfiguration(
                    config,
                    getBaseContext().getResources().getDisplayMetrics()
            );
        }

        //Перепинудительно перезагружаем активити, чтоб применить изменения
        startActivity(new android.content.Intent(this, FormMainActivate.class));
        // Starting a fresh instance and finishing this one makes attachBaseContext and all layouts
        // run again under the new language.
        finish();
    }
}
