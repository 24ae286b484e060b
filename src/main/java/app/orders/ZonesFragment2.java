/*
 * Shows the zone list held by the FormEnterSmen host and sends a set_new_curr_zone request for a
 * tapped zone. The adapter wraps the host's zones list directly, and the host's requestZones is
 * called when the view is created, on pull-to-refresh and, when the launching intent's Type extra
 * is "3", once more after a one-second delay. A tapped row's minPrice goes out as the zone ID in
 * XML or JSON according to AppUtils.format, and the host's finishOnEmpty is then set to true.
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solrato.iTaxi.driver.FormEnterSmen;
import solrato.iTaxi.taxi068.R;

public final class ZonesFragment2 extends Fragment {
    public View rootView = null;
    public Activity activity = null;
    public ZoneListAdapter zoneAdapter = null;
    public Pattern htmlTagPattern;
    public SwipeRefreshLayout refreshLayout = null;
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The position indexes the host's zones list directly, so the list and the adapter
                // must hold the same entries in the same order.
                FareDetails zone = (FareDetails)((FormEnterSmen)ZonesFragment2.this.activity).zones.get(position);
                Boolean hasCurrent = false;

                int index;
                for(index = 0; index < ((FormEnterSmen)ZonesFragment2.this.activity).zones.size(); ++index) {
                    if (((FareDetails)((FormEnterSmen)ZonesFragment2.this.activity).zones.get(index)).maxPrice == 1) {
                        hasCurrent = true;
                        break;
                    }
                }

                if (hasCurrent && zone.maxPrice == 0) {
                    String title = ZonesFragment2.this.activity.getString(R.string.Change_the_current_zone);
                    String note = zone.note;
                    ZonesFragment2.this.stripHtml(note);
                }

                if (hasCurrent && zone.maxPrice == 1) {
                    ZonesFragment2.this.activity.getString(R.string.Complete_change_of);
                }

                if (!hasCurrent) {
                    String title = ZonesFragment2.this.activity.getString(R.string.Register_for_a_zone);
                    String note = zone.note;
                    ZonesFragment2.this.stripHtml(note);
                }

                Bundle args = new Bundle();
                String request = "";
                // The zone's minPrice field is what goes out as the ID attribute; if format is
                // neither xml nor json the empty request is sent.
                if (AppUtils.format.equals("xml")) {
                    request = "<mdv ver=\"1\" command=\"set_new_curr_zone\" ID=\"" + zone.minPrice + "\" />";
                }

                if (AppUtils.format.equals("json")) {
                    request = "{ \"cmd\":\"set_new_curr_zone\", ";
                    request = request + " \"ID\":\"" + zone.minPrice + "\" ";
                    request = request + "}";
                }

                FormEnterSmen form = (FormEnterSmen)ZonesFragment2.this.activity;
                Boolean flag = true;
                System.currentTimeMillis();
                System.currentTimeMillis();
                form.sendToService(request, flag, flag, TimeUtil.deadlineAfter(15), false);
                ((FormEnterSmen)ZonesFragment2.this.activity).finishOnEmpty = flag;
                return;
            } catch (Exception e) {
                // Any failure, such as a position beyond the zones list, is logged with its stack
                // trace under the iTaxi_ZoneFrag tag; String.valueOf turns a null message into the
                // text "null".
                String message = e.getMessage();
                Log.e("iTaxi_ZoneFrag", String.valueOf(message), e);
            }
        }
    };

    public ZonesFragment2() {
        // Lazy match from a '<' to the nearest '>'; flag value 34 is Pattern.CASE_INSENSITIVE (2)
        // plus Pattern.DOTALL (32), so tags that span line breaks also match.
        this.htmlTagPattern = Pattern.compile("<[^>]*?>", 34);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requires a FormEnterSmen host, because the title cast throws ClassCastException for any
     * other activity.
     */
    public void onAttach(Activity attached) {
        super.onAttach(attached);
        this.activity = attached;
        ((FormEnterSmen)this.activity).setTitle(R.string.SelectZones);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        this.rootView = inflater.inflate(R.layout.fragment_zones_enter, container, false);
        ListView listView = this.rootView.findViewById(R.id.ListViewOrders);
        ((FormEnterSmen)this.activity).requestZones();
        this.zoneAdapter = new ZoneListAdapter(this.activity, ((FormEnterSmen)this.activity).zones);
        listView.setAdapter(this.zoneAdapter);
        listView.setOnItemClickListener(this.itemClickListener);
        this.refreshLayout = this.rootView.findViewById(R.id.refresh);
        this.refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The spinner is hidden after a fixed 2000 ms however far the request has got,
                // because nothing here waits for requestZones to complete.
                ZonesFragment2.this.refreshLayout.setRefreshing(true);
                ((FormEnterSmen)ZonesFragment2.this.activity).requestZones();
                ZonesFragment2.this.refreshLayout.postDelayed(new Runnable() {
                    public void run() {
                        ZonesFragment2.this.refreshLayout.setRefreshing(false);
                    }
                }, 2000L);
            }
        });
        // Redraws the list with whatever the host's zones list already holds.
        this.zoneAdapter.notifyDataSetChanged();
        // The launching intent must carry a Type extra. For Type "3" the spinner shows at once,
        // then after 1000 ms it is hidden and the zones are requested a second time.
        if (this.activity.getIntent().getExtras().getString("Type").equals("3")) {
            this.refreshLayout.setRefreshing(true);
            this.refreshLayout.postDelayed(new Runnable() {
                public void run() {
                    ZonesFragment2.this.refreshLayout.setRefreshing(false);
                    ((FormEnterSmen)ZonesFragment2.this.activity).requestZones();
                }
            }, 1000L);
        }

        return this.rootView;
    }

    public void onDestroy() {
        // When the fragment is destroyed, every child of the root view's parent container is
        // removed, not only this fragment's view.
        ViewGroup parent = this.rootView.getParent() != null ? (ViewGroup)this.rootView.getParent() : null;
        if (parent != null) {
            parent.removeAllViews();
        }

        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void stripHtml(String text) {
        Matcher matcher = this.htmlTagPattern.matcher(text);

        while(matcher.find()) {
            String tag = matcher.group();
            text = text.replace(tag, "");
        }

        text.replace("nbsp;", " ").replace("\r", "");
    }
}
