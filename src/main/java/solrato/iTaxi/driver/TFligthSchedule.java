/*
 * Shows flight arrivals and departures for several airports, one tab per airport. The schedule
 * JSON is kept in default preferences under "JSONAir"; when it is absent, or on the Update button,
 * a FeedbackTask posts device details over HTTP on a background thread and hands the reply to
 * ResultHandler. ResultHandler stores the reply, parseSchedule rebuilds the airports list from it,
 * and setupTabs recreates the tabs, whose views TabContentCreator builds from that list.
 * Independently, the activity binds to SolratoService and sends it message 0 on resume and 1 on
 * pause through sendToService.
 */
package solrato.iTaxi.driver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import app.orders.AppUtils;
import app.orders.AuthData;
import app.orders.FlightNumberAdapter;
import app.orders.LocaleContext;
import app.orders.SettingsManager;

import solrato.iTaxi.taxi068.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TFligthSchedule extends AppCompatActivity {
	/**
	 * Filled from AppUtils.sessionKey in onCreate and posted as DeviceId with every schedule
	 * request.
	 */
	public String deviceId = "";
	/**
	 * Rebuilt by parseSchedule; the position of each entry is also its tab tag, so
	 * TabContentCreator can find the airport by parsing the tag.
	 */
	public ArrayList<AirportSchedule> airports = new ArrayList<AirportSchedule>();
	public TabContentCreator tabContentFactory = null;
	public static final int initialTab = 0;
	/**
	 * Built while the activity is constructed on the main thread, so messages that FeedbackTask
	 * sends from its worker thread are handled on the UI thread.
	 */
	public final ResultHandler resultHandler = new ResultHandler();
 @Override
    public final void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
	 	// The preference is stored as a string: "1" picks the black theme, "2" the white one,
	 	// anything else keeps the default. setTheme runs before setContentView so the inflated
	 	// layout uses the chosen theme; a non-numeric value makes parseInt throw here.
	 	int Values = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("UseInthernalTheme","0"));
	 	 if(Values==1) {
	 		setTheme(R.style.BlackTheme);
			  }
			 if(Values==2) {
				 setTheme(R.style.WhiteTheme);
			  }
    setContentView(R.layout.flight_schedule);
    tabContentFactory = new TabContentCreator();
    Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
    setSupportActionBar(toolbar);  
    TMainClassApp tMainClassApp = ((TMainClassApp) this.getApplication());
    SettingsManager settings = tMainClassApp.session;
    this.deviceId = AppUtils.sessionKey;
   
    // The tag field tells MenuAllClick which button was pressed: 1 reloads the schedule, 2 closes
    // the screen.
    iButtonN1 buttonN1 = (iButtonN1) findViewById(R.id.LeftButton);
    buttonN1.setTextAndIcon(getResources().getString(R.string.Update),R.drawable.a1b); 
    buttonN1.tag = 1;
    buttonN1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MenuAllClick(view);
		}
	});
    
    // The centre button is blanked with tag -1 and gets no click listener.
    buttonN1 = (iButtonN1) findViewById(R.id.CenterButton);
    buttonN1.setTextAndIcon("",0); 
    buttonN1.tag = -1;

    buttonN1 = (iButtonN1) findViewById(R.id.RigthButton);
    buttonN1.setTextAndIcon(getResources().getString(R.string.ButtonBack),R.drawable.a1bm); 
    buttonN1.tag = 2;
    buttonN1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MenuAllClick(view);
		}
	});


		SharedPreferences mainPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	String JSONTextAir = mainPreferences.getString("JSONAir", "");
	// With nothing cached, airports is still empty when setupTabs runs below, so no tabs appear
	// until ResultHandler calls setupTabs again after the download.
	if(JSONTextAir.equals("")) {
          final FeedbackTask task = new FeedbackTask(resultHandler);
          task.execute(new String[]{"FeedBack","",""});
	  showDialog(0);
	}
  else {
    parseSchedule(JSONTextAir);
  }    
  setupTabs();

  try {
      serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Passes replyMessenger to the service as replyTo, then sends the resume message
                // here, because the onResume call normally runs before the connection exists and
                // sendToService ignores it.
                serviceMessenger = new Messenger(service);
                try {
                    Message msg = new Message();
                    msg.what = 65530;
                    msg.replyTo = replyMessenger;
                    serviceMessenger.send(msg);
                    sendToService(0);
                } catch (RemoteException e) {
                    Log.e("iTaxi_Flight",e.getMessage());
                }
            }
            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };
        // Flags of 0 mean bindService does not create the service by itself; startService is what
        // launches it, and the waiting binding then connects.
        if (bindService(
                new Intent(this, SolratoService.class).setPackage(this.getPackageName()),
                serviceConnection,
                0)) {
            startService(
                    new Intent(this, SolratoService.class).setPackage(this.getPackageName())
            );
        }
    } catch(Exception e) {
        Log.e("iTaxi_Flight",e.getMessage());
    }

  }
 
   /**
    * Update starts the same download path as the first launch, with the progress dialog 0 shown
    * until ResultHandler removes it.
    */
   public void MenuAllClick(View Sender) {
        iButtonN1 button = (iButtonN1)Sender;
        Log.d("iTaxi_Flight", "Нажата кнопка=>"+button.tag);
        if(button.tag == 1) {
	  final FeedbackTask task = new FeedbackTask(resultHandler);
          task.execute(new String[]{"FeedBack","",""});
	  showDialog(0);
	return;
	}
     if(button.tag == 2) {
        finish();
     }
     
   }
  /**
   * Only tags "0" to "3" produce a view; any other tag returns null, so at most four airport tabs
   * get content. Each tab gets its own inflated tab_fligth layout with one adapter over the
   * arrivals list and one over the departures list.
   */
  public final class TabContentCreator implements TabHost.TabContentFactory {
    public final View createTabContent(String tag) {
      AirportSchedule airport = null;
      FlightNumberAdapter arrivalAdapter = null, departureAdapter = null;
      View view = null;
      if(tag.equals("0")) {
		view = getLayoutInflater().inflate(R.layout.tab_fligth, null);
		airport = airports.get(Integer.parseInt(tag));
		arrivalAdapter = new FlightNumberAdapter(TFligthSchedule.this, airport.arrivals);
		departureAdapter = new FlightNumberAdapter(TFligthSchedule.this, airport.departures);
      } else if(tag.equals("1")) {
		view = getLayoutInflater().inflate(R.layout.tab_fligth, null);
		airport = airports.get(Integer.parseInt(tag));
		arrivalAdapter = new FlightNumberAdapter(TFligthSchedule.this, airport.arrivals);
		departureAdapter = new FlightNumberAdapter(TFligthSchedule.this, airport.departures);
     } else if(tag.equals("2")) {
		view = getLayoutInflater().inflate(R.layout.tab_fligth, null);
		airport = airports.get(Integer.parseInt(tag));
		arrivalAdapter = new FlightNumberAdapter(TFligthSchedule.this, airport.arrivals);
		departureAdapter = new FlightNumberAdapter(TFligthSchedule.this, airport.departures);
      } else if(tag.equals("3")) {
		view = getLayoutInflater().inflate(R.layout.tab_fligth, null);
		airport = airports.get(Integer.parseInt(tag));
		arrivalAdapter = new FlightNumberAdapter(TFligthSchedule.this, airport.arrivals);
		departureAdapter = new FlightNumberAdapter(TFligthSchedule.this, airport.departures);
     } else {
		return null;
     }
    ListView arrivalList = (ListView)view.findViewById(R.id.arrivals_list);
    arrivalList.setAdapter(arrivalAdapter);
    ListView departureList = (ListView)view.findViewById(R.id.departure_list);
    departureList.setAdapter(departureAdapter);
    return view;
  }
  }
  
  
  /**
   * Called once in onCreate and again after each successful download, so the existing tabs are
   * cleared first; setup must precede any tab call on this TabHost.
   */
  public final void setupTabs() {
    TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
    tabHost.setup();
    tabHost.clearAllTabs();
    
    /* Create tabs for the tab host one at a time */
    for (int i = 0; i < airports.size(); i++) {
      AirportSchedule airport = airports.get(i);
      // Tag is the airport's index as a string, e.g. the third airport gets "2", which
      // TabContentCreator turns back into index 2.
      TabHost.TabSpec tabSpec = tabHost.newTabSpec("" + i);
      
      String airportCode = airport.name;
      tabSpec.setIndicator(airportCode);
      tabSpec.setContent(tabContentFactory);
      tabHost.addTab(tabSpec);
    }
    // Selects tab "0"; with no airports there is no such tab.
    tabHost.setCurrentTabByTag(initialTab + "");
  }
    

    /**
     * Expects an object with Result, ErrTXT and an "airoport" array whose entries hold Name,
     * direction_in and direction_out arrays of flights. If the text does not parse at all,
     * NumResult stays empty and the error branch runs with an empty message.
     */
    public final void parseSchedule(String JSONTextAir) {
		JSONObject   jsonObject = null;
		String NumResult ="";
		String TextErr="";
		try {
		 jsonObject = new JSONObject(JSONTextAir);
		  NumResult = jsonObject.getString("Result");
		  TextErr = jsonObject.getString("ErrTXT");

		  Log.d("iTaxi_Flight", "Result:"+jsonObject.getString("Result"));
		  Log.d("iTaxi_Flight", "ErrTXT:"+jsonObject.getString("ErrTXT"));
		  
		} catch (JSONException e) {
		  Log.d("iTaxi_Flight", "Ошибка:"+e.getMessage());

		}
		// Any Result other than "Done" removes the progress dialog and shows ErrTXT in alert 1
		// instead of replacing the current airports.
		if(!NumResult.equals("Done")) {
	  // an error answer is not kept as the schedule, so the next start asks again
	  PreferenceManager.getDefaultSharedPreferences(this).edit().remove("JSONAir").commit();
	  removeDialog(0);
	  Bundle args = new Bundle();
	  args.putString("Title","Ошибка");
	  args.putString("Label",TextErr);
	  showDialog(1,args);
		return;
		}
	JSONArray jaAir = null;

	try {
            jaAir = jsonObject.getJSONArray("airoport");
        } catch (JSONException e) {
            Log.d("iTaxi_Flight", "Ошибка2:"+e.getMessage());
        }

	// Empties each old airport's lists and then the airports list, so the new schedule replaces
	// the old one instead of being appended.
	for(int i =0; i<airports.size();i++) {
	  AirportSchedule airport = airports.get(i);
	  for(int j=0; j<airport.arrivals.size();j++) {
		AuthData au = airport.arrivals.get(j);
		airport.arrivals.set(j, null);
	  }
	  airport.arrivals.clear();

	  for(int j=0; j<airport.departures.size();j++) {
		AuthData au = airport.departures.get(j);
		airport.departures.set(j, null);
	  }

	  airport.departures.clear();
	  airports.set(i, null);
	}
	airports.clear();
	
	int numairports = jaAir.length();
	JSONArray direction_in = null;
	JSONArray direction_out = null;
        for (int i = 0; i < numairports; i++) {
	  AirportSchedule airport = new AirportSchedule();
	  try {
		JSONObject anAir = jaAir.getJSONObject(i);
		Log.d("iTaxi_Flight",anAir.getString("Name"));
		airport.name = anAir.getString("Name");
		direction_in = anAir.getJSONArray("direction_in");
		direction_out = anAir.getJSONArray("direction_out");

	  } catch(JSONException e) {
		Log.d("iTaxi_Flight", "Ошибка3:"+e.getMessage());
	  }
	  // Each flight is kept in an AuthData: City goes to login, FligthNumber to password, Time to
	  // token and Comment to server, which is how FlightNumberAdapter receives them.
	  for(int j=0;j < direction_in.length();j++) {
		AuthData au = new AuthData();
		try {
		  JSONObject jTAFlight = direction_in.getJSONObject(j);
		  au.login = jTAFlight.getString("City");
	          au.password = jTAFlight.getString("FligthNumber");
 		  au.token  = jTAFlight.getString("Time");
		  au.server  = jTAFlight.getString("Comment");
		  String Date= jTAFlight.getString("Date");
		} catch(JSONException e) {
		Log.d("iTaxi_Flight", "Ошибка4:"+e.getMessage());		
		}
	  // A flight is added even when reading one of its fields failed; the fields read before the
	  // failure stay set.
	  airport.arrivals.add(au);		
	  }

	  for(int j=0;j < direction_out.length();j++) {
		AuthData au = new AuthData();
		try {
		  JSONObject jTAFlight = direction_out.getJSONObject(j);
		  au.login = jTAFlight.getString("City");
	          au.password = jTAFlight.getString("FligthNumber");
 		  au.token  = jTAFlight.getString("Time");
		  au.server  = jTAFlight.getString("Comment");
		  String Date= jTAFlight.getString("Date");
		} catch(JSONException e) {
		Log.d("iTaxi_Flight", "Ошибка5:"+e.getMessage());		
		}
	  airport.departures.add(au);		
	  }
	  airports.add(airport);
	}
   }
   


    /**
     * One airport's tab data: the tab label and two flight lists filled by parseSchedule.
     */
    public final class AirportSchedule {
	public String name = null;
        public ArrayList<AuthData> arrivals = new ArrayList<AuthData>();
        public ArrayList<AuthData> departures = new ArrayList<AuthData>();
	public AirportSchedule() {
	}
  }


    /**
     * Given to the service as replyTo when the connection opens; its messages go to ReplyHandler.
     */
    public final Messenger replyMessenger = new Messenger(new ReplyHandler());
    public Messenger serviceMessenger = null;
    public ServiceConnection serviceConnection = null;
    /**
     * Does nothing until onServiceConnected has set serviceMessenger. The message carries what 1
     * and arg1 2002 with the caller's value in arg2: 0 from onResume and the connection callback,
     * 1 from onPause.
     */
    public final void sendToService(int param) {
        if (serviceMessenger==null)
            return;
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 2002;
        msg.arg2 = param;
        try {
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            Log.e("iTaxi1", "Ошибка:" + ex.getMessage());
        }
    }

    /**
     * Switches on arg1; for 4 it reads the data bundle and does nothing more, and other values are
     * ignored.
     */
    public final class ReplyHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 4:
                	Bundle bundle4 = msg.getData();
                	if(bundle4 == null) {
                		break;
                	}
                	break;
                default:break;
            }
        }
    }
 
  public ProgressDialog progressDialog= null;
    @Override
    public final Dialog onCreateDialog(int id, final Bundle args) {
        switch (id) {
          case (0):
	    progressDialog = new ProgressDialog(this);
	    progressDialog.setMessage(getResources().getString(R.string.TitleRecivDate));
	    return progressDialog;
	  case 1:
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	    builder.setMessage(args.getString("Label"));
	    builder.setTitle(args.getString("Title"));
	    builder.setNegativeButton(R.string.ButtonBack, new DialogCancelListener());
	    return builder.create();
	default:
	  return null;
        }
    }

   @Override
    public final void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        switch (id) {
	  case 1:
	    if (args==null) 
              return;
	    AlertDialog messageBox = ((AlertDialog)dialog);
	    messageBox.setMessage(args.getString("Label"));
        }
    }


 @Override
    public final void attachBaseContext(Context newBase) {
        Context context = LocaleContext.applyLocale(newBase);
        super.attachBaseContext(context);
    }
  
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.show();
		actionBar.setTitle(R.string.AirRaise);

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	    actionBar.setDisplayShowTitleEnabled(true);
        return true;
    }
  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
   case android.R.id.home:
     finish();
            break;
 
            default:
            }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        sendToService(1);
        super.onPause();
    }

    @Override
    public final void onResume() {
        sendToService(0);
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        unbindService(serviceConnection);
        super.onDestroy();
    }
    
  /**
   * Acts only on messages with arg1 2, which postResult builds. arg2 selects the outcome: 10
   * closes the screen, 2 shows a connection error, 3 delivers the server reply.
   */
  public final class ResultHandler extends Handler {
      @Override
      public final void handleMessage(Message msg) {
          if(msg.arg1==2) {
            Bundle bundle4 = msg.getData();
            if(bundle4 == null) {
              return;
            }
            if(msg.arg2 == 10) {
                finish();
            }
            // Each failed attempt of FeedbackTask posts its own code 2, so this alert can be shown
            // again on a later attempt.
            if(msg.arg2 == 2) {
	  removeDialog(0);
	  Bundle args = new Bundle();
	  args.putString("Title","Ошибка");
	  args.putString("Label",getString(R.string.ErrorConnectServer));
	  showDialog(1,args);
            }
            // The reply is stored before parsing; if it is not a "Done" answer, parseSchedule
            // removes it again, so the next start asks the server again.
            if(msg.arg2 == 3) {
		String ServRes = bundle4.getString("MessageText");
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TFligthSchedule.this).edit();
		editor.putString("JSONAir",ServRes);
  		editor.commit();
		parseSchedule(ServRes);
		removeDialog(0);
		setupTabs();
            }            
          }
      }
  }
   /**
    * Runs the schedule request off the UI thread and reports only through postResult messages to
    * the ResultHandler; its return value is not used.
    */
   public final class FeedbackTask extends AsyncTask {
        public Handler uiHandler = null;
        public FeedbackTask(ResultHandler _uiHandler) {
            uiHandler = _uiHandler;
        }
        @Override
        public final void onPreExecute() {
        }
        @Override
        public final void onCancelled() {
        }
      /**
       * Wraps the text in the bundle key "MessageText" that ResultHandler reads, with arg1 2 and
       * the outcome code in arg2.
       */
      public final void postResult(String ResultText,int ResultCode) {
	Message msg = new Message();
	msg.arg1 = 2;
	msg.arg2 = ResultCode;
	Bundle bundle = new Bundle();
	bundle.putString("MessageText",ResultText);
	msg.setData(bundle);
	uiHandler.sendMessage(msg);
      }
    
        @Override
       public final Object doInBackground(Object[] params) {
          Boolean bResult = false;
          StringBuffer buffer;
           // Up to three attempts, one second apart after a failure
           for(int o = 3;o>0;o-- ) {
           String userName = ((String[]) params)[0];
            if (!userName.equals("FeedBack")) {
                return null;
                }
            String ServerURL = ((String[]) params)[1];
            String ParDataPush = ((String[]) params)[2];
            buffer = new StringBuffer();
	            
	    String urlString;
	    // A non-zero port switches to a server built from the first "IP" entry of the JSON array
	    // stored as Server_IP in the package's shared preferences; a port of 0 uses the fixed
	    // schedule address.
	    int Port = PreferenceManager.getDefaultSharedPreferences(TFligthSchedule.this).getInt("PortFligthSchedule",0);
	    if(Port !=0) {
	    TMainClassApp tMainClassApp = (TMainClassApp)getApplication();
	    String IPServer="127.0.0.1";
	    urlString= getSharedPreferences("solrato.iTaxi.taxi068", MODE_MULTI_PROCESS).getString("Server_IP","");
	    if(!urlString.equals("")) {
	    try {
            JSONArray jsonArray = new JSONArray(urlString);
            if(jsonArray.length()>0) {
		JSONObject anIP = jsonArray.getJSONObject(0);
		IPServer=anIP.getString("IP");
            } 
	  } catch(Exception e) {
            Log.d("iTaxi_Flight", "JSON :"+e.getMessage());
	  }
	}
	    urlString= "http://"+IPServer+":"+Port;
	    Log.d("iTaxi_Flight", "URL:"+urlString);
	    } else
            urlString= "http://update.flightdata.example/flightschedule/";
            // Any exception inside this labelled block posts code 2 and leaves it with bResult
            // false, which leads to the one second pause and the next attempt.
            attempt: {
                        try {
                        URL url = new URL(urlString);
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestMethod("POST");
                            connection.setConnectTimeout(30000);
                            connection.setReadTimeout(30000);
                            connection.setDoOutput(true);
                            connection.setDoInput(true); 
                            connection.setRequestProperty("http.protocol.content-charset", "UTF-8");
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            connection.setRequestProperty("Accept", "application/json");
                            String postParameters="";
                            // The form body always has the device model, Android release and
                            // deviceId, each URL-encoded as UTF-8.
                            postParameters+="&DeviceModel="+URLEncoder.encode(android.os.Build.MODEL,"UTF-8");
                            postParameters+="&AndroidVersion="+URLEncoder.encode(android.os.Build.VERSION.RELEASE,"UTF-8");
                            postParameters+="&DeviceId="+URLEncoder.encode(TFligthSchedule.this.deviceId,"UTF-8");
                            connection.setRequestProperty("Content-Length", ""+Integer.toString(postParameters.getBytes().length));
                            OutputStream os = connection.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                            writer.write(postParameters);
                            writer.flush();
                            writer.close();
                            os.close();
                            int responseCode = connection.getResponseCode();
                            // A status other than 200 skips reading and leaves the buffer empty,
                            // and the code below still posts it as code 3.
                            if(responseCode ==HttpURLConnection.HTTP_OK) {
                                BufferedReader reader = null;
                                try {
                                   reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                                   String line;
                                   while ((line = reader.readLine()) != null) {
                                       buffer.append(line);
                                       }
                                        reader.close();
                                        reader=null;
                                   Log.d("iTaxi_Flight", buffer.toString());
                                   } catch (IOException e) {
                                      postResult("UnsupportedEncodingException:"+e.toString(), 2);
                                      bResult = false;
                                      break attempt;
                                   } finally {
                                 if (reader != null) {
                                    try {
                                            reader.close();
                                    } catch (IOException ex) {
                                            postResult("UnsupportedEncodingException:"+ex.toString(), 2);
                                            bResult = false; break attempt;
                                    }
                                 }
                                }
                            }
                                connection.disconnect();
                    } catch (MalformedURLException e) {
                            postResult("UnsupportedEncodingException:"+e.toString(), 2);
                        bResult = false; break attempt;
                    } catch (Exception e) {
                            postResult(e.toString(), 2);
                        bResult = false; break attempt;
                    }
        // Reached only when the block did not break, so a reply is posted once, as code 3, and the
        // loop returns at once.
        postResult(buffer.toString(), 3);
        bResult = true;
            }
        // After a failure the thread waits one second before the next of the three tries.
        if (!bResult)
           try { 
           Thread.sleep(1000);
           } catch (InterruptedException e) { 
           e.printStackTrace();
           }
        else
          return "OK отправлено";
       }
        // Reached only after all three attempts failed.
        if(bResult)
          return "OK отправлено";
        else
        return "Ошибка регистрации";
     }
        @Override
        public final void onPostExecute(Object result) {
            String resultText = (String) result;
        }
    }
}
