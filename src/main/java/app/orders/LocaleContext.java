/*
 * Builds a Context whose configuration uses the language saved in preferences under lang,
 * defaulting to ru. applyLocale reads the current first locale and swaps in the saved language
 * when it differs. It then wraps a configuration context in LocaleContext.
 */
package app.orders;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public final class LocaleContext extends ContextWrapper {
    public LocaleContext(Context base) {
        super(base);
    }

    public static LocaleContext applyLocale(Context context) {

        SharedPreferences mCurrentDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = mCurrentDefaultSharedPreferences.getString("lang", "ru");
        Configuration configuration = context.getResources().getConfiguration();

        Locale locale;
// в зависимости от версии системы вызываем соответствующий метод
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        // Nothing changes when the preference is empty or already matches; for example, a saved en
        // on a device in ru creates Locale en and also makes it the JVM default.
        if (!lang.equals("") && !locale.getLanguage().equals(lang)) {
            locale = new Locale(lang);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
        }
// обновляем контекст
        context = context.createConfigurationContext(configuration);
        // A new context is created even when the configuration was left unchanged.
        return new LocaleContext(context);

    }
}
