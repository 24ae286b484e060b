/*
 * Hosts a two-tab chat screen: a ViewPager fed by CabinetPagerAdapter, labelled by a TabLayout,
 * above a row of three iButtonN1 buttons. setupButton binds each button position to a title, an
 * icon and an integer action code kept in the button's tag, and the click listeners act on that
 * tag. The adapter records each page fragment as the pager instantiates it, which lets
 * refreshCurrentTab reach the visible chat page and ask it to reload. The host must be
 * MainActivity, since its support fragment manager, external map name and pending-action state are
 * used.
 */
package app.orders;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.driver.iButtonN1;
import solrato.iTaxi.taxi068.R;

public final class CabinetFragment extends Fragment {

	public View rootView = null;
	public Activity activity = null;
	/**
	 * Адаптер вкладок чата.
	 */
	public CabinetPagerAdapter pagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	public ViewPager viewPager;

	public CabinetFragment() {
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		activity = a;
	}

	public View onCreateView(LayoutInflater li, ViewGroup container, Bundle bundle) {
		rootView = li.inflate(R.layout.driver_cabinet_n1, container, false);
		// The adapter uses the activity's support FragmentManager, so the chat pages are added to
		// the activity's fragment manager; onAttach must already have stored activity.
		pagerAdapter = new CabinetPagerAdapter(activity, ((MainActivity) activity).getSupportFragmentManager());
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
		// setupWithViewPager builds the tabs from the adapter's page titles.
		tabLayout.setupWithViewPager(viewPager);

		// The left button gets action -1, no icon and an empty title; its listener reacts only to
		// action 2, so clicking it does nothing unless it is set up again.
		setupButton(1, -1, 0, "");

		// The center button gets action 2, the code both listeners below treat as close.
		setupButton(2, 2, R.drawable.a4b, getResources().getString(R.string.Close));

		// Кнопка внешней навигации
		setupButton(3, 200, R.drawable.map_bm, ((MainActivity) activity).getExternalMapName());

		rootView.findViewById(R.id.LeftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final iButtonN1 btn = (iButtonN1) v;
				// Action 2 resets the host's typeVisible to -1 and calls cancelPending; any other
				// tag is ignored.
				if (btn.tag == 2) {
					MainActivity ma = (MainActivity) activity;
					ma.typeVisible = -1;
					ma.cancelPending();
				}
			}
		});

		rootView.findViewById(R.id.CenterButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final iButtonN1 btn = (iButtonN1) v;
				// Same close handling as the left button, so whichever of the two positions
				// carries action 2 responds.
				if (btn.tag == 2) {
					MainActivity ma = (MainActivity) activity;
					ma.typeVisible = -1;
					ma.cancelPending();
				}
			}
		});

		return rootView;
	}

	/**
	 * Обновляет содержимое текущей вкладки чата (для получения новых сообщений).
	 */
	public void refreshCurrentTab() {
		// The fragment for the current tab is looked up in the adapter's position map: position 0
		// holds ChatFragment2, reloaded with updateChatAll, and position 1 holds ChatFragment3,
		// reloaded with updateChat. If that page has not been instantiated the map returns null,
		// and the resulting exception is only logged.
		try {
			int index = viewPager.getCurrentItem();
			CabinetPagerAdapter adapter = (CabinetPagerAdapter) viewPager.getAdapter();
			androidx.fragment.app.Fragment fragment = adapter.fragmentsByPosition.get(index);

			if (viewPager.getCurrentItem() == 0) ((ChatFragment2) fragment).updateChatAll();

			if (viewPager.getCurrentItem() == 1) ((ChatFragment3) fragment).updateChat();

		} catch (Exception ex) {
			Log.e("iTaxi_Chat", "Ошибка: " + ex.getMessage());
		}
	}

	/**
	 * Positions 1, 2 and 3 map to the left, center and right buttons; any other position leaves
	 * but null and returns with nothing changed. The action code is stored in the button's tag,
	 * where the click listeners read it.
	 */
	public void setupButton(int ButPosition, int action, int bmpr, String title) {
		iButtonN1 but = null;

		if (ButPosition == 1) but = (iButtonN1) rootView.findViewById(R.id.LeftButton);

		if (ButPosition == 2) but = (iButtonN1) rootView.findViewById(R.id.CenterButton);

		if (ButPosition == 3) but = (iButtonN1) rootView.findViewById(R.id.RigthButton);

		if (but == null) return;
		but.setTextAndIcon(title, bmpr);
		but.tag = action;
	}

	//////////////////////////////////////////////////////////////////////

	/**
	 * Адаптер вкладок: общий чат и чат водителей.
	 */
	public static final class CabinetPagerAdapter extends FragmentPagerAdapter {

		/** Коллекция фрагментов, индексированная по позиции вкладки */
		public SparseArray<androidx.fragment.app.Fragment> fragmentsByPosition = new SparseArray<>();

		public Context context;

		public CabinetPagerAdapter(Activity a, FragmentManager fragmentManager) {
			super(fragmentManager);
			context = a;
		}

		/**
		 * Removing the entry on destroy keeps fragmentsByPosition limited to the pages the pager
		 * currently holds.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// удаляем фрагмент из хранилища
			fragmentsByPosition.remove(position);
			super.destroyItem(container, position, object);
		}

		/**
		 * super.instantiateItem can return a fragment the FragmentManager already has instead of
		 * calling getItem, so the map is filled here rather than in getItem.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// сохраняем фрагмент в хранилище
			androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) super.instantiateItem(container, position);
			fragmentsByPosition.put(position, fragment);
			return fragment;
		}

		@Override
		public androidx.fragment.app.Fragment getItem(int position) {
			androidx.fragment.app.Fragment fragment;
			// getCount returns 2, so the pager only asks for positions 0 and 1, and the null
			// default is never reached through it.
			switch (position) {
				case 0:
					fragment = new ChatFragment2();
					break;
				case 1:
					fragment = new ChatFragment3();
					break;
				default:
					fragment = null;
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int i) {
			// Titles come from string resources for the two positions; any other position gets
			// null.
			switch (i) {
				case 0:
					return context.getString(R.string.all_chat);
				case 1:
					return context.getString(R.string.driver_char);
			}
			return null;
		}
	}
}
