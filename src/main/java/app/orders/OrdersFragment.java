/*
 * Shows the shared order list in a RecyclerView and lets the user pull to refresh it. onAttach
 * stores the host, which must be a MainActivity, before onCreateView builds the adapter over that
 * activity's orderStore.orders2. The rows therefore read the same list the activity holds. A pull
 * asks the activity for the list again and hides the spinner after two seconds. The public
 * updateView, run once at creation, hides the spinner at once and redraws the rows.
 */
package app.orders;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.taxi068.R;

public final class OrdersFragment extends Fragment
{

    public OrderListAdapter ordersAdapter = null;
    public Activity activity = null;
    public SwipeRefreshLayout refreshLayout = null;
    public View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Uses the stored activity's inflater, so onAttach must have run first.
        LayoutInflater lInflater = activity.getLayoutInflater();
        rootView = lInflater.inflate(R.layout.fragment_list_orders, null);
        RecyclerView recyclerView = rootView.findViewById(R.id.ListViewOrders);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // 1 is LinearLayoutManager.VERTICAL.
        layoutManager.setOrientation(1);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout = rootView.findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override

            public void onRefresh()
            {
                // Вызываем функцию обновления
                refreshLayout.setRefreshing(true);
                ((MainActivity) activity).requestListOrders();
                // Обновление закончено
                refreshLayout.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        ordersAdapter = new OrderListAdapter(activity, ((MainActivity) activity).orderStore.orders2);
        recyclerView.setAdapter(ordersAdapter);
        ordersAdapter.notifyDataSetChanged();
        updateView();
        return rootView;
    }

    public void updateView()
    {
        // The refresh layout and adapter are null-checked because this can run before onCreateView
        // has built them. The activity is not checked, so onAttach must already have happened.
        if (refreshLayout != null)
        {
            refreshLayout.setRefreshing(false);
        }
        if (((MainActivity) activity).orderStore.orders2.size() != 0)
        {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            Date resultDate = new Date(((MainActivity) activity).orderStore.lastOrderUpdate);
            format.format(resultDate);
            ((MainActivity) activity).orderStore.orders2.size();
        } else
        {
            activity.getString(R.string.ListEmpty);
        }

        if (ordersAdapter != null)
        {
            ordersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    /* catch Fragment activity */
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
    }

}
