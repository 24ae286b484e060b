/*
 * Lets the user pick a point on a map. RobotID selects which stored point and distance from
 * preferences place a marker and a circle. A tap moves both, and the left button returns the point
 * and the shown street text as the activity result. onCreate sets the theme and buttons, registers
 * a callback that builds the marker and circle once the map is ready, and binds SolratoService.
 * After binding, the activity sends its reply Messenger, and RobotMessageHandler turns
 * FindNearStreet replies into the street line. The marker, circle and googleMap fields stay null
 * until that callback runs.
 */
package solrato.iTaxi.driver;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import androidx.appcompat.app.AppCompatActivity;

import app.orders.LocaleContext;
import app.orders.TextPair;

import l1.l;

import solrato.iTaxi.taxi068.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import u1.k_2;

import v1.e_2;

public class RobotOnMap extends AppCompatActivity {
	
	/**
	 * markerOptions, marker and circle are assigned only inside the map-ready callback in
	 * onCreate; marker and circle are then read by mapClickListener and MenuAllClick.
	 */
	public w1.d_2 markerOptions=null;
	public w1.c marker=null;
	
	public CameraPosition cameraPosition=null;
	
	public w1.a_2 circle=null;
	
	public MapView mapView=null;
	
	public u1.b_2 googleMap=null; 

	/**
	 * Read from the launching intent's extras; 4 and 5 select the title and the preference keys,
	 * and any other value keeps the default title and uses the fallback start point.
	 */
	public int RobotID =0;
	
	public SharedPreferences sp = null;
	
    /**
     * Null until onServiceConnected, so notifyService may be called at any time and sends nothing
     * before binding.
     */
    public Messenger messenger = null;
    public ServiceConnection serviceConnection = null;

    /**
     * Sends what 1, arg1 2002, arg2 0 to the bound service; it is called from onServiceConnected
     * right after the reply messenger is registered. A RemoteException is printed and any other
     * failure is logged, so the caller never sees an error.
     */
    public static void notifyService(RobotOnMap a) {
        if (a.messenger == null)
            return;
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 2002;
        msg.arg2 = 0;
        try {
            a.messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("iTaxi1", "Ошибка:" + e.getMessage());
        }
    }
	
	public u1.b_2.a_2 mapClickListener 
						= new u1.b_2.a_2() {
            public void onMapClick(LatLng point) {
				// The tapped point becomes the robot's point, which the pick button returns.
				try {
					marker.a.F(point);
				} catch (RemoteException e) {
					throw new w1.f_2(e);
				}
				// The circle is moved together with the marker so the drawn radius stays centred
				// on the chosen point.
				circle.a.setCenter(point);
            }

	};
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme preference is stored as text and must parse as an integer; 1 and 2 choose a
        // theme, any other number keeps the default, and setTheme must come before setContentView
        // to affect the inflated layout.
        String Theme = sp.getString("UseInthernalTheme","0");  
		int themeid = Integer.parseInt(Theme);
		if (themeid ==1  ) 	setTheme(R.style.BlackTheme  );
		if (themeid ==2  ) 	setTheme(R.style.WhiteTheme  );		

		setContentView(R.layout.robot_map);

 

        // Any failure while installing the toolbar as action bar is swallowed, so the screen still
        // opens without it.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
        } catch (Exception ex) {
        }
		
		final TMainClassApp MainClassApp=(TMainClassApp)this.getApplication();  	

        // getExtras() is dereferenced directly, so the starting intent must carry extras; a
        // missing RobotID reads as 0.
        Bundle bundle = getIntent().getExtras();
        RobotID =  bundle.getInt("RobotID",0);
        
        if (RobotID == 5) 
        	setTitle(R.string.RobotInfo6);
        if (RobotID == 4) 
        	setTitle(R.string.RobotInfo4);	
        
		// The three buttons are told apart only by their tag in MenuAllClick: 1 picks the point, 2
		// goes back, and the centre button gets -1 and no listener.
		iButtonN1 MainLeftButton = (iButtonN1)findViewById(R.id.LeftButton);

			MainLeftButton.setTextAndIcon(
				getResources().getString(R.string.AlarmFoto4),
				R.drawable.a7b
				);
			MainLeftButton.tag=1;
			
		MainLeftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					MenuAllClick(v);
				   
				}});
					
		iButtonN1 MainCenterButton = (iButtonN1)findViewById(R.id.CenterButton);
			MainCenterButton.setTextAndIcon(
					"",
					0
					);
				MainCenterButton.tag=-1;
										
				
		iButtonN1 MainRigthButton = (iButtonN1)findViewById(R.id.RigthButton);
				MainRigthButton.setTextAndIcon(
					getResources().getString(R.string.ButtonBack),
					R.drawable.a1bm
					);
				MainRigthButton.tag=2;			
			
		MainRigthButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					MenuAllClick(v);
				   
				}});		
	
		 mapView = (MapView) findViewById(R.id.map);						  	
		 // The thread policy is loosened to permitAll only around these map view calls and is
		 // restored in finally, even when they throw.
		 StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
		 StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(policy).permitAll().build());
		 try {
		     l1.a_2 map = mapView.b;
		     map.d(savedInstanceState, new l1.h_2(map, savedInstanceState));
		 	if (mapView.b.a == null) {
		         l1.a_2.c(mapView);
		 	}
		 }
		 finally {
		     StrictMode.setThreadPolicy(policy);
		 }
		 
		 l1.a_2 map = mapView.b;
		 map.d(null, new l(map));
		 
		 try{
			 // A failure here is printed and ignored; the map setup below still runs.
			 u1.c.a(getApplicationContext());
		 } catch (Exception e1) {
			
			e1.printStackTrace();
		 }

		 MapView Robotmap =  mapView;
		 u1.d_2 menuListener = new u1.d_2 () {
			    @Override
				public void d(final u1.b_2 googleMap) {
					
			    	// Marker, circle and the tap handler are also created in this callback, so
			    	// none of them exist before the map is ready.
			    	RobotOnMap.this.googleMap=googleMap;
			    	
			    	h.c uiSettings = googleMap.b();
			    	try {
			    		((e_2) uiSettings.a).X();
			    	} catch (RemoteException e) {
			    		throw new w1.f_2(e);
			    	}
			    	uiSettings = googleMap.b();
			    	try {
			    		((e_2) uiSettings.a).v();
			    	} catch (RemoteException e) {
			    		throw new w1.f_2(e);
			    	}
			    	uiSettings = googleMap.b();
			    	try {
			    		((e_2) uiSettings.a).s0(false);
			    	} catch (RemoteException e) {
			    		throw new w1.f_2(e);
			    	}
					try {
						// A SecurityException from this call is dropped so the rest of the setup
						// still runs.
						try {
							googleMap.a.D();
						} catch (RemoteException e) {
							throw new w1.f_2(e);
						}
					} catch (SecurityException e) {
					}
					
					float dlng = 0;
					float dlat = 0;
					float rad = 0;
					
					if (RobotID==5) {
						 dlng =  sp.getFloat("Robot5_lng", 0);
						 dlat =  sp.getFloat("Robot5_lat", 0);
						 // The stored distance is an integer scaled by 1000 for the circle radius,
						 // e.g. 3 gives 3000; each branch also shows the saved street text, or
						 // "..." when none is stored.
						 rad  =  sp.getInt("Robot5_dist",0)*1000;
					     TextView street_find = (TextView)findViewById(R.id.street_find_on_map);
					     street_find.setText(sp.getString("Robot5_s", "..."));
						}
						
					if (RobotID==4) {
							 dlng =  sp.getFloat("Robot4_lng", 0);
							 dlat =  sp.getFloat("Robot4_lat", 0);
							 rad  =  sp.getInt("Robot4_dist",0)*1000;
						     TextView street_find = (TextView)findViewById(R.id.street_find_on_map);
						     street_find.setText(sp.getString("Robot4_s", "..."));
						}					
					
					// Only latitude is tested: no stored point, or a stored latitude of exactly 0,
					// replaces both coordinates with latitude 55, longitude 37.
					if (dlat==0) {
						dlng = 37;
						dlat = 55;
					}
					
					 markerOptions = new w1.d_2();	    	
					 markerOptions.b = new LatLng(dlat,dlng);  					 
					 // The icon is built from the layout's find_point view, so the content view
					 // must already be set when this runs.
					 markerOptions.e = createPointIcon(RobotOnMap.this);
					 marker = googleMap.a(markerOptions);

					 try {
						 marker.a.setVisible(true);
					 } catch (RemoteException e) {
						 throw new w1.f_2(e);
					 }

						 w1.b_2 circleOptions = new w1.b_2();
					     circleOptions.b = new LatLng(dlat, dlng);
					     circleOptions.c = rad;
					     circleOptions.d = 0;			       
					     circleOptions.f = 0x35FF0000; 
					     try {
					    	 circle = new w1.a_2(googleMap.a.C(circleOptions));
					     } catch (RemoteException e) {
					    	 throw new w1.f_2(e);
					     }
					    
			    	// The camera is centred on the same point at zoom 15 with no tilt or bearing.
			    	cameraPosition = new CameraPosition(new LatLng(dlat,dlng), 15, 0, 0);	
					googleMap.c(k1.a_2.P(cameraPosition));  
					
					w1.d_2 markerOptions = new w1.d_2();
					markerOptions.b = new LatLng(dlat,dlng); 
					markerOptions.e = createPointIcon(RobotOnMap.this);					
					 
					// Обработчик клика по карте
					try {
						// The tap handler is installed last, after marker and circle are assigned,
						// because it dereferences both.
						if (mapClickListener == null) {
							googleMap.a.e0(null);
						} else {
							googleMap.a.e0(new k_2(mapClickListener));
						}
					} catch (RemoteException e) {
						throw new w1.f_2(e);
					}
					
				}};		
		 
				
		// The check requires this registration to run on the main thread; if the view already has
		// its delegate the listener is passed to it at once, otherwise it is added to the list i
		// of that object.
		k1.a_2.r("getMapAsync() must be called on the main thread");
		MapView.b_2 map_ = Robotmap.b;
		l1.c mapDelegate = map_.a;
		if(mapDelegate != null) {
			MapView.a_2 onMapAsyncCallbackWrapper = (MapView.a_2)mapDelegate;
			try {
				onMapAsyncCallbackWrapper.b.i(new com.google.android.gms.maps.b_2(menuListener));
			} catch (RemoteException e) {
				throw new w1.f_2(e);
			}
		} else {
			map_.i.add(menuListener);
		}    
						  	
    
    try {
        // bindService with flags 0 does not create the service; startService is called only when
        // the bind request was accepted, and the connection then reports onServiceConnected once
        // the service is running.
        Intent intentService = new Intent(this, SolratoService.class).setPackage(this.getPackageName());
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            	messenger = new Messenger(service);
                try {
                    Message msg = new Message();
                    // The first message, what 65530, hands the service replyMessenger so its
                    // answers reach RobotMessageHandler; notifyService then sends its own message
                    // through the same messenger.
                    msg.what = 65530;
                    msg.replyTo = replyMessenger;
                    messenger.send(msg);
                    notifyService(RobotOnMap.this);
                } catch (RemoteException e) {
                    Log.e("iTaxi_Robot", e.getMessage());
                }
            }
            
            @Override
            public void onServiceDisconnected(ComponentName name) {
            	
            }
        };
        // запуск сервиса
        if (bindService(intentService, serviceConnection, 0)) {
            Intent starterService =  new Intent(this, SolratoService.class).setPackage(this.getPackageName());
            startService(starterService);
        }
    } catch (Exception e) {
        Log.e("iTaxi_Robot", e.getMessage());
    }    	  
    	
	} 
	
	@Override
	public final void onDestroy() {
		unbindService(serviceConnection);
		super.onDestroy();
	}

	/**
	 * Renders the layout's find_point ImageView into a bitmap through its drawing cache. The view
	 * is measured with UNSPECIFIED specs to its natural size and laid out at the origin. Text is
	 * drawn onto that bitmap, which is then passed to k1.a_2.J, whose result is returned.
	 */
	public static u1.a_2 createPointIcon(RobotOnMap MapActivity) {
        //1.Создание View
		ImageView PointIcon = (ImageView) MapActivity.findViewById(R.id.find_point);
		
        PointIcon.setDrawingCacheEnabled(true);
        PointIcon.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        PointIcon.layout(0, 0, PointIcon.getMeasuredWidth(), PointIcon.getMeasuredHeight());
        PointIcon.buildDrawingCache();
        Bitmap b = PointIcon.getDrawingCache();

        //2.Рисование
        Bitmap bitmap = b;
        Canvas canvas = new Canvas(bitmap);
        Paint paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setColor(Color.BLACK);
        float scale = MapActivity.getResources().getDisplayMetrics().density;
        // Text size scales with screen density; at density 2 it is 40 pixels.
        paintText.setTextSize(20 * scale);
        int x = (int) canvas.getWidth() / 2;
        // height / 7 is integer division before the 3.3 factor: a 75-pixel bitmap gives 75/7 = 10,
        // then 33.
        int y = (int) (canvas.getHeight() / 7 * 3.3);
        Rect bounds = new Rect();
        paintText.getTextBounds("", 0, 0, bounds);
        paintText.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("", x, y, paintText);
        
        return k1.a_2.J(bitmap);
    }

    /**
     * Created with the activity on the main thread, so the handler runs on the main looper and may
     * update views directly.
     */
    public final Messenger replyMessenger = new Messenger(new RobotMessageHandler());

    public final class RobotMessageHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            Bundle data = msg.getData();
            try {                
               // Only arg1 3 with ActionName FindNearStreet is handled; other messages are
               // ignored, and a missing ActionName throws into the outer catch and is only logged.
               if (msg.arg1 == 3) {
                 if (data.getString("ActionName").equals("FindNearStreet")) {
                   // Берем ответ Гугла
                   String res = data.getString("MessageText");
                   TextPair tp = null;
                   try {
                       JSONObject jo = (JSONObject)new JSONObject(res);
                       JSONArray ja =  jo.getJSONArray("results");
                     
                       // Each result whose types text contains street_address replaces tp, so the
                       // last such result decides the street that is shown.
                       for (int i=0;i<ja.length();i++){
                       	
                       	JSONObject iobj = ja.getJSONObject(i);
                       	String strt_addr = iobj.getString("types");
                           int pos=strt_addr.indexOf("street_address");
                           
                           if(pos>0) {
                           String  adres ="";
                           String gos="";

                           	TextPair p = new TextPair();
                           	// tp is assigned before the components are read, so a JSONException
                           	// midway still leaves a non-null tp holding whatever was filled so
                           	// far.
                           	tp = p; 	
                          	JSONArray ad_comp =  iobj.getJSONArray("address_components");
                          	for (int ia=0;ia<ad_comp.length();ia++){
                           		
                           	JSONObject iobj2 = ad_comp.getJSONObject(ia);
                          	String address1 = iobj2.getString("types");
                          	// Within each component, street_number fills second and route fills
                          	// first; locality and country are appended, with a leading comma, to
                          	// separate local strings.
                          	int pos1 = address1.indexOf("street_number");
                          	if (pos1>0) {
                          		// номер дома
                          		p.second  =iobj2.getString("short_name");     
                          	}
                          	pos1 = address1.indexOf("route");
                          	if (pos1>0) {
                          		// улица
                          		p.first = iobj2.getString("short_name");
                          	}
                          	pos1 = address1.indexOf("locality");
                          	if (pos1>0) {
                          		// город
                          		adres  +=", " + iobj2.getString("short_name");
                          	}
                          	pos1 = address1.indexOf("country");
                          	if (pos1>0) {
                          		// страна
                          		gos  += ", " + iobj2.getString("long_name");
                          	}                          	                       	                          
                          	
                          }
                          	
                          	
                          	JSONObject loc = iobj.getJSONObject("geometry");
                          	JSONObject loc2 = loc.getJSONObject("location");
                          	String lat = loc2.getString("lat");
                          	String lng = loc2.getString("lng");                        	
 
                           }
                       }                       
              
                   }
                   catch (JSONException e) { 
                     Log.d("iTaxi_Robot", "Ошибка "+e.getMessage());
                     Log.e("iTaxi_Robot",res);
                   }
                 // With no street_address result the string RobotConf11 is shown; otherwise street
                 // and number are shown as first,second.
                 if (tp==null) {
                     TextView rtv = (TextView)findViewById(R.id.street_find_on_map);	    	
                     rtv.setText(getResources().getString(R.string.RobotConf11));
                   }
                 else {
                     TextView rtv = (TextView)findViewById(R.id.street_find_on_map);	    	
                     rtv.setText("...");
                     rtv = (TextView)findViewById(R.id.street_find_on_map);	    	
                     if (rtv == null) return;
                     rtv.setText(tp.first+","+tp.second);
                   }
                 }
               }
                
            } catch (Exception e) {
                Log.e("iTaxi_Robot", e.getMessage());
            }
        }
    }
    
    
    // Выход по кнопкам меню
    public void MenuAllClick(View v){
    	
		// Tag 1 returns the point and street with RESULT_FIRST_USER, tag 2 returns
		// RESULT_CANCELED, and any other tag does nothing.
		Intent intent = new Intent();
		
		iButtonN1 TempButt = (iButtonN1)v;
		
		switch ( TempButt.tag )  {
		case 1:// Кнопка выбора точки на карте
			
			Bundle bundle = new Bundle();
			
			// The keys lng and lat are read from marker.b(); before the map is ready there is no
			// point yet, and the tap does nothing.
			if (marker == null)
				break;
			bundle.putFloat("lng", (float)marker.b().c_3);
			bundle.putFloat("lat", (float)marker.b().b);
			TextView street_find = (TextView)findViewById(R.id.street_find_on_map);
			// The street sent back is whatever the text view shows at that moment: the saved
			// street, a service reply or the layout's initial text.
			String	current_street = street_find.getText().toString();	
			
			bundle.putString("Street", current_street);
			
			intent.putExtras(bundle);
			
	        setResult(RESULT_FIRST_USER, intent);
	        finish();
	        
			break; 	
		case 2:// Кнопка возврат
	        intent = new Intent();
	        
	        setResult(RESULT_CANCELED, intent);
	        finish();
	             
	        }
	        
	    }	

	
	@Override
    public final void attachBaseContext(Context base) {
        // The context from LocaleContext.applyLocale becomes the base before any resource is
        // loaded, so strings such as the titles resolve through it.
        super.attachBaseContext(LocaleContext.applyLocale(base));
    }
	
	@Override
	public final boolean onCreateOptionsMenu(Menu TempMenu) {

		// getActionBar() is the framework action bar; it is configured only when present, and true
		// is returned with no items added.
		ActionBar actionBar = getActionBar();

		if (actionBar != null) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.ButtonAnket);
		}
		
		return true;
	}
	
		
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		
		int itemId = item.getItemId();
		// Home finishes without setting a result, so the caller gets RESULT_CANCELED, and the
		// event is still passed to super.
		if (itemId == android.R.id.home) {

			finish();
			
		}
		return super.onOptionsItemSelected(item);
	}	
	
}
