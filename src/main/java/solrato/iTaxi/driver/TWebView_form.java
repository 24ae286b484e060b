/*
 * Shows either a web page or HTML text passed in the intent. A non-empty "URL" extra is loaded
 * directly with JavaScript on. Otherwise the "HTML_TXT" extra is written to Table/tmp.html under
 * the app's files directory and loaded from there, with zooming enabled. Everything happens only
 * when external storage reports MEDIA_MOUNTED; in any other state the WebView is left empty.
 */
package solrato.iTaxi.driver;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.orders.LocaleContext;

import solrato.iTaxi.taxi068.R;

public class TWebView_form extends Activity {
	
		 @Override
	  public void attachBaseContext(Context newBase) {
	  	 newBase=LocaleContext.applyLocale(newBase);
	     super.attachBaseContext(newBase);
	  }
	//
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.table_client_info);
	    WebView webViewMSG=(WebView) findViewById(R.id.WebView_Table);
	  	 //--------------------------------------
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)) {
		   //
		   File dir = new File (getFilesDir(), "Table");
			    if (!dir.exists()) {
			     dir.mkdirs();
			    }
		   String ParamInfo=getIntent().getExtras().getString("ParamInfo");
		   String Messag=getIntent().getExtras().getString("HTML_TXT");
		   String URLOpen=getIntent().getExtras().getString("URL","");
		   if (ParamInfo.equals("")) {
			   	
		   }
		   // A URL takes precedence and returns early, so the zoom and viewport settings below do
		   // not apply to it.
		   if (!URLOpen.equals("")) {
			    webViewMSG.getSettings().setJavaScriptEnabled(true);
			    webViewMSG.setWebViewClient(new WebPageClient());
		   		webViewMSG.loadUrl(URLOpen);
			    return;
		   }
		    //---------------------------------------------------------------------------
		    BufferedWriter bw=null;
		    try {
		        // FileWriter replaces tmp.html on every open of this screen, so only the latest
		        // text is kept.
		        bw = new BufferedWriter(new FileWriter(new File(dir,"tmp.html").getPath()));
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		    try {
		        bw.write(Messag);
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		    try {
		        bw.flush();
		        bw.close();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		    //--------------------------------------------
		    if(new File(dir,"tmp.html").exists()){
		    webViewMSG.loadUrl("file://"+Uri.parse(new File(dir,"tmp.html").getPath()));
		    }
		    else  {
		    	webViewMSG.loadDataWithBaseURL(null, "FILE NOT FOUND.", "text/html", "UTF-8", null);
		    }
		    Log.d("iTaxi_web","file://"+new File(dir,"tmp.html").getPath());
		    webViewMSG.getSettings().setJavaScriptEnabled(true);
		    webViewMSG.getSettings().setSaveFormData(true);

		    webViewMSG.getSettings().setBuiltInZoomControls(true);
		    //Set View zooming
		    webViewMSG.getSettings().setUseWideViewPort(true);
		    // With the wide viewport, an initial scale of 1 percent opens the page fully zoomed
		    // out, and the built-in controls let the user zoom in.
		    webViewMSG.setInitialScale(1);
		 }

		
	  }
}
