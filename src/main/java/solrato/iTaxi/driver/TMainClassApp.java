/*
 * Sets up the application when it starts. It installs MultiDex, gives the shared AppUtils instance
 * this context, opens the local BsoDao store and loads the session key and device identifier from
 * the "iTaxi" preferences, deriving and storing a new identifier when needed. It then applies the
 * language stored under "lang" to the default locale and the resources, and applies it again after
 * every configuration change. Screens reach the public fields through getApplication(), as
 * TUserSign does with session. A listener on the default preferences switches the theme whenever
 * "UseInthernalTheme" changes.
 */
package solrato.iTaxi.driver;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.multidex.MultiDex;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import app.orders.AnketItem;
import app.orders.AppUtils;
import app.orders.SettingsManager;
import app.orders.BsoDao;
import app.orders.UpdateChecker;

import solrato.iTaxi.taxi068.R;

//Действия после запуска приложения
public class TMainClassApp extends Application {
        //Переменные
        public SharedPreferences preferences;
        public Locale locale;
        public String languageCode;
        public int themeIndex= 1;
        public Boolean isReady=false;
        /**
         * Of these component fields, only uploader is assigned in this class; the others start as
         * null.
         */
        public UpdateChecker appComponent= null;
        public OrderManager dataStore =null;
        public SettingsManager session= null;
        public BsoDao uploader= null;
        public TimerThread mainCallback=null;
        public Messenger serviceMessenger = null;
        public ArrayList<AnketItem> items = new ArrayList<AnketItem>();
        //================
        //Обработчик событий изменения предпочтений
        public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                Log.d("iTaxi_Main", "Изменили настройки "+key);
                // The value is stored as a string. Values other than 1 and 2, including the
                // default 0, leave the theme unchanged, and a non-numeric value makes parseInt
                // throw NumberFormatException.
                if (key.equals("UseInthernalTheme")) {
                    int ThemeIndex=Integer.parseInt(preferences.getString("UseInthernalTheme", "0"));
                    if (ThemeIndex==1) setTheme(R.style.BlackTheme);
                    if (ThemeIndex==2) setTheme(R.style.WhiteTheme);
                }
            }
        };
        //Подключаем поддержку MultiDex
        @Override
        public void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            //------------------------------------------------------------------------------------
        MultiDex.install(this);
        }
        @Override
        public void onCreate() {
            super.onCreate();
            //Создаём единственный экземпляр AppUtils и передаём ему контекст
            if (AppUtils.instance == null) {
                synchronized (AppUtils.class) {
                    // The second check inside the class lock stops two threads from each creating
                    // an instance here.
                    if (AppUtils.instance == null) {
                        AppUtils.instance = new AppUtils();
                    }
                }
            }
            AppUtils utils = AppUtils.instance;
            // The context is set on every start, even when the instance already existed.
            utils.context = this;
            //Локальная база: очередь пакетов, конфигурации, заказы
            uploader = new BsoDao(this);
            //Читаем сохранённые ключи и при необходимости формируем идентификатор устройства
            SharedPreferences keyPreferences = getSharedPreferences("iTaxi", Context.MODE_MULTI_PROCESS);
            String newId = "";
            String sessionKey = keyPreferences.getString("KEY3", "");
            AppUtils.sessionKey = sessionKey;
            // This is the same "iTaxi" file as keyPreferences: KEY3 holds the session key and KEY2
            // the device identifier.
            SharedPreferences idPreferences = utils.context.getSharedPreferences("iTaxi", Context.MODE_MULTI_PROCESS);
            AppUtils.deviceId = idPreferences.getString("KEY2", "");
            saveId: {
                // There are three cases. A stored identifier leaves the block without writing
                // anything. An empty identifier with a session key of 5 characters or fewer, or 40
                // or more, gets a random identifier. An empty identifier with a session key of 6
                // to 39 characters takes the hardware branch below.
                if (sessionKey.length() <= 5 || sessionKey.length() >= 40 || !AppUtils.deviceId.equals("")) {
                    if (!AppUtils.deviceId.equals("")) {
                        break saveId;
                    }
                    //Случайный идентификатор: UUID без дефисов
                    StringBuilder uuid = new StringBuilder(UUID.randomUUID().toString());
                    // Each pass removes one dash. A UUID has four dashes and none at index 0, so
                    // 36 characters become 32 hex digits.
                    while (true) {
                        int dash = uuid.indexOf("-");
                        if (dash <= 0) {
                            break;
                        }
                        uuid.deleteCharAt(dash);
                    }
                    // Dropping the first 4 digits leaves 28, so the identifier is always 30
                    // characters: "M", then 28 hex digits, then "V".
                    AppUtils.deviceId = "M" + uuid.toString().substring(4) + "V";
                } else {
                    String id = AppUtils.deviceId;
                    TelephonyManager manager = null;
                    try {
                        // If this throws, manager stays null and id stays "", the stored value
                        // read above.
                        manager = (TelephonyManager) utils.context.getSystemService(Context.TELEPHONY_SERVICE);
                    } catch (Exception e) {}
                    if (manager != null) {
                        try {
                            id = manager.getDeviceId();
                        } catch (Exception e) {}
                    }
                    // If the telephony id fails isNotUniform, the serial number is read through
                    // reflection. If that fails too, newId stays "" and "" is stored, so the next
                    // start runs this branch again.
                    if (!AppUtils.isNotUniform(id)) {
                        //Пробуем серийный номер устройства
                        try {
                            Class<?> properties = Class.forName("android.os.SystemProperties");
                            id = (String) properties.getMethod("get", String.class).invoke(properties, "ro.serialno");
                        } catch (Exception e) {
                            Log.d("iTaxi_Param", e.getMessage());
                        }
                        if (AppUtils.isNotUniform(id)) {
                            newId = id;
                        }
                    } else {
                        newId = id;
                    }
                    AppUtils.deviceId = newId;
                }
                // The write runs only in the two branches that build an identifier, never when one
                // was already stored.
                SharedPreferences.Editor editor = idPreferences.edit();
                editor.putString("KEY2", AppUtils.deviceId);
                editor.apply();
                editor.commit();
            }
            //Получаем настройки предпочтений
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
            languageCode = preferences.getString("lang", "ru");  // app default language

            locale = new Locale(languageCode);
            // With the default "ru", Russian becomes the JVM default locale, and the resources are
            // then updated so string lookups use it too.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            final Resources resources = getResources();
            final Configuration configuration = resources.getConfiguration();
            int sdkVersion = Build.VERSION.SDK_INT;
            configuration.setLocale(locale);
            // Android N and newer update the resources with the full configuration; older versions
            // update the base resources in place.
            if (sdkVersion >= Build.VERSION_CODES.N) {
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            } else {
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            }
        }
        //Событие изменения конфигурации приложения
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            try {
                // The locale is rebuilt from the languageCode read in onCreate, so a system
                // language change does not replace the app's own language. Any failure is only
                // logged.
                locale = new Locale(languageCode);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, null);
            }
            catch (Exception e) {
                Log.e("iTaxi_Main", e.getMessage());
            }
        }

}
