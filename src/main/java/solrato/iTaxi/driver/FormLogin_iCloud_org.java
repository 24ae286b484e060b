/*
 * Drives an organisation search that fills a list and stores the picked entry in default
 * preferences. Typing at least two characters starts an OrgRequestTask with "FindOrg" and the
 * text. That task reports back to responseHandler with a JSON array, which is turned into
 * ContactInfo items in orgs, and the adapter is notified. Tapping an item saves its name, UUID and
 * city under the "findorginfo_*" keys and closes the screen. FormLogin_iCloud1 then reads those
 * keys.
 */
package solrato.iTaxi.driver;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.orders.ContactInfo;
import app.orders.LocaleContext;
import app.orders.OrgInfoAdapter;
import app.orders.OrgRequestTask;

import java.util.ArrayList;

import solrato.iTaxi.taxi068.R;

import org.json.JSONArray;
import org.json.JSONException;

public class FormLogin_iCloud_org extends Activity{
	
	public static final int defaultIndex;
	
	static {
		defaultIndex = 0;
	}
	
	/**
	 * ContactInfo fields hold different data than their names suggest: name holds the uuid, phone
	 * the display name, and email the city. For example, {"uuid":"u1","name":"A","city":"B"} is
	 * saved as findorginfo_name "A", findorginfo_uuid "u1" and findorginfo_city "B".
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        	try{
        		ContactInfo company = (ContactInfo)orgs.get(arg2);
        		
        		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(FormLogin_iCloud_org.this);
        		SharedPreferences.Editor ed = pref.edit();
        		ed.putString("findorginfo_name", company.phone);
        		ed.putString("findorginfo_uuid", company.name);
        		ed.putString("findorginfo_city", company.email);
        		// The values are written before finish() so the login screen sees them when it
        		// resumes.
        		ed.commit();
        		finish();
        		
        	}catch( Exception e ){
        		Log.e("iTaxi_Cloud", e.getMessage());
        	}
        }
    };
    
    /**
     * Attached to the search field, but it does nothing on focus changes.
     */
    public EmptyFocusListener focusListener = new EmptyFocusListener();
    
    public TextWatcher searchWatcher = new TextWatcher() {
        public void afterTextChanged(Editable Input) {
            // Действия, выполняемые после изменения текста в строке
        	find(Input.toString());
        }
        public void beforeTextChanged(CharSequence Input, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence Input, int start, int before, int count) {
        }
    };
    
    @Override
	public final void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleContext.applyLocale(newBase));
	}
	
    @Override
	public final void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		
		setContentView(R.layout.login_find_taxi);
		orgAdapter=new OrgInfoAdapter(this,orgs);
		ListView list=(ListView)findViewById(R.id.company_listView);
		list.setAdapter(orgAdapter);
		list.setOnItemClickListener(itemClickListener);
		EditText names=(EditText)findViewById(R.id.find_editText);
		names.setOnFocusChangeListener(focusListener);
		names.addTextChangedListener(searchWatcher);
	}
    
    private void find( String str ){
    	EditText txt=(EditText)findViewById(R.id.find_editText);
    	// Text shorter than two characters starts no request and leaves the current list as it is.
    	if (str.length()>=2){
        	ProgressBar pb=(ProgressBar)findViewById(R.id.find_name_org);
			pb.setVisibility(pb.VISIBLE);
        	// Earlier tasks are not cancelled. Each reply clears and refills orgs, so the list
        	// shows whichever reply is handled last.
        	OrgRequestTask task = new OrgRequestTask(this,responseHandler);
			task.execute(new String[]{"FindOrg",str});
        }
    }
    
    public ArrayList<Object> orgs = new ArrayList<Object>();
    public OrgInfoAdapter orgAdapter=null;
    
    public final Handler responseHandler=new Handler() {
        public void handleMessage(Message msg) {
        	Bundle value=msg.getData();
        	// Only messages with arg1 3 and action "FindOrg" are handled; ActionName must be
        	// present or the equals call throws.
        	if(msg.arg1==3){
        		String actionName=value.getString("ActionName");
        		String messageText=value.getString("MessageText");
        		if(actionName.equals("FindOrg")){
        			ProgressBar pb=(ProgressBar)findViewById(R.id.find_name_org);
        			// The progress bar is hidden before parsing, so it disappears even when the
        			// reply is not valid JSON.
        			pb.setVisibility(pb.INVISIBLE);
        			try{
        				JSONArray orgs_new=new JSONArray(messageText);
        				orgs.clear();
					for(int i=0; i<orgs_new.length(); i++){	
						ContactInfo org=new ContactInfo();
						org.name=orgs_new.getJSONObject(i).getString("uuid");
	            		org.phone=orgs_new.getJSONObject(i).getString("name");
	            		org.email=orgs_new.getJSONObject(i).getString("city");
	            		orgs.add(org);
					}
				}catch( JSONException e ){
					Log.e("iTaxi_Cloud", "FindOrg", e);
				}
        			orgAdapter.notifyDataSetChanged();
        		}
        	}
        }
    };

}
