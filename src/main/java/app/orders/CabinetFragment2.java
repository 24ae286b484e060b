/*
 * Hosts the driver cabinet screen: a ViewPager with five tab fragments linked to a TabLayout, plus
 * a bottom row of three iButtonN1 buttons. onAttach must store the activity before onCreateView
 * runs, because onCreateView casts it to MainActivity and reads preferences through it. The
 * selected tab index is written to the default SharedPreferences under "CabinetTabSel" whenever
 * the page changes and when state is saved. It is read back when the view is built.
 * refreshActiveTab reaches the live tab fragments through the adapter's tabCache.
 */
package app.orders;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.driver.iButtonN1;
import solrato.iTaxi.taxi068.R;

public final class CabinetFragment2 extends Fragment {
    public CabinetPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public View view;
    /**
     * Set in onAttach. The listeners and onCreateView cast it to MainActivity, so it must be that
     * type.
     */
    public Activity activity;

    public CabinetFragment2() {
        this.view = null;
        this.activity = null;
    }


    /**
     * Reloads the visible tab only if it is the archive tab (position 3) or the zone history tab
     * (position 4); other tabs are left alone. The fragment comes from tabCache, so a tab that is
     * not instantiated yields null, and the resulting exception is only logged.
     */
    public final void refreshActiveTab() {
        try {
            int activeTabIndex = viewPager.getCurrentItem();
            androidx.fragment.app.Fragment tab = ((CabinetPagerAdapter)viewPager.getAdapter()).tabCache.get(activeTabIndex);
            if (viewPager.getCurrentItem() == 3) {
                ((ArchiveOrdersFragment)tab).loadArchivedOrders();
            }
            if (viewPager.getCurrentItem() == 4) {
                HistoryZoneFragment hfrag = (HistoryZoneFragment)tab;
                hfrag.loadHistory();
                // Notified after loadHistory so the list redraws with what was just loaded.
                hfrag.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

            Log.e("iTaxi_", "Ошибка" + ": " + e.getMessage());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.driver_cabinet_n1, parent, false);
        // Uses the activity's support fragment manager because the tabs are androidx fragments,
        // while this class is a platform Fragment.
        this.pagerAdapter = new CabinetPagerAdapter(activity, ((MainActivity) activity).getSupportFragmentManager());
        this.viewPager = this.view.findViewById(R.id.viewpager);
        this.viewPager.setAdapter(this.pagerAdapter);
        TabLayout tabLayout = this.view.findViewById(R.id.sliding_tabs);
        // Tab titles come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(this.viewPager);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        // Restores the tab stored under CabinetTabSel, falling back to the first tab when nothing
        // is stored.
        this.viewPager.setCurrentItem(prefs.getInt("CabinetTabSel", 0));
        ViewPager viewPager = this.viewPager;

        // Remembers the selected tab
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int position) {
            }

            @Override
            public final void onPageSelected(int position) {
                // Stores each newly selected position so the next onCreateView reopens the same
                // tab.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CabinetFragment2.this.activity);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("CabinetTabSel", position).commit();
                editor.apply();
                editor.commit();
            }

            @Override
            public final void onPageScrolled(int position, float v, int i) {
            }
        };


        viewPager.addOnPageChangeListener(listener);
        // The left button gets action -1 with no text, the center button becomes Close with action
        // 2, and the right button shows the external map name with action 200. Each action is kept
        // in the button's tag.
        setupButton(1, -1, 0, "");
        setupButton(2, 2, R.drawable.a4b, this.getResources().getString(R.string.Close));
        setupButton(3, 200, R.drawable.map_bm, ((MainActivity) this.activity).getExternalMapName());
        ((iButtonN1) this.view.findViewById(R.id.LeftButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // Only action 2 reacts: it resets the activity's typeVisible to -1 and calls
                // cancelPending. Because the left button's tag is -1, its click does nothing until
                // setupButton gives it action 2.
                if (((iButtonN1) clicked).tag == 2) {
                    MainActivity activity = (MainActivity) CabinetFragment2.this.activity;
                    activity.typeVisible = -1;
                    activity.cancelPending();
                }

            }
        });
        ((iButtonN1) this.view.findViewById(R.id.CenterButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                if (((iButtonN1) clicked).tag == 2) {
                    MainActivity activity = (MainActivity) CabinetFragment2.this.activity;
                    activity.typeVisible = -1;
                    activity.cancelPending();
                }

            }
        });
        return this.view;
    }

    /**
     * Maps buttonId 1, 2 and 3 to the left, center and right buttons; any other id finds no view,
     * so the call does nothing. The title and value go to setTextAndIcon, and action is stored in
     * tag, where the click listeners read it.
     */
    public final void setupButton(int buttonId, int action, int value, String title) {
        iButtonN1 v = null;
        if (buttonId == 1) {
            v = this.view.findViewById(R.id.LeftButton);
        }

        if (buttonId == 2) {
            v = this.view.findViewById(R.id.CenterButton);
        }

        if (buttonId == 3) {
            v = this.view.findViewById(R.id.RigthButton);
        }

        if (v != null) {
            v.setTextAndIcon(title, value);
            v.tag = action;
        }

    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for onCreateView and the click listeners, which need it before any view exists.
        this.activity = activity;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            // Null when the view was never created, in which case nothing is saved. Any failure
            // while writing preferences is swallowed.
            if (this.viewPager != null) {
                int currentTab = this.viewPager.getCurrentItem();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("CabinetTabSel", currentTab).commit();
                edit.apply();
                edit.commit();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Creates the five tab fragments on demand and records each instantiated fragment by position
     * in tabCache. This lets CabinetFragment2 call into the live instance.
     */
    public static final class CabinetPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public Context context;
        /**
         * Holds only fragments between instantiateItem and destroyItem; positions that are not
         * instantiated read as null.
         */
        public SparseArray<androidx.fragment.app.Fragment> tabCache = new SparseArray<>();

        public CabinetPagerAdapter(Activity activity, androidx.fragment.app.FragmentManager fm) {
            super(fm);
            this.context = activity;
        }

        @Override
        public final int getCount() {
            // Fixed at five, matching the cases handled in getItem and getPageTitle.
            return 5;
        }

        @Override
        public final androidx.fragment.app.Fragment getItem(int position) {
            switch(position) {
                case 0:
                    return new ProfileFragment();
                case 1:
                    return new NewsFragment();
                case 2:
                    return new MessagesFragment();
                case 3:
                    return new ArchiveOrdersFragment();
                case 4:
                    return new HistoryZoneFragment();
                default:
                    return null;
            }
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            CharSequence title=null;
            switch(position) {
                case 0:
                    title=this.context.getString(R.string.pers_main_label);
                    break;
                case 1:
                    title=this.context.getString(R.string.News);
                    break;
                case 2:
                    title=this.context.getString(R.string.Messages);
                    break;
                case 3:
                    title=this.context.getString(R.string.ArchiveOrders);
                    break;
                case 4:
                    title=this.context.getString(R.string.ButtonParking);
                    break;
                default:
                    title=null;
                    break;
            }

            return title;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the manager already holds for this position when there is
            // one, so the cache points at the attached instance rather than a fresh one from
            // getItem.
            androidx.fragment.app.Fragment itemObject = (androidx.fragment.app.Fragment)super.instantiateItem(container, position);
            this.tabCache.put(position, itemObject);


            return itemObject;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Dropped before super runs so refreshActiveTab never reaches a destroyed tab.
            this.tabCache.remove(position);
            super.destroyItem(container, position, object);
        }
    }
}
