/*
 * Chat page fragment that shows the shared chat list and sends new messages through the hosting
 * MainActivity. onAttach keeps the activity, and onCreateView builds the RecyclerView over the
 * messages list, wires the send button, then requests messages and renders whatever reply is
 * already stored. Each request is built as an XML or a JSON command, chosen by AppUtils.format,
 * and while the page is visible a Timer repeats the request. updateChatAll reads the stored reply
 * from default shared preferences under chat_all_get_msg, parseMessages refills messages in place,
 * and scrollPending decides whether the list jumps to its last row.
 */
package app.orders;

import android.app.Activity;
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import androidx.fragment.app.Fragment;

import solrato.iTaxi.driver.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class ChatFragment2 extends Fragment {
    /**
     * Replaced on each visible hint and cancelled on hide or destroy, because a cancelled Timer
     * cannot schedule again; it is null between those points.
     */
    public Timer refreshTimer = new Timer();
    public View rootView = null;
    public Activity activity = null;
    public ChatAdapter chatAdapter = null;
    /**
     * This is the same list object handed to ChatAdapter in onCreateView, and it holds
     * StatusRecord items; parseMessages clears and refills it rather than assigning a new list.
     */
    public ArrayList messages = new ArrayList();
    /**
     * Set when the list was empty before a refresh, or after a send; updateChatAll consumes it
     * once by scrolling to the last row.
     */
    public Boolean scrollPending = Boolean.FALSE;

    /**
     * Builds the get-all command for the current format and passes it to
     * MainActivity.sendXmlPacket; it renders nothing itself. It is called from onCreateView and
     * from the poll Timer's background thread, so it touches no views. If AppUtils.format is
     * neither xml nor json, an empty string is passed on.
     */
    public final void requestMessages() {
        try {
            // Before onAttach has stored the activity, nothing is sent.
            if (activity != null) {
                String msg = "";
                if (AppUtils.format.equals("xml")) {
                    msg = "<mdv ver=\"1\" command=\"chat_all_get_msg\" > </mdv>";
                }
                if (AppUtils.format.equals("json")) {
                    msg = "{ \"cmd\":\"chat_all_get_msg\" }";
                }
                Boolean useCache = true;
                System.currentTimeMillis();
                System.currentTimeMillis();
                ((MainActivity) activity)
                        .sendXmlPacket(msg, useCache, useCache,
                                TimeUtil.deadlineAfter(15), Boolean.FALSE);
            }
        } catch (Exception e) {
            Log.e("iTaxi_Chat", "RefreshChat:" + e.getMessage());
        }
    }

    /**
     * Hides the progress bar shown by a send, re-parses the last stored reply and refreshes the
     * list. Example: the list is empty and the reply holds 12 messages, so scrollPending is set,
     * notifyDataSetChanged runs and the list scrolls to position 11. Any failure, such as rootView
     * still being null, is caught and logged.
     */
    public final void updateChatAll() {
        Log.e("iTaxi_Chat", "UpdateChatAll");
        try {
            ProgressBar progressBar = this.rootView.findViewById(solrato.iTaxi.taxi068.R.id.update_progressBar);
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            RecyclerView chatView = this.rootView.findViewById(solrato.iTaxi.taxi068.R.id.ChatlistView);
            // Only an empty list forces a scroll here, so later refreshes of a non-empty list keep
            // the current position unless a send has set scrollPending.
            if (chatView.getAdapter().getItemCount() == 0) {
                scrollPending = true;
            }
            // A missing key yields an empty string, which parseMessages ignores, so the list stays
            // unchanged.
            parseMessages(PreferenceManager.getDefaultSharedPreferences(activity).getString("chat_all_get_msg", ""));
            if (this.chatAdapter != null) {
                this.chatAdapter.notifyDataSetChanged();
                if (scrollPending) {
                    chatView.scrollToPosition(chatView.getAdapter().getItemCount() - 1);
                    scrollPending = Boolean.FALSE;
                }
            }
        } catch (Exception e) {
            Log.e("iTaxi_Chat", e.getMessage());
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflates with the activity's inflater and no parent, so the container argument goes
            // unused and onAttach must already have run.
            this.rootView = this.activity.getLayoutInflater().inflate(solrato.iTaxi.taxi068.R.layout.form_chat_order, null);
            RecyclerView chatView = this.rootView.findViewById(solrato.iTaxi.taxi068.R.id.ChatlistView);
            this.chatAdapter = new ChatAdapter(this.activity, this.messages);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
            // 1 is LinearLayoutManager.VERTICAL.
            layoutManager.setOrientation(1);
            chatView.setLayoutManager(layoutManager);
            chatView.setAdapter(this.chatAdapter);

            ProgressBar progressBar = this.rootView.findViewById(solrato.iTaxi.taxi068.R.id.update_progressBar);
            progressBar.setVisibility(View.INVISIBLE);

            ((ImageButton) this.rootView.findViewById(solrato.iTaxi.taxi068.R.id.send_message)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    EditText chatText = rootView.findViewById(solrato.iTaxi.taxi068.R.id.chat_editText);
                    // Empty text shows a toast and sends nothing; text made only of spaces is
                    // still sent.
                    if (!chatText.getText().toString().equals("")) {
                        try {
                            String msg = "";
                            if (AppUtils.format.equals("xml")) {
                                // The typed text passes through AppUtils.escapeForFormat before it
                                // is embedded in the command; the JSON branch below does the same.
                                msg = "<mdv ver=\"1\" command=\"chat_all_add_msg\" >" + AppUtils.escapeForFormat(chatText.getText().toString()) + " </mdv>";
                            }
                            if (AppUtils.format.equals("json")) {
                                msg = "{ \"cmd\":\"chat_all_add_msg\",  \"msg\":\"" + AppUtils.escapeForFormat(chatText.getText().toString()) + "\" ";
                                msg += "}";
                            }
                            Boolean useCache = true;
                            System.currentTimeMillis();
                            System.currentTimeMillis();
                            ((MainActivity) activity).sendXmlPacket(msg, useCache, useCache, TimeUtil.deadlineAfter(15), Boolean.FALSE);
                            // Makes the next updateChatAll scroll to the newest row; this line is
                            // skipped if building or sending threw.
                            scrollPending = true;
                        } catch (Exception e) {
                            Log.e("iTaxi_Chat", "JSON :" + e.getMessage());
                        }
                        // The bar stays visible until updateChatAll next runs and hides it.
                        ProgressBar progressBarWrapper = rootView.findViewById(solrato.iTaxi.taxi068.R.id.update_progressBar);
                        progressBarWrapper.setVisibility(View.VISIBLE);
                        chatText.setText("");
                    } else {
                        Toast.makeText(activity, "Отсутствует сообщение для отправки..", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("iTaxi_Chat", "AddCreateTab " + e.getMessage());
        }
        // Runs even if setup above failed: it sends one request and renders any reply already
        // stored, independent of the visibility timer.
        requestMessages();
        updateChatAll();
        return this.rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    // The page goes with its screen: its poll timer goes too.
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                // Cancels any running timer first, so repeated visible hints never leave two
                // timers polling.
                if (this.refreshTimer != null) {
                    this.refreshTimer.cancel();
                    this.refreshTimer = null;
                }
                // Poll the chat messages every 7 seconds while the page is visible
                this.refreshTimer = new Timer();
                // A delay of 0 sends the first request at once; over 30 visible seconds, requests
                // go out at 0, 7, 14, 21 and 28 seconds, five in all.
                this.refreshTimer.schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        requestMessages();
                    }
                }, 0, 7000);
            } catch (Exception e) {
                Log.e("iTaxi_Chat", e.getMessage());
            }
        } else {
            try {
                // A hidden page stops polling, and any error while cancelling is ignored.
                if (this.refreshTimer != null) {
                    this.refreshTimer.cancel();
                    this.refreshTimer = null;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Replaces messages from a reply in either format: text containing <mdv is parsed as XML, and
     * anything else as JSON. An empty string returns at once and leaves the list as it was. A
     * parse failure before the clear also leaves the list untouched, while a failure mid-loop
     * keeps the items added so far.
     */
    public final void parseMessages(String xml) {
        if (xml.equals("")) {
            return;
        }
        try {
            if (xml.indexOf("<mdv") != -1) {
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(xml));
                Document doc;
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = factory.newDocumentBuilder();
                    doc = db.parse(is);
                } catch (SAXException e) {
                    e.printStackTrace();
                    Log.d("iTaxi_Chat", xml);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("iTaxi_Chat", xml);
                    return;
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    Log.d("iTaxi_Chat", xml);
                    return;
                }
                NodeList errorNodes = doc.getDocumentElement().getChildNodes();
                messages.clear();
                // Only element children of the root become messages; whitespace text nodes between
                // them are skipped.
                for (int i = 0; i < errorNodes.getLength(); i++) {
                    Node item = errorNodes.item(i);
                    if (item.getNodeType() != Node.ELEMENT_NODE) { continue; }
                    // who goes through Boolean.parseBoolean, so only a case-insensitive true gives
                    // true; a missing who, id or time_msg attribute throws and ends the loop
                    // through the outer catch.
                    StatusRecord msg = new StatusRecord(Boolean.parseBoolean(item.getAttributes().getNamedItem("who").getNodeValue()), item.getTextContent(), Long.parseLong(item.getAttributes().getNamedItem("id").getNodeValue()));
                    msg.label = item.getAttributes().getNamedItem("time_msg").getNodeValue();
                    try {
                        // user_name is optional in XML; if it is absent, token keeps its
                        // constructed value.
                        msg.token = item.getAttributes().getNamedItem("user_name").getNodeValue();
                    } catch (Exception e) {
                    }
                    messages.add(msg);
                }
            } else {
                JSONObject root = new JSONObject(xml);
                // result, err_txt and cmd must be present, because getString throws on a missing
                // key, which leaves the list untouched.
                String result = root.getString("result");
                String errText = root.getString("err_txt");
                String cmd = root.getString("cmd");
                messages.clear();
                // items is fetched through getString and then parsed again as an array.
                JSONArray items = new JSONArray(root.getString("items"));
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // In JSON every field is required, including user_name; id arrives as a string
                    // and is parsed to a long.
                    StatusRecord msg = new StatusRecord(item.getBoolean("who"), item.getString("msg"), Long.parseLong(item.getString("id")));
                    msg.label = item.getString("time_msg");
                    msg.token = item.getString("user_name");
                    messages.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("iTaxi_Chat", xml);
        }
    }
}
