/*
 * Builds the driver profile screen from data cached in shared preferences. onCreateView first asks
 * the host MainActivity to send a get_main_pers_info request. It then parses the XML stored under
 * that same preference key into eight text fields and the phone and royalty lists, and loads the
 * driver photo. Finally it fills the text views and binds PhoneListAdapter and SchedulePayAdapter
 * to the lists, and fitListViewHeight sizes each list to its full content height. The parsed
 * fields and lists live on the fragment, so a later onCreateView with nothing cached shows the
 * values from the previous pass.
 */
package app.orders;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import androidx.fragment.app.Fragment;
import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.taxi068.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class ProfileFragment extends Fragment {

	
	public View profileView = null;
	/**
	 * Set in onAttach; onCreateView casts it to MainActivity, so the host must be of that type.
	 */
	public Activity hostActivity = null;
	
	/**
	 * Hold PhoneItem and RoyaltyItem objects; these same list objects back the adapters created in
	 * onCreateView.
	 */
	public ArrayList<Object> phones = new ArrayList<>();
	public ArrayList<Object> royalties = new ArrayList<>();
	public PhoneListAdapter phonesAdapter = null;
	public SchedulePayAdapter royaltiesAdapter = null;
	
	public String pers_info1 = "";
	public String pers_info2 = "";
	public String pers_info3 = "";
	public String pers_info4 = "";
	public String trans_info1 = "";
	public String trans_info2 = "";
	public String trans_info3 = "";
	public String trans_info4 = "";
	
	public ProfileFragment() {	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}
	
    /**
     * Non-static inner classes, so an instance can only be created with an enclosing
     * ProfileFragment, as the parser below does.
     */
    public final class PhoneItem	{
		
	    public String  number;
	    public String  type;
	    
	    public PhoneItem (){
	    	number = "";
	    	type = "";
	    }
		
	}
    
    public final class RoyaltyItem	{
		
	    public float 	rate;
	    public String 	name;
	    public String 	comment;
	    
	    public RoyaltyItem (){
	    	rate 	= 0;
	    	name 	= "";
	    	comment = "";
	    }
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		profileView = inflater.inflate(R.layout.pers_info, container, false);

		//-------------Профиль водителя
	   	//-------------Получаем данные о водителе
		String XMLPacket = "";
		// The request text depends on AppUtils.format: an XML element or a JSON object carrying
		// the same command name.
		if (AppUtils.format.equals("xml"))			
			XMLPacket =  "<mdv ver=\"1\" command=\"get_main_pers_info\" />";
		if (AppUtils.format.equals("json"))			
			XMLPacket = "{ \"cmd\":\"get_main_pers_info\" }";	
		((MainActivity) hostActivity).sendXmlPacket(XMLPacket,true,true,TimeUtil.deadlineAfter(15),false);
		
		
		// The cached reply is read from the get_main_pers_info preference; the default "0" means
		// nothing is cached and parsing is skipped.
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(hostActivity);
		String spinfo = sPref.getString("get_main_pers_info", "0");
		if (!spinfo.equals("0"))
		{
			try	{

				XMLPacket = spinfo;
				InputSource ins = new InputSource();			
				ins.setCharacterStream(new StringReader(XMLPacket));					
				Document document = null;	
				DocumentBuilderFactory factory;			
				try {
					factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder;
					builder = factory.newDocumentBuilder();
					// Parse errors are only printed, leaving document null.
					document = builder.parse(ins);	
				} catch (SAXException | IOException | ParserConfigurationException e1) {
					e1.printStackTrace();
				}
				
				// unparsable data leaves the previous values untouched
				if (document != null) {
					Element rootEl = document.getDocumentElement();	
					NodeList nodes = rootEl.getChildNodes();

					// Lists are emptied only after a successful parse, so each pass rebuilds them
					// instead of appending.
					phones.clear();
					royalties.clear();

					//Парсим данные
					for(int i = 0; i<nodes.getLength();i++){					 
						
						// Only direct children of the root are read; a repeated element name
						// overwrites the earlier value, and unknown names are ignored.
						Node node = nodes.item(i);						
						if (node.getNodeName().equals("pers_info1")) pers_info1	= node.getTextContent();										
						if (node.getNodeName().equals("pers_info2")) pers_info2	= node.getTextContent();
						if (node.getNodeName().equals("pers_info3")) pers_info3	= node.getTextContent();				
						if (node.getNodeName().equals("pers_info4")) pers_info4	= node.getTextContent();
						
						if (node.getNodeName().equals("trans_info1")) trans_info1	= node.getTextContent();										
						if (node.getNodeName().equals("trans_info2")) trans_info2	= node.getTextContent();
						if (node.getNodeName().equals("trans_info3")) trans_info3	= node.getTextContent();				
						if (node.getNodeName().equals("trans_info4")) trans_info4	= node.getTextContent();					 
						
						if (node.getNodeName().equals("phones")) {
							NodeList nodePhoneList = node.getChildNodes();						
							for(int k = 0; k<nodePhoneList.getLength();k++) {

								Node nodePhone =  nodePhoneList.item(k);
								PhoneItem phoneItem = new PhoneItem();
								
		                        // Every child of phones must be an element with p and type
		                        // attributes; any other node, such as whitespace text, has null
		                        // attributes, and the exception ends the parse in the outer catch,
		                        // keeping items already added.
		                        phoneItem.number = nodePhone.getAttributes().getNamedItem("p").getNodeValue();
		                        phoneItem.type = nodePhone.getAttributes().getNamedItem("type").getNodeValue();
		                        
		                        phones.add(phoneItem);
		                        								
							}
							
						}				
							
						if (node.getNodeName().equals("royalties")) {
							NodeList nodeRoyaltList = node.getChildNodes();						
							for(int k = 0; k < nodeRoyaltList.getLength();k++) {

								Node nodeMobile =  nodeRoyaltList.item(k);
								RoyaltyItem royaltyItem = new RoyaltyItem();
								
		                        royaltyItem.name = nodeMobile.getAttributes().getNamedItem("name").getNodeValue();
		                        // The m attribute is parsed as a float, so m="12.5" gives rate
		                        // 12.5; a non-number throws and ends the parse the same way. The
		                        // element's text becomes the comment.
		                        royaltyItem.rate = Float.parseFloat(nodeMobile.getAttributes().getNamedItem("m").getNodeValue());
		                        royaltyItem.comment	= nodeMobile.getTextContent();
		                        
		                        Log.d("iTaxi_Profile", "name="+ royaltyItem.name + " m=" + royaltyItem.rate + " comm=" + royaltyItem.comment);
		                        royalties.add(royaltyItem);
		                        								
							}						
						}	
					}				
				}
				
			}catch (Exception ex){
				Log.d("iTaxi_Profile", "Ошибка:"+ex.getMessage());
		    }			
			
		}		

    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(hostActivity);
		// PhotoDriver holds the stored photo string; an empty string or "0" selects the bundled
		// profile drawable.
		String pictODriver = sharedPref.getString("PhotoDriver", "0");
		ImageView driver = (ImageView) profileView.findViewById(R.id.foto_driver);
		if(pictODriver.equals("") || pictODriver.equals("0")) {
			
			if(driver!=null){

				Bitmap icon = BitmapFactory.decodeResource(hostActivity.getResources(),R.drawable.profile); 
				driver.setImageBitmap(icon);
			}
			
		}else{
			// Otherwise the host's byteEncoder turns the stored string into image bytes for
			// BitmapFactory.
			byte[] myEncodeByte	= ((MainActivity) hostActivity).byteEncoder.decodeBytes(pictODriver);
			if(driver!=null){					        	        
			     Bitmap bitmap = BitmapFactory.decodeByteArray(myEncodeByte, 0, (int) myEncodeByte.length);
			    driver.setImageBitmap(bitmap);						            	    
			}		
			
		}
				
		Log.d("iTaxi_Profile", "createTabContent LoadParameter>> 2");
		
		// Text views are filled from the fields whether or not this pass parsed anything.
		TextView edit_pers_info1 = (TextView) profileView.findViewById(R.id.pers_info1);
		edit_pers_info1.setText(pers_info1);	
		TextView edit_pers_info2 = (TextView) profileView.findViewById(R.id.pers_info2);
		edit_pers_info2.setText(pers_info2);	
		TextView edit_pers_info3 = (TextView) profileView.findViewById(R.id.pers_info3);
		edit_pers_info3.setText(pers_info3);	
		TextView edit_pers_info4 = (TextView) profileView.findViewById(R.id.pers_info4);
		edit_pers_info4.setText(pers_info4);	
		
		TextView edit_trans_info1 = (TextView) profileView.findViewById(R.id.trans_info1);
		edit_trans_info1.setText(trans_info1);	
		TextView edit_trans_info2 = (TextView) profileView.findViewById(R.id.trans_info2);
		edit_trans_info2.setText(trans_info2);	
		TextView edit_trans_info3 = (TextView) profileView.findViewById(R.id.trans_info3);
		edit_trans_info3.setText(trans_info3);	
		TextView edit_trans_info4 = (TextView) profileView.findViewById(R.id.trans_info4);
		edit_trans_info4.setText(trans_info4);	
		
		Log.d("iTaxi_Profile", "createTabContent LoadParameter>> 3");
        // Moves the scroll view back to its top so the profile opens at the start.
        ScrollView sv = (ScrollView) profileView.findViewById(R.id.scrollView1);
        if(sv!=null){
			sv.fullScroll(View.FOCUS_UP);
	        sv.scrollTo(0, 0);
		}
        
        try	{
        	
        	// Not focusable, so the lists do not take focus when the screen is shown.
        	ListView phonesLV = ((ListView) profileView.findViewById(R.id.phones_listView));
        	phonesLV.setFocusable(false);
        	
        	// A new adapter is built on each onCreateView over the shared lists.
        	phonesAdapter = new PhoneListAdapter(hostActivity, phones);
        	phonesLV.setAdapter(phonesAdapter);
        	phonesAdapter.notifyDataSetChanged();
        	
        	ListView royaltiesLV = ((ListView) profileView.findViewById(R.id.royalties_ListView));
        	royaltiesLV.setFocusable(false);
        	
        	royaltiesAdapter = new SchedulePayAdapter(hostActivity, royalties);
        	royaltiesLV.setAdapter(royaltiesAdapter);
        	royaltiesAdapter.notifyDataSetChanged();
        	
        	//Растянуть список на всю длину
        	fitListViewHeight(phonesLV);
        	fitListViewHeight(royaltiesLV);
			
		}catch (Exception ex){
			Log.d("iTaxi_Profile", "Ошибка Profile:"+ex.getMessage());
	    }		
		
	
		return profileView;
	} 
    
    /**
     * Sets a ListView's height to the sum of its row heights plus the dividers between them, so
     * every row shows without inner scrolling; returns early when there is no adapter.
     */
    public static void fitListViewHeight(ListView vListView) {
    	
    	Adapter adapter = vListView.getAdapter();   
        if (adapter == null) 
        {
            return;
        }
        
        // Each row is measured with an UNSPECIFIED spec built from the list's current width, and
        // its measured height is added to the total.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(vListView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        
        int i;
        for (i = 0; i < adapter.getCount(); i++)
        {
            // The previous row view is passed back as convertView; layout params set on the first
            // row stay with it whenever the adapter reuses that view.
            view = adapter.getView(i, view, vListView);
            if (i == 0) {                
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }         
        // The loop's count adds one divider per row and the next lines remove one, leaving n-1:
        // three 60 px rows with a 2 px divider give 180 + 6 - 2 = 184 px.
        totalHeight = totalHeight + (i * vListView.getDividerHeight());
        
        // The list must already have layout params, as one inflated from a layout does; only the
        // height is changed.
        ViewGroup.LayoutParams params = vListView.getLayoutParams();
        params.height = totalHeight - vListView.getDividerHeight();
        vListView.setLayoutParams(params);
      
    }
    
}
