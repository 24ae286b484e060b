/*
 * Shows the driver's zone-change history in a list. When the fragment starts, it asks the server
 * for the history in the format named by AppUtils.format. When its view is built, it parses an XML
 * string stored in the default shared preferences under "history_zone_change" into ZoneChangeInfo
 * entries. The activity captured in onAttach is used by all three steps. The zones list is shared
 * with the adapter and refilled in place.
 */
package app.orders;

import android.util.Log;
import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;

import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.driver.OrderManager;
import solrato.iTaxi.driver.TMainClassApp;

public final class HistoryZoneFragment extends androidx.fragment.app.Fragment {
	public ZoneChangeAdapter adapter = null;
	public Activity activity = null;
	/**
	 * The adapter keeps a reference to this list, so loadHistory clears and refills it rather than
	 * replacing it.
	 */
	public ArrayList<ZoneChangeInfo> zones = new ArrayList<ZoneChangeInfo>();
	public View rootView = null;

	// Requests the zone change history from the server.
	@Override
	public void onStart() {
		super.onStart();

		// When AppUtils.format is neither "xml" nor "json", the request stays empty and is still
		// sent.
		String mRequest = "";

		if (AppUtils.format.equals("xml")) {
			mRequest = "<mdv ver=\"1\" command=\"history_zone_change\" />";
		}

		if (AppUtils.format.equals("json")) {
			mRequest = "{ \"cmd\":\"history_zone_change\" }";
		}

		((MainActivity)activity).sendXmlPacket(mRequest, true, true, TimeUtil.deadlineAfter(15), false);
	}

	public void loadHistory() {
		try {
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
			// A missing key yields "0". That passes the empty check, fails to parse, and the
			// method returns with zones already cleared.
			final String histString = pref.getString("history_zone_change", "0");

			if (!histString.equals("")) {
				// The list is cleared before parsing, so a parse failure leaves it empty rather
				// than holding older entries.
				zones.clear();

				final javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
				javax.xml.parsers.DocumentBuilder db = null;
				org.xml.sax.InputSource is = new org.xml.sax.InputSource();
				is.setCharacterStream(new java.io.StringReader(histString));
				org.w3c.dom.Document doc = null;
				try {
					db = dbf.newDocumentBuilder();
					doc = db.parse(is);
				} catch (final org.xml.sax.SAXException e) {
					e.printStackTrace();

					return;
				} catch (final java.io.IOException e) {
					e.printStackTrace();

					return;
				} catch (final javax.xml.parsers.ParserConfigurationException e) {
					e.printStackTrace();

					return;
				}
				// Only direct children of the root element are read, and each one named "I"
				// becomes one entry. A missing attribute makes getNamedItem return null, and the
				// outer catch logs the exception; entries added before that stay in the list.
				final org.w3c.dom.NodeList itemNodes = doc.getDocumentElement().getChildNodes();

				for (int pos = 0; pos < itemNodes.getLength(); pos++) {
					org.w3c.dom.Node page = itemNodes.item(pos);
					String Name = page.getNodeName();
					if (Name.equals("I")) {
						final ZoneChangeInfo z = new ZoneChangeInfo();
						page.getAttributes().getNamedItem("id").getNodeValue();
						z.timeStop = page.getAttributes().getNamedItem("time_stop").getNodeValue();
						z.zoneLength = page.getAttributes().getNamedItem("lenzone").getNodeValue();
						z.name = page.getAttributes().getNamedItem("name").getNodeValue();
						z.timeStart = page.getAttributes().getNamedItem("time_start").getNodeValue();
						z.who = page.getAttributes().getNamedItem("who").getNodeValue();

						zones.add(z);
					}
				}
			}
		} catch (final Exception e) {
			Log.e("iTaxi_HZC", "Ошибка:" + e.getMessage());
		}
	}

	@Override
	public void onAttach(final Activity localActivity) {
		super.onAttach(localActivity);
		// onCreateView and loadHistory both read activity, so onAttach must run before onCreateView.
		activity = localActivity;
	}

	@Override
	public android.view.View onCreateView(final android.view.LayoutInflater inflater, final android.view.ViewGroup container, final android.os.Bundle savedInstanceState) {
		rootView = inflater.inflate(solrato.iTaxi.taxi068.R.layout.form_news_list, container, false);
		OrderManager orderManager = ((TMainClassApp)activity.getApplication()).dataStore;

		adapter = new ZoneChangeAdapter(activity, zones);
		final android.widget.ListView listView = (android.widget.ListView)rootView.findViewById(solrato.iTaxi.taxi068.R.id.news_listView);
		// The list is filled synchronously before the adapter is attached, so the first layout
		// already shows the parsed entries.
		loadHistory();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		return rootView;
	}
}
