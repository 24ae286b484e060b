/*
 * Drives the shift-entry screen: it shows the activation fragment, binds to SolratoService and
 * registers replyMessenger with it once connected. Requests such as requestZones go to the service
 * through sendToService. Replies come back to ResponseHandler, which parses the XML payload. A
 * "txt_msg" reply shows a text and then closes the form or switches to the zone fragment. A
 * "list_zones" reply refills the shared zones list. showFragment swaps fragments in R.id.container
 * under the tags "EnterPassword" and "EnterZone", which setupMenu looks up.
 */
package solrato.iTaxi.driver;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import api.internal.SettingsStore;

import app.orders.AppUtils;
import app.orders.ActivationFragment2;
import app.orders.FareDetails;
import app.orders.LocaleContext;
import app.orders.OrderState2;
import app.orders.ZoneListAdapter;
import app.orders.ZonesFragment2;

import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.FragmentTransaction;

import androidx.core.internal.view.SupportMenu;


import util.Preconditions;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import solrato.iTaxi.taxi068.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FormEnterSmen extends AppCompatActivity {
		
	private static final String TAG="iTaxi_FormSmen";
	
	/**
	 * Handed to the service as msg.replyTo on connection, so every reply from the service lands in
	 * ResponseHandler on this activity's thread.
	 */
	public final Messenger replyMessenger=new Messenger(new ResponseHandler());
	/**
	 * Stays null until onServiceConnected runs, and sendToService sends nothing while it is null.
	 */
	public Messenger serviceMessenger=null;
	public ServiceConnection servConn=null;
	/**
	 * Refilled in place by each "list_zones" reply and cleared first, so zones from an earlier
	 * reply never remain alongside new ones.
	 */
	public ArrayList<Object> zones = new ArrayList<Object>();
	
	/**
	 * When true, a zone list in which at least one zone has a nonzero NumQueue closes the form.
	 */
	public Boolean finishOnEmpty=false;
	
	public Preconditions replyCodes=new Preconditions();
	public SettingsStore decoder=new SettingsStore(this,9);
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_form_activate);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		
		// The activation fragment is shown before the service is bound, so the form has content
		// even if binding fails.
		showFragment(1);
		try{
			servConn=new ServiceConnection()	{
					public void onServiceConnected(ComponentName name, IBinder service)	{
						try	{
							serviceMessenger = new Messenger(service);
							Message msg = new Message();
							// register this activity as the receiver of service replies
							msg.what = 65530;
							msg.replyTo = replyMessenger;
							serviceMessenger.send(msg);
						}
						catch (RemoteException e) {
							Log.e(TAG, "Err Create1: "+e.getMessage());
						}
					}
				
					public void onServiceDisconnected(ComponentName name) {}
				};
				
				// With flags 0 the bind does not create the service itself, so startService is
				// called to run it; the connection then reports onServiceConnected once the
				// service is up.
				boolean servS=bindService(new Intent(FormEnterSmen.this, SolratoService.class).setPackage(getPackageName()),servConn,0);
				
				if (servS) {
					startService(new Intent(FormEnterSmen.this, SolratoService.class).setPackage(getPackageName()));
				}
		}catch (Exception e) {
			Log.e(TAG, "Err Create: "+e.getMessage());
		}
	}
	
	@Override
	public final void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleContext.applyLocale(newBase));
	}
	
	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try{
			// Any intent carrying extras brings the form back to the activation fragment,
			// replacing whatever fragment was showing.
			if(intent.getExtras()!=null)showFragment(1);
		}catch (Exception e) {
			Log.e(TAG, "OnNewIntent !!!");
		}
	}

	@Override
	public final void onBackPressed() {
		finish();
	}

	@Override
	public final void onDestroy() {
		// Matches the bindService call in onCreate so the connection is released with the
		// activity.
		unbindService(servConn);
		super.onDestroy();
	}
	
	public final class ResponseHandler extends Handler	{
		@Override
		public final void handleMessage(Message msg){
			// Only messages with arg1 4 are read, and they are expected to carry the "BinData"
			// byte array; other messages are ignored.
			if(msg.arg1==4){
				byte[] value=msg.getData().getByteArray("BinData");
				
				// only replies to the shift and zone requests are handled here
				if((msg.arg2==56)||(msg.arg2==-2147483592)||(msg.arg2==57)){
					// Only the bytes after the first 39 are decoded into the reply text.
					String receiveXML=decoder.decode(value, 39, value.length-39);
				
					Log.d(TAG, "Start Прием XML ответа");
					
					// An empty decode result is dropped without parsing, so nothing on screen
					// changes.
					if(!receiveXML.equals("")){
						try{
							Document doc=null;
							Element root;
							NodeList elements;
							
							InputSource is=new InputSource();
							is.setCharacterStream(new StringReader(receiveXML));
							DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
							dbf.setExpandEntityReferences(false);
							DocumentBuilder db;
							// Any parse failure logs a stack trace and ends handling of this
							// message, leaving the form as it was.
							try{
								db=dbf.newDocumentBuilder();
								doc=db.parse(is);
							}catch(SAXException e){
								e.printStackTrace();
								return;
							}catch(IOException e){
								e.printStackTrace();
								return;
							}catch(ParserConfigurationException e){
								e.printStackTrace();
								return;
							}
							
							root=doc.getDocumentElement();
							elements=root.getChildNodes();
							Boolean showZone=false;
							Boolean finish=false;
							
							// The root element's "command" attribute decides the branch; a root
							// with neither "txt_msg" nor "list_zones" is parsed and then ignored.
							String typeCommand=root.getAttribute("command");
							if(typeCommand.equals("txt_msg")){
								OrderState2 myOrder=new OrderState2();
								// The cast keeps only the low 32 bits of the clock, so the title
								// can be negative.
								myOrder.title=""+(int)System.currentTimeMillis();
								for(int i=0;i<elements.getLength();i++){
									Node item=elements.item(i);
									if(item.getNodeName().equals("show_zones"))showZone=true;
									// A non-numeric ShowTime or SoundTime throws, and the outer
									// catch only logs it, so the text is not shown and the form
									// stays open.
									if(item.getNodeName().equals("ShowTime"))myOrder.count=Integer.parseInt(item.getTextContent());
									if(item.getNodeName().equals("SoundTime"))myOrder.priority=Integer.parseInt(item.getTextContent());
									if(item.getNodeName().equals("TXTMessage"))myOrder.subtitle=item.getTextContent();
									if(item.getNodeName().equals("StatusTaP_ID"))
										finish=true;
								}
								
								Log.d(TAG, "Отображаем полученное сообщение");
								TextView txtMsg=(TextView)findViewById(R.id.dialog_message_textView1);
								if(txtMsg!=null){
									// The message is rendered as HTML, and LinkMovementMethod
									// makes its links tappable.
									txtMsg.setText(Html.fromHtml(myOrder.subtitle));
									txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
								}
								// the text stays two seconds in view, then the form closes or goes on to the zones
								final boolean close=!finish||!showZone;
								postDelayed(new Runnable() {
									public void run() {
										try{
											if(close)finish();
											else showFragment(2);
										}catch(Exception e){
											Log.e(TAG, "Ошибка:"+e.getMessage());
										}
									}
								}, txtMsg!=null?2000:0);
							}
							
							if(typeCommand.equals("list_zones")){
								Integer numQueue=0;
								zones.clear();
								for(int i=0;i<elements.getLength();i++){
									Node item=elements.item(i);
									if(item.getNodeName().equals("Zone")){
										FareDetails zone=new FareDetails();
										// A Zone lacking ID, ActivCar, item1, item2 or Z_Name
										// throws here. The outer catch logs it, and the list keeps
										// the zones added so far without the adapter being
										// notified.
										zone.minPrice=Integer.parseInt(item.getAttributes().getNamedItem("ID").getNodeValue());
										try{zone.discount=Integer.parseInt(item.getAttributes().getNamedItem("NumQueue").getNodeValue());}catch (Exception e) {}
										try{Integer.parseInt(item.getAttributes().getNamedItem("Orders").getNodeValue());}catch (Exception e) {}
										zone.maxPrice=Integer.parseInt(item.getAttributes().getNamedItem("ActivCar").getNodeValue());
										zone.currency=item.getAttributes().getNamedItem("item1").getNodeValue();
										zone.comment=item.getAttributes().getNamedItem("item2").getNodeValue();
										zone.note=item.getAttributes().getNamedItem("Z_Name").getNodeValue();
										// Counts zones whose NumQueue is nonzero. For example,
										// NumQueue values 0, 3 and 0 give numQueue 1, which closes
										// the form when finishOnEmpty is true.
										if(zone.discount!=0)numQueue++;
										
										zones.add(zone);
									}
								}
								
								((ZoneListAdapter)((ListView)findViewById(R.id.ListViewOrders)).getAdapter()).notifyDataSetChanged();

								if((numQueue>0)&&(finishOnEmpty)) finish(); 
							}
							
						}catch(Exception e){
							Log.e(TAG, "Ошибка:"+e.getMessage());
						}	
					}
				}
			}
		}
	}
	
	public final int sendToService(String strXML,Boolean CallBackInfo,Boolean sendMeTimeSend, long myMaxTime,Boolean mainInSaveRAM){
		// Before the service connects the request is silently dropped; the return value is 0
		// whether or not the message was sent.
		if(serviceMessenger==null)return 0;
		
		Message msg=new Message();
		msg.what=1;
		msg.arg1=21;
		msg.arg2=0;

		Bundle mBundle=new Bundle();
		// The bundle keys are what the service reads. myMaxTime goes out as MaxWaitTime and
		// mainInSaveRAM as IS_Last_Send_Packets.
		mBundle.putString("XML", strXML);
		mBundle.putBoolean("CallBackInfo", CallBackInfo);
		mBundle.putBoolean("ControlTimeSend", sendMeTimeSend);
		mBundle.putLong("MaxWaitTime", myMaxTime);
		mBundle.putBoolean("IS_Last_Send_Packets", mainInSaveRAM);
		msg.setData(mBundle);
		
		try{
			try{
				serviceMessenger.send(msg);
			}catch (RemoteException e)	{
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		setupMenu(menu);
		return true;
	}
	
	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		setupMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.call_taxi) {
			String number = String.format("tel:+70000000000");
			Uri uri = Uri.parse(number);
			startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri));
		}
		
		// Forces onPrepareOptionsMenu to run again, so setupMenu rebuilds the menu after every
		// selection.
		invalidateOptionsMenu();
		return super.onOptionsItemSelected(item);
	}
	
	public final void setupMenu(Menu menu){
        // The menu is cleared on every create and prepare, so repeated calls never stack items.
        menu.clear();
        // Group dividers go through SupportMenu when available; the platform Menu call exists only
        // from API 28, so older platform menus skip it.
        if(menu instanceof SupportMenu)
            ((SupportMenu)menu).setGroupDividerEnabled(true);
        else {
            if (Build.VERSION.SDK_INT >= 28)
                menu.setGroupDividerEnabled(true);
        }
        
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		String lang=prefs.getString("lang","ru");

		Fragment fr2=getFragmentManager().findFragmentByTag("EnterPassword");
	    if((fr2!=null)&&(fr2.isVisible())){}
	    else{
		    Fragment fr=getFragmentManager().findFragmentByTag("EnterZone");
		    if(fr!=null){
		    	if(fr.isVisible()){
			    }
		    }
	    }
	}
	
	public final synchronized void showFragment(int viewID) {
		FragmentManager cr=getFragmentManager();
		android.app.FragmentTransaction ft2;
		
		try{
			// Any fragment in R.id.map is removed from both the support and the platform fragment
			// managers before the container is swapped.
			if(getSupportFragmentManager().findFragmentById(R.id.map) !=null){
				FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
				ft.remove(getSupportFragmentManager().findFragmentById(R.id.map));
				ft.commit();
			}
			
			if(getFragmentManager().findFragmentById(R.id.map) !=null){
				ft2=getFragmentManager().beginTransaction();
				ft2.remove(getFragmentManager().findFragmentById(R.id.map));
				ft2.commit();
			}
		}catch (Exception e) {
			Log.e(TAG, "ERR View Form map: "+e.getMessage());
		}
		
		// View IDs other than 1 and 2 only remove the map fragment and leave the container
		// unchanged.
		if(viewID==1){
			Log.d(TAG, "SetViewForm Fragment !!!");
			ActivationFragment2 newFragment=new ActivationFragment2();
			ft2=cr.beginTransaction();
			// The tag is how setupMenu finds this fragment again.
			ft2.replace(R.id.container, newFragment,"EnterPassword");
			ft2.commit();
		}
		if(viewID==2){
			ZonesFragment2 newFragment=new ZonesFragment2();
			ft2=cr.beginTransaction();
			ft2.replace(R.id.container, newFragment,"EnterZone");
			ft2.commit();
		}
	}
	
	public final void requestZones(){
		String msg="";
		// AppUtils.format picks the request encoding; a format that is neither "xml" nor "json"
		// sends an empty string.
		if(AppUtils.format.equals("xml"))		
			msg="<mdv ver=\"1\" command=\"list_zones\" />";
		if(AppUtils.format.equals("json"))
			msg="{ \"cmd\":\"list_zones\" }";
	
		// Asks for a reply and time control, with a 15 * 1000 = 15000 ms maximum wait.
		sendToService(msg,true,true,15*1000,false);
	}
	
}
