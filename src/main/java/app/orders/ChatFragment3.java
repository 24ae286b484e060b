package app.orders;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import androidx.fragment.app.Fragment;
import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.taxi068.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class ChatFragment3 extends Fragment
{
	public Timer                  refreshTimer = new Timer();
	public View                   rootView = null;
	public Activity               activity = null;
	public ChatAdapter            chatAdapter = null;
	public ArrayList<StatusRecord> messages = new ArrayList<StatusRecord>();
	public  Boolean scrollPending = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		try
		{
			rootView = activity.getLayoutInflater().inflate(R.layout.form_chat_order, null);
			RecyclerView rw = (RecyclerView) rootView.findViewById(R.id.ChatlistView);
			chatAdapter = new ChatAdapter(this.activity, messages);
			LinearLayoutManager llm = new LinearLayoutManager(this.activity);
			llm.setOrientation(1);
			rw.setLayoutManager(llm);
			rw.setAdapter(chatAdapter);

			ProgressBar pb=(ProgressBar)rootView.findViewById(R.id.update_progressBar);
			pb.setVisibility(View.INVISIBLE);

			ImageButton sendm = (ImageButton) rootView.findViewById(R.id.send_message);
			sendm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					String data = "";
					EditText chat_txt = (EditText) rootView.findViewById(R.id.chat_editText);
					if (chat_txt.getText().toString().equals("") == false) {
						try {
							if (AppUtils.format.equals("xml"))
								data = "<mdv ver=\"1\" command=\"" + "chat_pers_add_msg" + "\" >" + AppUtils.escapeForFormat(chat_txt.getText().toString()) + " </mdv>";
							if (AppUtils.format.equals("json")) {
								data = "{ \"cmd\":\"chat_pers_add_msg\",  \"msg\":\"" + AppUtils.escapeForFormat(chat_txt.getText().toString()) + "\" ";
								data += "}";
							}
							((MainActivity)activity).sendXmlPacket(data, true, true, TimeUtil.deadlineAfter(15), false);
							scrollPending = true;
						} catch (Exception e) {
							Log.e("iTaxi_Chat", "JSON :" + e.getMessage());
						}
						ProgressBar pb = (ProgressBar) rootView.findViewById(R.id.update_progressBar);
						pb.setVisibility(View.VISIBLE);
						chat_txt.setText("");
					}
					else
						Toast.makeText(activity, "\u041e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0443\u0435\u0442 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0434\u043b\u044f \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438.." , Toast.LENGTH_SHORT).show();
				}
			});

		} catch (Exception e) {
			Log.e("iTaxi_Chat", "AddCreateTab " + e.getMessage());
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
		String vlist = prefs.getString("chat_pers_get_msg", "");
		parseMessages(vlist);
		updateChat();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// The page goes with its screen: its poll timer goes too.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	// While visible, requests the chat messages every 7 seconds.
	@Override
	public void setUserVisibleHint(boolean isVisible)
	{
		super.setUserVisibleHint(isVisible);
		if (isVisible)
		{

			try
			{
				if (refreshTimer != null) {
					refreshTimer.cancel();
					refreshTimer = null;
				}
				refreshTimer = new Timer();
				refreshTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						try
						{
							if (activity != null)
							{
								String data = "";
								if (AppUtils.format.equals("xml"))
									data = "<mdv ver=\"1\" command=\""+"chat_pers_get_msg"+"\" > </mdv>";
								if (AppUtils.format.equals("json"))
									data = "{ \"cmd\":\"chat_pers_get_msg\" }";
								((MainActivity)activity).sendXmlPacket(data, true, true, System.currentTimeMillis() + 15000, false);
							} 
						} catch (Exception e) {
							Log.e("iTaxi_Chat", "RefreshChat:" + e.getMessage());
						}
					}
				}, 0, 7000);
			} catch (Exception e) {
				Log.e("iTaxi_Chat", e.getMessage());
			}
		} else
		{
			try
			{
				if (refreshTimer != null) {
					refreshTimer.cancel();
					refreshTimer = null;
				}
			} catch (Exception e) {
			}
		}
	}

	// Reloads the stored messages into the list and scrolls to the last one when needed.
	public void updateChat()
	{
		Log.e("iTaxi_Chat", "UpdateChatPers");

		try
		{
			ProgressBar l_pb = (ProgressBar) rootView.findViewById(R.id.update_progressBar);
			if (l_pb != null) {
				if (l_pb.getVisibility() == View.VISIBLE) {
					l_pb.setVisibility(View.INVISIBLE);
				}
			}

			RecyclerView rw = (RecyclerView) rootView.findViewById(R.id.ChatlistView);
			if (rw.getAdapter().getItemCount() == 0)
				scrollPending = true;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
			String vlist = prefs.getString("chat_pers_get_msg", "");
			parseMessages(vlist);
			if (chatAdapter != null) {
				chatAdapter.notifyDataSetChanged();
				if (scrollPending)
				{
					rw.scrollToPosition(rw.getAdapter().getItemCount()-1);
					scrollPending = false;
				}
			}
		} catch (Exception e) {
		}
	}

	// Parses a chat reply, either XML (<mdv ...>) or JSON, into the message list.
	public void parseMessages(String data)
	{
		if (data.equals(""))
			return;

		try {
			if (data.indexOf("<mdv") != -1)
			{
				String answer = data;
				Document doc = null;
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(answer));
				try
				{
					doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
				} catch (SAXException e) {
					e.printStackTrace();
					Log.d("iTaxi_Chat",answer);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("iTaxi_Chat",answer);
					return;
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					Log.d("iTaxi_Chat",answer);
					return;
				}
				NodeList nodeList = doc.getDocumentElement().getChildNodes();
				messages.clear();
				for (int i = 0; i < nodeList.getLength(); i++) 
				{
					Node node = nodeList.item(i);
					if (node.getNodeType() != Node.ELEMENT_NODE) { continue; }

					StatusRecord newMessage = new StatusRecord(Boolean.parseBoolean(node.getAttributes().getNamedItem("who").getNodeValue()),
							node.getTextContent(), Long.parseLong(node.getAttributes().getNamedItem("id").getNodeValue()));
					newMessage.label = node.getAttributes().getNamedItem("time_msg").getNodeValue();
					
					try {
						newMessage.token = node.getAttributes().getNamedItem("user_name").getNodeValue();
					} catch (Exception e) { }
					messages.add(newMessage);
				}

				return;
			} else {
				JSONObject jsonObj = new JSONObject(data);
				String result  = jsonObj.getString("result");
				String msg     = jsonObj.getString("err_txt");
				String command = jsonObj.getString("cmd");
				messages.clear();
				JSONArray items = new JSONArray(jsonObj.getString("items"));
				for (int i = 0; i < items.length(); i++)
				{
					JSONObject item = items.getJSONObject(i);

					StatusRecord newMessage = new StatusRecord(item.getBoolean("who"), 
							item.getString("msg"), Long.parseLong(item.getString("id")));
					newMessage.label = item.getString("time_msg");
					newMessage.token = item.getString("user_name");
					messages.add(newMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("iTaxi_Chat", data);
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = activity;
	}
}
