package solrato.iTaxi.driver;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.io.File;

import app.orders.LocaleContext;

import solrato.iTaxi.taxi068.R;

/**
 * Loads a fixed page into the table_client_info WebView, only when external storage is mounted.
 */
public class FormLogin_iCloud_work extends Activity
{

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContext.applyLocale(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FormLogin_iCloud_work.this);
        Integer.parseInt( prefs.getString( "UseInthernalTheme", "1" ) );

        setContentView(R.layout.table_client_info);
        WebView wv = (WebView) findViewById(R.id.WebView_Table);

        String state = Environment.getExternalStorageState();

        if(Environment.MEDIA_MOUNTED.equals(state)) {	//Проверка доступности карты памяти для записи.
            File root = Environment.getExternalStorageDirectory();
            // Creates the folder and any missing parents under the external storage root.
            File pathtable = new File(root,"/Vendor/iTaxi/Table/");      // Делаем каталог, если его нет
            if(!pathtable.exists()) pathtable.mkdirs();
            // The intent must carry extras, and ParamInfo must be present, because file_name is
            // dereferenced below.
            String file_name = this.getIntent().getExtras().getString("ParamInfo");
            this.getIntent().getExtras().getString("HTML_TXT");
            this.getIntent().getExtras().getString("URLOpen", "");

            file_name.equals("");

            // Включает поддержку JavaScript, Внимание: это может приводить к "дырам" в системе безопасности. Используйте только свои HTML-страницы!
                wv.getSettings().setJavaScriptEnabled(true);
                // Set before loadUrl, so links and redirects in the page open in this WebView
                // instead of a browser.
                wv.setWebViewClient(new PageLoadClient());
                wv.loadUrl("http://vendor-site.example");
                // включает JavaScript
                wv.getSettings().setJavaScriptEnabled(true);
                // происходит автоматическое сохранение данных форм
                wv.getSettings().setSaveFormData(true);
                // позволяем использовать как стандартный зум так и новый
                wv.getSettings().setBuiltInZoomControls(true);

                wv.getSettings().setUseWideViewPort(true);  // включаем поддержку viewport в HTML

                wv.setInitialScale(1);  //0-автозум, 100- убираем зум, 1-понижаем зум в 100 раз, 10000-повышаем зум в 100 раз
        }
    }
}
