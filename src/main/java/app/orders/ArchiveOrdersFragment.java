/*
 * Shows the driver's archived orders in a list, filtered by a spinner with three entries. Picking
 * a filter sends a last_archive_orders_n2 request through MainActivity.sendXmlPacket, as XML or
 * JSON depending on AppUtils.format, and shows the progress bar. loadArchivedOrders reads the
 * reply stored under the same key in the default shared preferences. It parses the reply into
 * ArchiveOrder items in the shared orders list, rebinds the RecyclerView and hides the progress
 * bar. onAttach must run before onCreateView, which builds its adapters from the stored activity,
 * and loadArchivedOrders needs rootView, so it must come after onCreateView.
 */
package app.orders;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import androidx.fragment.app.Fragment;

import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.taxi068.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class ArchiveOrdersFragment extends Fragment {
  /**
   * Null until onCreateView inflates the layout; both the spinner listener and loadArchivedOrders
   * look their views up through it.
   */
  public View rootView	 	= null;
  public Activity activity = null;

  /**
   * The same list instance is given to OrderHistoryAdapter in onCreateView and in
   * loadArchivedOrders, which clears and refills it in place before rebinding.
   */
  public ArrayList<Object> orders = new ArrayList<Object>();
	
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.form_finance_and_hist_orders, container, false);

    Spinner sp = rootView.findViewById(R.id.archive_orders_spinner);

    // The position of a label in this array (0, 1 or 2) is the item value the listener sends.
    String[] mas = {activity.getString(R.string.archive_filter_1),activity.getString(R.string.archive_filter_2),activity.getString(R.string.archive_filter_3)};

    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, mas);

    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    sp.setAdapter(adapter1);
    sp.setSelection(0);

    sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
          // If AppUtils.format is neither "xml" nor "json", packet stays empty and the empty
          // string is what gets sent.
          String packet = "";
          Spinner sp = rootView.findViewById(R.id.archive_orders_spinner);
          if (AppUtils.format.equals("xml"))  packet = "<mdv ver=\"1\" command=\"last_archive_orders_n2\" item=\""+arg2+"\" />";
          if (AppUtils.format.equals("json")) packet = "{ \"cmd\":\"last_archive_orders_n2\", \"item\":\""+arg2+"\" "+"}";
        ((MainActivity)activity).sendXmlPacket(packet,true,true,System.currentTimeMillis()+15*1000,false);
        ProgressBar pb = rootView.findViewById(R.id.progressBar_load);
        // The bar stays visible until loadArchivedOrders sets it back to INVISIBLE.
        pb.setVisibility(View.VISIBLE);
      }
      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
      }
    });
	    
	RecyclerView recyclerView = rootView.findViewById(R.id.archive_orders_listView);
	recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
	recyclerView.setAdapter(new OrderHistoryAdapter(activity, orders));
	    
    return rootView;
  }
  
  
  /**
   * Rebuilds orders from the last stored reply. When the key is absent, or its value is "0",
   * parsing is skipped, orders keeps its current contents and is only rebound.
   */
  public void loadArchivedOrders()	{
    RecyclerView listView = rootView.findViewById(R.id.archive_orders_listView);
	    
    String mystr = PreferenceManager.getDefaultSharedPreferences(activity).getString("last_archive_orders_n2", "0");
	    
	if (!mystr.equals("0")) {
	  String value = "";
	  String cmd = "";
	  String err = "";

	  try {
		// Cleared before parsing. If parsing fails partway, only the items added before the
		// failure remain.
		orders.clear();
		// Labelled block: a parser failure breaks out of it with orders empty, and execution goes
		// on to the rebind at the end.
		xmlPacket:
		if (mystr.indexOf("<mdv")!=-1) {
		    InputSource is = new InputSource();

			is.setCharacterStream(new StringReader(mystr));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db;

			Document doc;
			try {
				db = dbf.newDocumentBuilder();
				doc = db.parse(is);
			} catch (SAXException | IOException | ParserConfigurationException e2) {
				e2.printStackTrace();
				break xmlPacket;
			}

			Element root = doc.getDocumentElement();
			NodeList children = root.getChildNodes();

			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);

				if (node.getNodeName().equals("I"))
				{
					ArchiveOrder item = new ArchiveOrder();

					// Every attribute here except is_show_check is required. getNamedItem returns
					// null for a missing one, so getNodeValue throws, as does parseInt on a
					// non-number. The outer catch logs the error and the remaining nodes are not
					// read.
					item.type = Integer.parseInt(node.getAttributes().getNamedItem("type").getNodeValue());
					item.orderUuid = node.getAttributes().getNamedItem("order_uuid").getNodeValue(); 
					item.tp = node.getAttributes().getNamedItem("tp").getNodeValue();
					item.os = node.getAttributes().getNamedItem("os").getNodeValue();
					item.typePay = node.getAttributes().getNamedItem("typepay").getNodeValue(); 
					item.teo = node.getAttributes().getNamedItem("teo").getNodeValue();
					item.money = node.getAttributes().getNamedItem("money").getNodeValue();
					item.start = node.getAttributes().getNamedItem("start").getNodeValue();
					item.stop = node.getAttributes().getNamedItem("stop").getNodeValue();
					item.numZakaz = node.getAttributes().getNamedItem("numzakaz").getNodeValue(); 
					value = node.getAttributes().getNamedItem("dist").getNodeValue(); 
					item.pname = node.getAttributes().getNamedItem("pname").getNodeValue();
					item.tmodel = node.getAttributes().getNamedItem("tmodel").getNodeValue();
					item.tmarka = node.getAttributes().getNamedItem("tmarka").getNodeValue();
					item.isDriverFeedback = Integer.parseInt(node.getAttributes().getNamedItem("is_driver_feedback").getNodeValue());

					// is_show_check is optional: if it is absent or not a number, the error is
					// swallowed and isShowCheck keeps the value ArchiveOrder gives it.
					try {
						NamedNodeMap map = node.getAttributes();
						try {
							item.isShowCheck = Integer.parseInt(map.getNamedItem("is_show_check").getNodeValue());
						} catch (Exception e) {}
					} catch (Exception e22) {}

					item.to = Integer.parseInt(node.getAttributes().getNamedItem("to").getNodeValue());
					item.osi = node.getAttributes().getNamedItem("osi").getNodeValue();
					item.comment = node.getAttributes().getNamedItem("comment").getNodeValue();
					value = node.getAttributes().getNamedItem("bb").getNodeValue();

					item.cm = node.getAttributes().getNamedItem("cm").getNodeValue();
					item.ab = node.getAttributes().getNamedItem("ab").getNodeValue();
					item.gnum = node.getAttributes().getNamedItem("gnum").getNodeValue();
					item.pfio = node.getAttributes().getNamedItem("pfio").getNodeValue();

					orders.add(item);
				}
			}
		} else {
			// ------------------- JSON -------------------
          JSONObject reader = new JSONObject(mystr);
          // result, err_txt and cmd must be present and be strings. A missing key throws
          // JSONException and any other type throws ClassCastException; both reach the outer catch
          // before any item is read.
          value = (String) reader.get("result");
          err = (String) reader.get("err_txt");
          cmd = (String) reader.get("cmd");

		  try
          {
            // Errors inside this block, such as a missing key in one entry, are logged by the
            // inner catch, and the entries added before that stay in orders.
            JSONArray orderes_ar = new JSONArray(reader.getString("items"));

            for (int i=0; i<orderes_ar.length(); i++)
            {
              JSONObject oder = orderes_ar.getJSONObject(i);
				ArchiveOrder item = new ArchiveOrder();

				item.type = oder.getInt("type");
				item.orderUuid = oder.getString("order_uuid"); 
				item.tp = oder.getString("tp");
				item.os = oder.getString("os");
				item.typePay = oder.getString("typepay"); 
				item.teo = oder.getString("teo");
				item.money = oder.getString("money");
				item.start = oder.getString("start");
				item.stop = oder.getString("stop");
				item.numZakaz = oder.getString("numzakaz"); 
				value = oder.getString("dist"); 
				item.pname = oder.getString("pname");
				item.tmodel = oder.getString("tmodel");
				item.tmarka = oder.getString("tmarka");
				item.isDriverFeedback = oder.getInt("is_driver_feedback");

				try {
					// Optional, as in the XML path: on failure isShowCheck keeps its existing
					// value.
					item.isShowCheck = oder.getInt("is_show_check");
				} catch (Exception e) {}

				item.to = oder.getInt("to");
				item.osi = oder.getString("osi");
				item.comment = oder.getString("comment");
				value = oder.getString("bb");

				item.cm = oder.getString("cm");
				item.ab = oder.getString("ab");
				item.gnum = oder.getString("gnum");
				item.pfio = oder.getString("pfio");

				orders.add(item);
              }
          }
          catch (Exception ex)
          {
            android.util.Log.e("iTaxi_Ord_Fin","Ошибка:"+ex.toString());
		  }
		}
	  } catch (Exception e) {
		android.util.Log.e("iTaxi_Ord_Fin","Ошибка:"+e.toString());
	  }
	}	    
	    
	// Reached whether parsing succeeded, failed or was skipped, so the list shows the current
	// orders and the progress bar shown by the spinner listener is hidden.
	listView.setAdapter(new OrderHistoryAdapter(activity, orders));
	ProgressBar pb = rootView.findViewById(R.id.progressBar_load);
	pb.setVisibility(View.INVISIBLE);
  }
  
  @Override
  public void onAttach(Activity activity) {
	super.onAttach(activity);
    this.activity = activity;
  }
}
