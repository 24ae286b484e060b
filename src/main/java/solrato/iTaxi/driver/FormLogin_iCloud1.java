/*
 * Drives the first login screen, which shows the app version and logo and leads to the other login
 * steps. The organisation button opens FormLogin_iCloud_org (request 1). The enter button opens
 * the PIN screen (request 2) once an organisation UUID is saved in default preferences, and
 * otherwise falls back to organisation selection. The work button opens FormLogin_iCloud_work
 * (request 3). The saved organisation name labels the button, so the label is refreshed whenever
 * another screen returns.
 */
package solrato.iTaxi.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.orders.LocaleContext;

import solrato.iTaxi.taxi068.R;

public class FormLogin_iCloud1 extends Activity {

	/**
	 * Set in onCreate and read again in onActivityResult, which relies on onCreate having run.
	 */
	public SharedPreferences prefs=null;
	
	@Override
	public final void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleContext.applyLocale(newBase));
	}
	
	@Override
	public final void onActivityResult (int requestCode, int resultCode, Intent Date)
	{
		super.onActivityResult(requestCode, resultCode, Date);
		// The organisation screen stores its choice in preferences rather than in a result intent,
		// so the label is reread on every return, whatever the result code.
		Button btn_sel_org=(Button)findViewById(R.id.button_sel_taxi);
		if(!prefs.getString("findorginfo_name", "").equals(""))btn_sel_org.setText(prefs.getString("findorginfo_name", ""));
		// Only an OK result from the PIN screen (request 2) is relayed. Its "err_txt" extra is
		// copied into this activity's own OK result before it finishes.
		if (resultCode == RESULT_OK){
		if (requestCode == 2){
			// Создать внутреннюю связь
			Intent intent = new Intent();
			// Добавить пакет данных
			Bundle bundle = new Bundle(); 
			intent.putExtras(bundle);
			intent.putExtra("err_txt", Date.getExtras().getString("err_txt"));
			setResult(RESULT_OK, intent);
			finish();	
		}
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.login_1);
        TextView version=(TextView)findViewById(R.id.ver_program);
        PackageInfo pInfo;
        try {
                // If the package lookup fails, the error is only printed and the version label
                // keeps its layout text.
                pInfo=getPackageManager().getPackageInfo(getPackageName(), 0);
                version.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
          }
        
        ImageView imageView2=(ImageView)findViewById(R.id.imageView2);
        imageView2.setImageResource(R.drawable.logo_main);
        
        Button btn_sel_org=(Button)findViewById(R.id.button_sel_taxi);
        btn_sel_org.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FormLogin_iCloud1.this, FormLogin_iCloud_org.class);
                intent.putExtra("ParamInfo", "");
                intent.putExtra("HTML_TXT", "");
				startActivityForResult(intent, 1);
		    }
		});
        if(!prefs.getString("findorginfo_name", "").equals(""))btn_sel_org.setText(prefs.getString("findorginfo_name", ""));
        
        Button btn_ok=(Button)findViewById(R.id.button_enter);
        btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty stored UUID means no organisation has been chosen, so the user is sent
				// to the search screen instead of the PIN entry.
				if(!prefs.getString("findorginfo_uuid", "").equals("")){
					Intent intent = new Intent(FormLogin_iCloud1.this, FormLogin_iCloud_pin.class);
			        intent.putExtra("ParamInfo", "");
			        intent.putExtra("HTML_TXT", "");
					startActivityForResult(intent, 2); // с помощью startActivityForResult можно получить данные обратно, 2 в данном случае код обратного сообщения
					finish();
				}else{
					Intent intent = new Intent(FormLogin_iCloud1.this, FormLogin_iCloud_org.class);
			        intent.putExtra("ParamInfo", "");
			        intent.putExtra("HTML_TXT", "");
					startActivityForResult(intent, 1);
				}
		    }
		});
        
        Button btn_work=(Button)findViewById(R.id.button_work);
        btn_work.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FormLogin_iCloud1.this, FormLogin_iCloud_work.class);
		        intent.putExtra("ParamInfo", "");
		        intent.putExtra("HTML_TXT", "");
				startActivityForResult(intent, 3);
		    }
		});
	}
}
