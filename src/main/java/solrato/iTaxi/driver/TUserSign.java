/*
 * Signature screen for closing an order. onCreate reads Order_ID and the HTML amount text from the
 * intent and tags three buttons: 13 clears, 14 finishes, 15 goes back. All three route their
 * clicks to MenuAllClick, which acts on the tag. Finishing draws the recorded strokes into a
 * bitmap, lays it over white and saves it as a JPEG file. It then queues that file through
 * BsoDao.addSendFile with status "sign_user" and returns RESULT_OK with Pay set to false. Going
 * back returns RESULT_CANCELED instead.
 */
package solrato.iTaxi.driver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.orders.AppUtils;
import app.orders.LocaleContext;
import app.orders.OrderDraft;
import app.orders.SettingsManager;
import app.orders.BsoDao;

import solrato.iTaxi.taxi068.R;

public class TUserSign extends AppCompatActivity {
  public String Order_ID="0";
    @Override
  public void attachBaseContext(Context newBase) {
    super.attachBaseContext(LocaleContext.applyLocale(newBase));
  }
	public void MenuAllClick(View v) {
		// Every view passed here must be an iButtonN1; the tag set in onCreate picks the action.
		iButtonN1 l=(iButtonN1) v;
		if (l.tag==13) {
		    iSignImageView mv = (iSignImageView)findViewById(R.id.iSignImageView1);
		    mv.strokes.clear();
	        mv.invalidate();
		}
		//Завершить
		if (l.tag==14) {
            iSignImageView mv = (iSignImageView)findViewById(R.id.iSignImageView1);
            // With no strokes, a toast asks for a signature and the screen stays open.
            if (mv.strokes.size()==0) {
                 Toast.makeText(this, "Для завершения заказа необходима подпись.", Toast.LENGTH_SHORT).show();
            }
            else {
                  // The bitmap matches the view size and starts fully transparent.
                  Bitmap bMap = Bitmap.createBitmap (mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888);
                  Canvas canvas = new Canvas(bMap);
                  Paint aPaint = new Paint();
                  aPaint.setColor(Color.WHITE);
                  aPaint.setColor(Color.BLACK);
                  aPaint.setTextSize(-16777216);
                  aPaint.setFlags(0);
                  aPaint.setStrokeWidth(4);
                  aPaint.setAntiAlias(true);
                  for (int j=0; j<mv.strokes.size(); j++)   {
                    iSignImageView.SignStroke xs= mv.strokes.get(j);
                    // Pen width is the stroke width times 10, with a floor of 4. For example,
                    // SWidth 0.3 gives 3, which is raised to 4, while 0.6 gives 6.
                    float pens=xs.SWidth*10;
                    if (pens<4) aPaint.setStrokeWidth(4);
                    else aPaint.setStrokeWidth(pens);
                    canvas.drawLine(xs.StartX, xs.StartY, xs.StopX, xs.StopY, aPaint);
                  }
                  Bitmap dstBitmap = bMap.copy(Bitmap.Config.ARGB_8888,true);
                  Canvas ncanvas = new Canvas(dstBitmap);

                  // JPEG has no alpha channel, so the copy is filled with white and the strokes
                  // are drawn on top. The saved image then shows black lines on a white
                  // background.
                  ncanvas.drawColor(Color.WHITE);
                  ncanvas.drawBitmap(bMap, 0, 0, null);
                  
                  File outSign=null;
                  OutputStream fOut=null;
                  try {
                	  outSign=mv.createSignFile();
					  Log.d("iTaxi_Sign", "Path:"+outSign.getAbsolutePath());
                      fOut = new FileOutputStream(outSign);

                      dstBitmap.compress(Bitmap.CompressFormat.JPEG, 30, fOut); // saving the bitmap to a file as a JPEG with quality 30
                      fOut.flush();
                      fOut.close();
                  }
                  catch (Exception e) {
                	  // On failure the stream is closed, nothing is queued and the activity stays
                	  // open so the user can try again.
                	  if (fOut!=null) try { fOut.close(); } catch (Exception ce) { }
                	  Log.e("iTaxi_Sign", "Save:"+e.getMessage());
                	  Toast.makeText(this, "Не удалось сохранить подпись.", Toast.LENGTH_SHORT).show();
                	  return;
                  }
					String imgFile=outSign.getAbsolutePath();
					Log.d("iTaxi_Sign", "Path:"+imgFile);
					// The draft's fields carry the upload: to is the image path, price is the
					// order id and comment is the session key.
					OrderDraft Run=new OrderDraft();
					Run.status="sign_user";
					Run.to=imgFile;
					// If the "Order_ID" extra was missing, getString returned null and this
					// becomes the text "null"; if reading the extras threw, it stays "0".
					Run.price=Order_ID+"";
					Run.comment=AppUtils.sessionKey;
					BsoDao FSign=new BsoDao(this);
					FSign.addSendFile(Run);
					//
					Intent Ret=new Intent();
					Bundle B=new Bundle();
					B.putBoolean("Pay", false);
					Ret.putExtras(B);
					this.setResult(RESULT_OK,Ret);
					this.finish();
            }
		}
		if (l.tag==15) {
			Intent Ret=new Intent();
			Bundle B=new Bundle();
			B.putBoolean("Pay", false);
			Ret.putExtras(B);
			this.setResult(RESULT_CANCELED,Ret);
			this.finish();
		}
	}
    @Override
    public void onCreate(Bundle b) {
        
        //Убираем заголовок
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
    super.onCreate(b);

    //! Применяем выбранную тему
final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
   
         int ThemeIndex=Integer.parseInt(prefs.getString("UseInthernalTheme", "0"));
         if (ThemeIndex==1) this.setTheme(R.style.BlackTheme);
         if (ThemeIndex==2) this.setTheme(R.style.WhiteTheme);


    try {
    	setContentView(R.layout.card_reader_form);
    	//--------------------------
        this.setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
    	//-----------------
   		TMainClassApp btpp=(TMainClassApp) getApplication();
   		SettingsManager session=btpp.session;
    	iSignImageView mv = (iSignImageView)findViewById(R.id.iSignImageView1);
   	    // The view is configured and invalidated so the hint is drawn before the first touch.
   	    mv.signMode=1;
   	    mv.hintText="Расписитесь";
       	mv.invalidate();
   	    TextView TXT=(TextView) findViewById(R.id.ReaderTextStatus);
   	    try {
   	      // If the extras are missing, the exception is caught and only logged, leaving Order_ID
   	      // at "0" and the status text as set in the layout.
   	      Order_ID=getIntent().getExtras().getString("Order_ID");
   	      TXT.setText(Html.fromHtml(getIntent().getExtras().getString("TXTMoney")));
   	       } catch (Exception e) {
   		   Log.e("iTaxi_Sign", "Конструктор:"+e.getMessage());
   	       }
  	//--------------------------------------------------------------------------------
	      iButtonN1 ButtonM3=(iButtonN1) findViewById(R.id.ButtonMenu3);
		  ButtonM3.setTextAndIcon(getResources().getString(R.string.ButtonBack), R.drawable.a2bm);
		  // ButtonMenu3 is the back button; ButtonM3 is reused below for the other two buttons.
		  ButtonM3.tag=15;
		    ((iButtonN1)findViewById(R.id.ButtonMenu1)).setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
		    		MenuAllClick(v);
		    	}
		    });
		    ((iButtonN1)findViewById(R.id.ButtonMenu2)).setOnClickListener(new View.OnClickListener() {
			    	public void onClick(View v) {
			    		MenuAllClick(v);
			    	}
			    });
		    ((iButtonN1)findViewById(R.id.ButtonMenu3)).setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
		    		MenuAllClick(v);
		    	}
		    });
		  //
		  ButtonM3=(iButtonN1) findViewById(R.id.ButtonMenu1);
		  ButtonM3.setTextAndIcon(getResources().getString(R.string.ClearSign), R.drawable.a4b);
		  ButtonM3.tag=13;		
		  //
		  ButtonM3=(iButtonN1) findViewById(R.id.ButtonMenu2);
		  ButtonM3.setTextAndIcon(getResources().getString(R.string.Take), R.drawable.a7b);
		  ButtonM3.tag=14;		
	    } catch (Exception e) {
	    	// Any setup failure shows its message in a toast and leaves the screen partly set up.
	    	Toast.makeText(this, "Ошибка :"+e.getMessage(), Toast.LENGTH_SHORT).show();
	    }
    }
   @Override
   public boolean onCreateOptionsMenu(Menu pMenu) {
	    // No menu items are inflated; this only shows the toolbar with its up arrow, and returning
	    // true lets the options menu be displayed.
	    androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
	    supportActionBar.show();
	    supportActionBar.setDisplayHomeAsUpEnabled(true);
	    supportActionBar.setDisplayShowHomeEnabled(true);
	    supportActionBar.setHomeButtonEnabled(true);
	    return true;
	   }
   //! Закрываем форму по кнопке «Назад» в ToolBar
   @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home)
        {
            // Closing here sets no result, so the caller receives the default RESULT_CANCELED.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
