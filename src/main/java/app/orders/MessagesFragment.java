/*
 * A fragment that lists stored messages and opens a MainActivity dialog for the one tapped. Each
 * onCreateView refills the fragment's own messages list from the application's BsoDao, then hands
 * that same list to a MessageAdapter. The click listener indexes that list too, so tapped rows and
 * stored entries stay aligned. onAttach has to run first because onCreateView reads the saved
 * activity, which the fragment lifecycle ensures.
 */
package app.orders;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import androidx.fragment.app.Fragment;
import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.driver.OrderManager;
import solrato.iTaxi.driver.TMainClassApp;
import solrato.iTaxi.taxi068.R;

public final class MessagesFragment extends Fragment
{
  public ArrayList<Object> messages = new ArrayList();
  public MessageAdapter messageAdapter = null;
  public View rootView = null;
  public Activity activity = null;

  public final void onAttach(Activity paramActivity)
  {
    super.onAttach(paramActivity);
    this.activity = paramActivity;
  }

  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.rootView = paramLayoutInflater.inflate(R.layout.form_messages_list, paramViewGroup, false);

    TMainClassApp localTMainClassApp = (TMainClassApp)this.activity.getApplication();
    OrderManager localOrderData2 = localTMainClassApp.dataStore;
    BsoDao localMY_Database = localTMainClassApp.uploader;
    // Clearing first keeps a rebuilt view, for example after a back-stack return, from holding the
    // entries twice.
    this.messages.clear();
    // Entries loaded with argument 1 are placed ahead of those loaded with 0.
    localMY_Database.loadShowMessages(1, this.messages);
    localMY_Database.loadShowMessages(0, this.messages);
    this.messageAdapter = new MessageAdapter(this.activity, this.messages);
    ListView localListView = (ListView)this.rootView.findViewById(R.id.messages_listView);
    localListView.setOnItemClickListener(this.itemClickListener);
    localListView.setAdapter(this.messageAdapter);
    this.messageAdapter.notifyDataSetChanged();

    return this.rootView;
  }

  public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
  {
    public final void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
    {
      Bundle localBundle = new Bundle();
      // The position indexes the same list the adapter shows, so it matches the tapped row.
      OrderState2 localMessage = (OrderState2)MessagesFragment.this.messages.get(paramAnonymousInt);
      localBundle.putString("Message", localMessage.subtitle);
      // The dialog's title is the message time in the same dd.MM HH:mm form the row shows.
      localBundle.putString("Title", new SimpleDateFormat("dd.MM HH:mm").format(new Date(localMessage.createdAt)));
      MainActivity localMainActivity = (MainActivity)MessagesFragment.this.activity;localMainActivity.showDialog(16, localBundle);
    }
  };
}
