/*
 * Hosts a two-page pager, holding the order list and the order map, plus three floating buttons,
 * for MainActivity. onCreateView reads the HideCountListOrder setting, asks MainActivity for the
 * order list, and builds OrderPagerAdapter over the child fragment manager. It then links the
 * adapter to the TabLayout, so every tab change calls updateTabTitle. updateTabTitle refreshes the
 * page under the selected tab and writes the order count and last update time into the first tab's
 * label. OrderPagerAdapter creates its pages itself and gathers adds and removes into one
 * transaction, which finishUpdate commits.
 */
package app.orders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.driver.TMainClassApp;
import solrato.iTaxi.driver.iButtonN1;
import solrato.iTaxi.taxi068.R;

import u1.MenuAction;
import u1.MenuListener;

public final class OrderListFragment extends Fragment implements MenuListener {
  public OrderPagerAdapter pagerAdapter;
  public ViewPager viewPager = null;
  public View rootView = null;
  public Activity activity = null;
  /**
   * Loaded from the HideCountListOrder preference; any non-zero value keeps the time and count out
   * of the first tab's label.
   */
  public int hideCount = 0;

  /**
   * Pager adapter whose instantiateItem and destroyItem keep their own page cache, saved states
   * and transaction, so the base class's getItem is never used.
   */
  public static class OrderPagerAdapter extends androidx.legacy.app.FragmentStatePagerAdapter {
    public Context context = null;
    /**
     * Pages that are currently instantiated, keyed by position. updateTabTitle finds the selected
     * page here, and destroyItem removes the entry.
     */
    public SparseArray<Fragment> fragments = new SparseArray();
    /** The page state kept by instantiateItem/destroyItem below: the manager, the open
     * transaction, saved states and pages by position. */
    public FragmentManager b;
    public android.app.FragmentTransaction c = null;
    public java.util.ArrayList<Fragment.SavedState> d = new java.util.ArrayList<>();
    public java.util.ArrayList<Fragment> e = new java.util.ArrayList<>();

    /** instantiateItem makes the pages itself, so the base class never asks for one. */
    @Override
    public Fragment getItem(int i) {
        return null;
    }

    /** Commits the transaction that instantiateItem/destroyItem opened. */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (this.c != null) {
            // commitNowAllowingStateLoss runs the queued adds and removes right away, even after
            // state has been saved. Setting c to null makes the next instantiateItem or
            // destroyItem open a fresh transaction.
            this.c.commitNowAllowingStateLoss();
            this.c = null;
        }
        super.finishUpdate(container);
    }

    /**
     * fm is kept as b, so the base class and this adapter's own transactions work on the same
     * manager.
     */
    public OrderPagerAdapter(Activity context, FragmentManager fm) {
        super(fm);
        this.b = fm;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i)
    {
        Fragment fragment = null;
        // Reuses the page cached in e at position i if there is one, otherwise builds a new one.
        // Example: the first call with i=1 on an empty e creates an OrderMapFragment, pads e to
        // [null, map] and queues an add into the pager's container.
        if (this.e.size() <= i || (fragment = this.e.get(i)) == null) {
            if (this.c == null) {
                this.c = this.b.beginTransaction();
            }
            // getCount is 2, so the pager only asks for positions 0 and 1.
            switch (i) {
                case 0: fragment = new OrdersFragment();   break;
                case 1: fragment = new OrderMapFragment(); break;
                default: break;
            }

            // A state that destroyItem saved for this position is restored into the new page, so a
            // page recreated after being scrolled away keeps its state.
            if (this.d.size() > i) {
                Fragment.SavedState savedState  = this.d.get(i);
                if (savedState != null) {
                    fragment.setInitialSavedState(savedState);
                }
            }

            while (this.e.size() <= i) {
                this.e.add(null);
            }

            fragment.setMenuVisibility(false);
            androidx.legacy.app.FragmentCompat.setUserVisibleHint(fragment, false);
            this.e.set(i, fragment);
            // Only queued here; the add takes effect when finishUpdate commits c.
            this.c.add(viewGroup.getId(), fragment);
        }

        // Recorded for both new and reused pages, so updateTabTitle can reach whichever page is on
        // screen.
        this.fragments.put(i, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        // Saves the page's state into d at position i (null if it is no longer added), clears its
        // slot in e so the next instantiateItem rebuilds it, and queues its removal in the shared
        // transaction.
        this.fragments.remove(i);
        Fragment fragment = (Fragment) obj;
        if (this.c == null) {
            this.c = this.b.beginTransaction();
        }
        while (this.d.size() <= i) {
            this.d.add(null);
        }
        this.d.set(i, fragment.isAdded() ? this.b.saveFragmentInstanceState(fragment) : null);
        this.e.set(i, null);
        this.c.remove(fragment);
    }

    @Override
    public int getCount()
    {
        // Two pages: the order list at 0 and the order map at 1, matching the switch in
        // instantiateItem.
        return 2;
    }

	@Override
    public CharSequence getPageTitle(int i)
	{
		switch (i) {
            case 0: return this.context.getString(R.string.ListOrdersList);
            case 1: return this.context.getString(R.string.ListOrdersMap);
            default: return null;
        }
    }
  }

	/**
	 * buttonNumber 1, 2 and 3 select the left, center and right buttons, and any other value does
	 * nothing. position goes into the button's tag; onCreateView passes 1, 100 and 200.
	 */
	public void setupFloatingButton(int buttonNumber, int position, int drawableResId, String content) {
		iButtonN1 button = null;
		if (buttonNumber == 1) {
            button = ((iButtonN1) rootView.findViewById(R.id.LeftButton));
        }
		if (buttonNumber == 2) {
            button = ((iButtonN1) rootView.findViewById(R.id.CenterButton));
        }
		if (buttonNumber == 3) {
          button = rootView.findViewById(R.id.RigthButton);
        }

        if (button != null)
        {
          button.setTextAndIcon(content, drawableResId);
          button.tag = position;
        }

	}
	
  /**
   * Refreshes the selected page and relabels the first tab. Any exception is logged and swallowed,
   * so the tab listener and onCreateView carry on.
   */
  public void updateTabTitle() {
    try {
		if (viewPager != null) {
			// When no tab is selected, pos is -1; SparseArray.get then returns null and no page is
			// refreshed.
			int pos = ((TabLayout) rootView.findViewById(R.id.sliding_tabs)).getSelectedTabPosition();
			Fragment fr = ((OrderListFragment.OrderPagerAdapter)viewPager.getAdapter()).fragments.get(pos);

			if (fr != null && pos == 0) {((OrdersFragment) fr).updateView();}

			if (fr != null && pos == 1) ((OrderMapFragment) fr).updateMarkers();
			if (fr != null && pos == 0) ((OrdersFragment) fr).updateView();
			if (fr != null && pos == 1) ((OrderMapFragment) fr).updateMarkers();

			TabLayout tabLayout = rootView.findViewById(R.id.sliding_tabs);

			if (tabLayout != null & activity != null)
			{
				TabLayout.Tab tab1;
				String listStrings;

				// Example: with 3 orders, hideCount 0 and lastOrderUpdate at 14:05:09 local time,
				// the label becomes the list title followed by " 14:05:09 [3]". With no orders, or
				// a non-zero hideCount, it is the title alone.
				if (((MainActivity)activity).orderStore.getOrderCount() > 0 && hideCount == 0) {
                    tab1 = tabLayout.getTabAt(0);
                    listStrings = activity.getString(R.string.ListOrdersList) + " " + new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date(((MainActivity) activity).orderStore.lastOrderUpdate)) + " [" + ((MainActivity) activity).orderStore.getOrderCount() + "]";
                } else {
                    tab1 = tabLayout.getTabAt(0);
                    listStrings = activity.getString(R.string.ListOrdersList);
                }

                tab1.setText(listStrings);
            }
        }
    } catch (Exception err) {
		android.util.Log.e("iTaxi_OrderList","Update Ошибка: "+err.getMessage());
	}
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	try {
      // If reading the named preferences file fails, hideCount keeps its previous value.
      SharedPreferences prefs = activity.getSharedPreferences("iTaxi", Context.MODE_MULTI_PROCESS);
      hideCount = prefs.getInt("HideCountListOrder", 0);
    } catch (Exception e) {}
    
	TMainClassApp taxiApp = (TMainClassApp) activity.getApplicationContext();
		
	((MainActivity)activity).requestListOrders();

	((MainActivity)activity).orderStore.getClass();
    rootView = inflater.inflate(R.layout.taxo_main_fragment, container, false);
	    
    // The child fragment manager makes the pages belong to this fragment, so they are removed
    // along with it.
    pagerAdapter = new OrderListFragment.OrderPagerAdapter(activity, getChildFragmentManager());
    viewPager = rootView.findViewById(R.id.viewpager);
    viewPager.setAdapter(pagerAdapter);

    TabLayout tabLayout = rootView.findViewById(R.id.sliding_tabs);
    // Tab labels come from OrderPagerAdapter.getPageTitle.
    tabLayout.setupWithViewPager(viewPager);
    
    TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
     @Override
      public void onTabSelected(TabLayout.Tab item) {
        Log.d("iTaxi_OrderList", "Tab change");
          updateTabTitle();
        }

      @Override
      public void onTabUnselected(TabLayout.Tab item) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab item) {
      }
    };
    {
      tabLayout.addOnTabSelectedListener(tabListener);
    }

	// ------------------- Left Button -----------------------------------
    setupFloatingButton(1,1,0,"");
    setupFloatingButton(2,100,R.drawable.a4b,getResources().getString(R.string.Close));
    setupFloatingButton(3,200,R.drawable.map_bm, ((MainActivity)activity).getExternalMapName());
	    
	// Center button: sets typeVisible to -1 and calls cancelPending. When TaximeterMode is 1,
	// which is also the default, it moves the app's task to the background.
	iButtonN1 ibtn = rootView.findViewById(R.id.CenterButton);
	ibtn.setOnClickListener(new android.view.View.OnClickListener() {
		@Override
		public void onClick(View view) {
			MainActivity ma = ((MainActivity) (activity));
			ma.typeVisible = -1;
			ma.cancelPending();
			SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(activity);
			if (shared.getInt("TaximeterMode", 1) == 1) ((MainActivity)activity).moveTaskToBack(true);
		}
	});
	    
	ibtn = rootView.findViewById(R.id.RigthButton);
	ibtn.setOnClickListener(new android.view.View.OnClickListener() {
		@Override
		public void onClick(View view) {
			((MainActivity)activity).handleMenuItem(1); // Map button click event
		}
	});
	
    // Called once when the view is built, so the first tab's label shows the current orders right
    // away; pages not yet in fragments are simply not refreshed.
    updateTabTitle();
    return rootView;
  }

  @Override
  @SuppressLint("ResourceType")
  public void onMenuAction(MenuAction action) {
    pagerAdapter = pagerAdapter;
  }
	  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onAttach(Activity activity) {
	super.onAttach(activity);
	// The cast on the next line throws at attach time if the host is not a MainActivity, which
	// every other cast in this class relies on.
	this.activity = activity;
    ((MainActivity) activity).getClass();
  }
	    
  @Override
  public void onDestroy() {
	super.onDestroy();
    Log.d("iTaxi_OrderList", "onDestroy 2");
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
	super.onResume();
  }
}
