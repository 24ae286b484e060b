/*
 * Shows a splash layout with the app version, then marks the application ready and opens
 * MainActivity after about 1.5 seconds or an earlier back press. onCreate starts splashThread,
 * which sleeps and then calls onBackPressed unless the activity is already finishing or destroyed.
 * onBackPressed sets isReady, starts MainActivity with TypeGetPhone "restore" and finishes.
 */
package solrato.iTaxi.driver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.orders.LocaleContext;

import solrato.iTaxi.taxi068.R;

public class SplashScreenStart extends AppCompatActivity {
	
	/**
	 * Created with each activity instance and started once in onCreate; an interrupted sleep only
	 * ends the wait early, and onBackPressed then runs on this thread.
	 */
	public Thread splashThread = new Thread() {  
        @Override  
        public void run() {  
            try {  
                sleep(1500);  

            } catch (InterruptedException e) {
                // do nothing  
            }
            try {  
                // Back during the wait, or a rebuilt screen, has left this one already.
                if (!isFinishing() && !isDestroyed())
                    onBackPressed();
                
            } catch (Exception ex) {  
                Log.e("iTaxi_Splash",ex.getMessage());  
            }
        }
    };  	

    
    
	@Override  
    public final void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_splash_screen_start);  
        
        SplashScreenStart.this.splashThread.start();   
        
        String ver = "ErrorPackage";
        try {
        	// Shown as versionName plus the .230ru suffix, or ErrorPackage if the package lookup
        	// fails.
        	ver =   getPackageManager().getPackageInfo(getPackageName(),0).versionName+".230ru";
        } catch (PackageManager.NameNotFoundException e) {  
            // do nothing  
        }    
        TextView tv = (TextView)findViewById(R.id.ver_info);
        tv.setText(ver);
        
        
    }  
    @Override
	public final void attachBaseContext(Context base) {
	    super.attachBaseContext(LocaleContext.applyLocale(base));
	}	
    
    @Override  
    
    
    public final void onBackPressed() {  
    	final TMainClassApp MainClassApp=(TMainClassApp)this.getApplication();  				
    	MainClassApp.isReady = true;
      	
  		//Выезжаем на главное окно
  		Intent intent = new Intent(SplashScreenStart.this, MainActivity.class);
  		intent.putExtra("TypeGetPhone", "restore");
  		startActivity(intent);
  		
        finish();
    } 
	
    
    
	}
