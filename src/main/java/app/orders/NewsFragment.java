/*
 * A fragment that shows the news list held by the application's OrderManager and opens a
 * MainActivity dialog for the item tapped. It does not load or copy anything. The adapter and the
 * click listener both read driverState.news, so what is shown is whatever that shared list holds
 * when the list redraws. onAttach must run before onCreateView, which reads the saved activity.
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
import java.util.Date;

import androidx.fragment.app.Fragment;
import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.driver.OrderManager;
import solrato.iTaxi.driver.TMainClassApp;
import solrato.iTaxi.taxi068.R;

public final class NewsFragment extends Fragment
{
  public NewsAdapter newsAdapter = null;
  public OrderManager driverState = null;
  public Activity activity = null;
  public View rootView = null;

  public final void onAttach(Activity activity)
  {
    super.onAttach(activity);
    this.activity = activity;
  }

  public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.form_news_list, parent, false);

    TMainClassApp application = (TMainClassApp)this.activity.getApplication();
    // driverState is stored because the click listener reads the news list from it after the view
    // is built.
    this.driverState = application.dataStore;
    this.newsAdapter = new NewsAdapter(this.activity, this.driverState.news);
    ListView listView = (ListView)this.rootView.findViewById(R.id.news_listView);

    listView.setOnItemClickListener(itemClickListener);
    listView.setAdapter(this.newsAdapter);
    this.newsAdapter.notifyDataSetChanged();
    return this.rootView;
  }

  public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
  {
    public final void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
    {
      Bundle bundle = new Bundle();
      // The position indexes driverState.news directly, matching the adapter built on that same
      // list.
      OrderState2 message = (OrderState2)NewsFragment.this.driverState.news.get(paramAnonymousInt);
      bundle.putString("Message", message.subtitle);
      bundle.putString("Title", new SimpleDateFormat("dd.MM HH:mm").format(new Date(message.createdAt)));

      // Dialog 16 receives the news body as Message and the formatted time as Title.
      MainActivity mainActivity = (MainActivity)NewsFragment.this.activity;mainActivity.showDialog(16, bundle);
    }
  };
}
