/*
 * Shows the zone list kept in the host MainActivity's orderStore, with a header row that shows the
 * last check time and a count. onAttach must store the activity before onCreateView, because every
 * method casts that field to MainActivity. Tapping a zone builds a confirmation text and asks the
 * activity to open dialog 3 carrying the zone's minPrice as its ID. A swipe-to-refresh asks the
 * activity to reload the zones and stops the spinner after three seconds. updateHeader redraws the
 * header and adapter from the same shared list.
 */
package app.orders;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.driver.TMainClassApp;
import solrato.iTaxi.driver.iButtonN1;
import solrato.iTaxi.taxi068.R;

public final class ZonesFragment extends Fragment
{
    public View rootView = null;
    public Activity activity = null;
    public View headerView = null;
    public ZoneListAdapter adapter = null;
    public SwipeRefreshLayout refreshLayout = null;

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public final void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
        {
            try
            {
                // List position 0 is the header view, so position 1 maps to zoneList index 0.
                FareDetails localPlace = (FareDetails)((MainActivity)activity).orderStore.zoneList.get(paramAnonymousInt - 1);
                String strLabel = "";
                Boolean isActive = false;

                // A zone counts as active when its maxPrice is 1, and the loop stops at the first
                // one it finds.
                for (int i = 0; i < ((MainActivity) activity).orderStore.zoneList.size(); i++)
                {
                    if (((FareDetails) ((MainActivity) activity).orderStore.zoneList.get(i)).maxPrice == 1)
                    {
                        isActive = true;
                        break;
                    }
                }

                // Only one of the three labels applies. With an active zone, tapping another zone
                // asks to change to it, and tapping the active zone itself offers to complete the
                // change. With no active zone, the tap asks to register for the tapped zone.
                if ((isActive) && (localPlace.maxPrice == 0)) strLabel = activity.getString(R.string.Change_the_current_zone) + " \"" + ((MainActivity)activity).stripTags(localPlace.note) + "\" ?";
                if ((isActive) && (localPlace.maxPrice == 1)) strLabel = activity.getString(R.string.Complete_change_of);
                if (!isActive) strLabel = activity.getString(R.string.Register_for_a_zone)  + " \"" + ((MainActivity)activity).stripTags(localPlace.note) + "\" ?";

                final Bundle localBundle = new Bundle();
                localBundle.putString("Label", strLabel);
                localBundle.putInt("ID", localPlace.minPrice);
                localBundle.putInt("Command", 1);
                ((MainActivity)activity).showDialog(3, localBundle);
            }
            catch (Exception localException)
            {
                // Failures such as an out-of-range position or a host that is not a MainActivity
                // are only logged, and then no dialog opens.
                Log.e("iTaxi_FZS", String.valueOf(localException.getMessage()), localException);
            }
        }
    };

    public ZonesFragment()
    {
        Pattern.compile("<[^>]*?>", 34);
    }

    @Override
    public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        this.rootView = paramLayoutInflater.inflate(R.layout.fragment_zones_stop, paramViewGroup, false);

        // A failed reload is logged, and the view is still built from whatever zoneList already
        // holds.
        try
        {
            ((MainActivity)this.activity).updateZonesList2();
        }
        catch (Exception ex)
        {
            Log.e("iTaxi_FZS", "Update Zones List :" + ex.getMessage());
        }

        ((MainActivity)this.activity).orderStore.getClass();
        ListView listVIew = (ListView)this.rootView.findViewById(R.id.ListViewOrders);
        this.headerView = this.activity.getLayoutInflater().inflate(R.layout.item_header_list_view, null);

        // The header is added before setAdapter, which older ListView versions require; false
        // makes it unselectable, which is why clicks on it never reach a real zone.
        listVIew.addHeaderView(this.headerView, null, false);

        // The adapter wraps the activity's own list, so reloads that change that list show up
        // after notifyDataSetChanged.
        this.adapter = new ZoneListAdapter(this.activity, ((MainActivity)this.activity).orderStore.zoneList);
        listVIew.setAdapter(this.adapter);
        listVIew.setOnItemClickListener(this.itemClickListener);

        // The tags 1, 100 and 200 identify each button. The left button has no icon and no text.
        setupButton(1, 1, 0, "");
        setupButton(2, 100, R.drawable.a4b, getResources().getString(R.string.Close));
        setupButton(3, 200, R.drawable.map_bm, ((MainActivity)this.activity).getExternalMapName());

        ((iButtonN1)this.rootView.findViewById(R.id.CenterButton)).setOnClickListener(new View.OnClickListener()
        {
            // This listener replaces any click handling on the centre button, setting typeVisible
            // to -1 and cancelling pending work in the activity.
            @Override
            public final void onClick(View paramAnonymousView)
            {
                ((MainActivity)activity).typeVisible = -1;
                ((MainActivity)activity).cancelPending();
            }
        });

        this.refreshLayout = ((SwipeRefreshLayout)this.rootView.findViewById(R.id.refresh));
        this.refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public final void onRefresh()
            {
                refreshLayout.setRefreshing(true);
                TMainClassApp localTMainClassApp = (TMainClassApp)activity.getApplicationContext();

                try
                {
                    ((MainActivity)activity).updateZonesList2();
                }
                catch (Exception ex)
                {
                    Log.e("iTaxi_FZS", "Update Zones List :" + ex.getMessage());
                }

                Runnable localRunnable = new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        refreshLayout.setRefreshing(false);
                    }
                };
                // The spinner stops after 3000 ms whether or not the reload has finished.
                refreshLayout.postDelayed(localRunnable, 3000L);
            }
        });

        updateHeader();

        return this.rootView;
    }

    /**
     * Slot 1, 2 or 3 selects the left, centre or right button; any other slot changes nothing.
     */
    public final void setupButton(int paramInt1, int paramInt2, int paramInt3, String paramString) 
    {
        iButtonN1 buttonN1 = null;
        if (paramInt1 == 1) buttonN1 = (iButtonN1)rootView.findViewById(R.id.LeftButton);
        if (paramInt1 == 2) buttonN1 = (iButtonN1)rootView.findViewById(R.id.CenterButton);
        if (paramInt1 == 3) buttonN1 = (iButtonN1)rootView.findViewById(R.id.RigthButton);

        if (buttonN1 != null)
        {
            buttonN1.setTextAndIcon(paramString, paramInt3);
            buttonN1.tag = paramInt2;
        }
    }

    /**
     * This needs headerView and adapter, so it can only run after onCreateView.
     */
    public final void updateHeader()
    {
        String str1 = "";
        if (((MainActivity)activity).orderStore.zoneList.size() != 0)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            // The count is one less than the list size. Example: five entries checked at 14:05:09
            // show "14:05:09 [4]".
            str1 = new StringBuilder(sdf.format(new Date(((MainActivity)activity).orderStore.lastCheckTime))).append(" [").append(((MainActivity)activity).orderStore.zoneList.size() - 1).append("]").toString();
        }
        else
        {
            str1 = activity.getString(R.string.ListEmpty);
        }

        ((TextView)this.headerView.findViewById(R.id.text_header_list_view)).setText(str1);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
    {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
    }

    @Override
    public final void onAttach(Activity paramActivity)
    {
        super.onAttach(paramActivity);
        // The activity is saved for the click and refresh callbacks. The cast fails with
        // ClassCastException if the host is not a MainActivity.
        this.activity = paramActivity;
        ((MainActivity)paramActivity).getClass();
    }

    @Override
    public final void onDestroy()
    {
        // This relies on rootView from onCreateView; removing the parent's children detaches the
        // inflated layout from its container.
        ViewGroup localViewGroup = (ViewGroup)this.rootView.getParent();
        if (localViewGroup != null) localViewGroup.removeAllViews();

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
