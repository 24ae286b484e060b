/*
 * Builds the rows of a menu list whose items are MenuItem2 objects. The item with actionCode 177
 * is drawn as a robot panel. Its check images and info texts come from the default shared
 * preferences, and its clickable areas route to itemClickListener. Every other item uses a
 * recycled item_main_menu row with a caption and a drawable looked up by name. The listener reads
 * a robot's stored enabled flag, sends a robot command with that flag inverted through
 * MainActivity.sendXmlPacket, or opens the robot settings. Clicks therefore require the context to
 * be a MainActivity.
 */
package app.orders;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.taxi068.R;

public final class MenuAdapter extends BaseAdapter {
	public static final class MenuViewHolder {
		public ImageView icon;
		public TextView label;
	}

	public Context context;
	/**
	 * getView casts every element to MenuItem2, so any other type here throws ClassCastException.
	 */
	public ArrayList<Object> items;
	public LayoutInflater inflater;
    /**
     * Read on each render and each click, so rows show whatever the preferences hold at that
     * moment.
     */
    public SharedPreferences prefs = null;

	public MenuAdapter(final Context context, ArrayList<Object> items) {
		this.context = context;
		this.items = items;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MenuViewHolder viewHolder = null;

		final MenuItem2 item = (MenuItem2)items.get(position);

		// The robot panel is inflated anew on every call and ignores convertView. Its holder stays
		// empty and is tagged only so the lookup below finds a non-null holder.
		if (item.actionCode == 177) {
			convertView = inflater.inflate(R.layout.robot_menu, null);

			viewHolder = new MenuViewHolder();
			LinearLayout Robot1 = (LinearLayout)convertView.findViewById(R.id.Robot1_menu);
			LinearLayout Robot2 = (LinearLayout)convertView.findViewById(R.id.Robot2_menu);
			// The locals Robot3 and Robot4 hold the Robot4_menu and Robot5_menu views; the panel
			// wires Robot1, Robot2, Robot4 and Robot5 plus Robot_config.
			LinearLayout Robot3 = (LinearLayout)convertView.findViewById(R.id.Robot4_menu);
			LinearLayout Robot4 = (LinearLayout)convertView.findViewById(R.id.Robot5_menu);
			LinearLayout Configm = (LinearLayout)convertView.findViewById(R.id.Robot_config);

			Robot1.setOnClickListener(itemClickListener);
			Robot2.setOnClickListener(itemClickListener);
			Robot3.setOnClickListener(itemClickListener);
			Robot4.setOnClickListener(itemClickListener);
			Configm.setOnClickListener(itemClickListener);

			ImageView Biz1_Check = (ImageView)convertView.findViewById(R.id.Robot1_check);
			ImageView Biz2_Check = (ImageView)convertView.findViewById(R.id.Robot2_check);
			ImageView Eat_Check = (ImageView)convertView.findViewById(R.id.Robot4_check);
			ImageView Inet_Check = (ImageView)convertView.findViewById(R.id.Robot5_check);

			// A check shows as on only when the stored int is exactly 1. A missing key reads as 0
			// and shows off.
			if (prefs.getInt("Robot1_enabled", 0) == 1) {
				Biz1_Check.setImageResource(R.drawable.check_on);
			} else {
				Biz1_Check.setImageResource(R.drawable.check_off);
			}
			if (prefs.getInt("Robot2_enabled", 0) == 1) {
				Biz2_Check.setImageResource(R.drawable.check_on);
			} else {
				Biz2_Check.setImageResource(R.drawable.check_off);
			}
			if (prefs.getInt("Robot4_enabled", 0) == 1) {
				Eat_Check.setImageResource(R.drawable.check_on);
			} else {
				Eat_Check.setImageResource(R.drawable.check_off);
			}
			if (prefs.getInt("Robot5_enabled", 0) == 1) {
				Inet_Check.setImageResource(R.drawable.check_on);
			} else {
				Inet_Check.setImageResource(R.drawable.check_off);
			}

			TextView Biz1_text = (TextView)convertView.findViewById(R.id.Robot1Text);
			TextView Biz2_text = (TextView)convertView.findViewById(R.id.Robot2Text);
			TextView Eat_text = (TextView)convertView.findViewById(R.id.Robot4Text);
			TextView Inet_text = (TextView)convertView.findViewById(R.id.Robot5Text);

			// Missing info keys leave the text empty.
			Biz1_text.setText(prefs.getString("Robot1_info", ""));
			Biz2_text.setText(prefs.getString("Robot2_info", ""));
			Eat_text.setText(prefs.getString("Robot4_info", ""));
			Inet_text.setText(prefs.getString("Robot5_info", ""));

			convertView.setTag(viewHolder);

		} else if (convertView == null || convertView.findViewById(R.id.main_menu_textView) == null) {
			// Other rows reuse convertView when it is an item_main_menu view, and build a holder only
			// for a newly inflated item_main_menu view.
			convertView = inflater.inflate(R.layout.item_main_menu, null);

			viewHolder = new MenuViewHolder();
			// The icon is looked up with the id Robot1_check inside the item_main_menu layout.
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.Robot1_check);
			viewHolder.label = (TextView)convertView.findViewById(R.id.main_menu_textView);
			convertView.setTag(viewHolder);
		}

		// Both new and recycled rows get their holder from the view tag here.
		viewHolder = (MenuViewHolder)convertView.getTag();
		try {
			// Only ordinary rows get a caption and icon. getIdentifier returns 0 when no drawable
			// has that name, and any exception from these calls is swallowed, leaving the row as
			// inflated.
			if (item.actionCode != 177) {
				viewHolder.label.setText(item.caption);
				viewHolder.icon.setImageResource(context.getResources().getIdentifier(item.iconName, "drawable",
						context.getPackageName()));
			}
		} catch (final Exception e) {
		}

		return convertView;
	}

	// Toggles the robot that was tapped, or opens the robot settings.
	public View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Each branch matches one view id, so a tap sends at most one request. The listener
            // does not write the preferences, so the check images change only when the stored
            // flags change and the row is redrawn.
            boolean observeTraf = false;
            boolean observeBiz = false;
            boolean observeEat = false;
            boolean observeInet = false;
		    int enabled = 0;
			// Starts at 1 for the Robot1 branch; each later branch sets its own number before
			// building the request.
			int PID_ROBOT = 1;
			String mRequest = "";

            if (view.getId() == R.id.Robot1_menu) {
                // The stored flag is inverted to get the requested state: a stored 1 sends 0, and
                // a missing or 0 value sends 1.
                observeTraf = prefs.getInt("Robot1_enabled", 0) == 1;

                if (observeTraf) {
                    enabled = 0;
                } else {
                    enabled = 1;
                }

                if (AppUtils.format.equals("xml")) {
                    mRequest = "<mdv ver=\"1\" command=\"robot\" TypeRobot_ID=\"" + PID_ROBOT + "\" is_enebled=\"" + enabled + "\" />";
                }

                if (AppUtils.format.equals("json")) {
                    mRequest = "{ \"cmd\":\"robot\", \"TypeRobot_ID\":\"" + PID_ROBOT + "\", \"is_enable\":\"" + enabled + "\" " + "}";
                }

                ((MainActivity) MenuAdapter.this.context).sendXmlPacket(mRequest, true, true, TimeUtil.deadlineAfter(15), false);
            }

            if (view.getId() == R.id.Robot2_menu) {
                observeBiz = MenuAdapter.this.prefs.getInt("Robot2_enabled", 0) == 1;
                if (observeBiz) {
                    enabled = 0;
                } else {
                    enabled = 1;
                }
                PID_ROBOT = 2;

                if (AppUtils.format.equals("xml")) {
                    // Example: with Robot2_enabled stored as 1, enabled is 0 and the XML request
                    // is <mdv ver="1" command="robot" TypeRobot_ID="2" is_enebled="0" />. The JSON
                    // form carries the same values under "is_enable".
                    mRequest = "<mdv ver=\"1\" command=\"robot\" TypeRobot_ID=\"" + PID_ROBOT + "\" is_enebled=\"" + enabled + "\" />";
                }

                if (AppUtils.format.equals("json")) {
                    mRequest = "{ \"cmd\":\"robot\", \"TypeRobot_ID\":\"" + PID_ROBOT + "\", \"is_enable\":\"" + enabled + "\" " + "}";
                }

                ((MainActivity) MenuAdapter.this.context).sendXmlPacket(mRequest, true, true, TimeUtil.deadlineAfter(15), false);
            }

            if (view.getId() == R.id.Robot3_menu) {
                observeEat = MenuAdapter.this.prefs.getInt("Robot3_enabled", 0) == 1;
                if (observeEat) {
                    enabled = 0;
                } else {
                    enabled = 1;
                }
                PID_ROBOT = 3;

                if (AppUtils.format.equals("xml")) {
                    mRequest = "<mdv ver=\"1\" command=\"robot\" TypeRobot_ID=\"" + PID_ROBOT + "\" is_enebled=\"" + enabled + "\" />";
                }

                if (AppUtils.format.equals("json")) {
                    mRequest = "{ \"cmd\":\"robot\", \"TypeRobot_ID\":\"" + PID_ROBOT + "\", \"is_enable\":\"" + enabled + "\" " + "}";
                }

                ((MainActivity) MenuAdapter.this.context).sendXmlPacket(mRequest, true, true, TimeUtil.deadlineAfter(15), false);
            }

            if (view.getId() == R.id.Robot4_menu) {
                observeInet = MenuAdapter.this.prefs.getInt("Robot4_enabled", 0) == 1;
                if (observeInet) {
                    enabled = 0;
                } else {
                    enabled = 1;
                }
                PID_ROBOT = 4;

                if (AppUtils.format.equals("xml")) {
                    mRequest = "<mdv ver=\"1\" command=\"robot\" TypeRobot_ID=\"" + PID_ROBOT + "\" is_enebled=\"" + enabled + "\" />";
                }

                if (AppUtils.format.equals("json")) {
                    mRequest = "{ \"cmd\":\"robot\", \"TypeRobot_ID\":\"" + PID_ROBOT + "\", \"is_enable\":\"" + enabled + "\" " + "}";
                }

                ((MainActivity) MenuAdapter.this.context).sendXmlPacket(mRequest, true, true, TimeUtil.deadlineAfter(15), false);
            }

            // Reads the Robot5_enabled flag into observeInet, the same local the Robot4 branch
            // uses; only one branch runs per tap.
            if (view.getId() == R.id.Robot5_menu) {
                observeInet = MenuAdapter.this.prefs.getInt("Robot5_enabled", 0) == 1;
                if (observeInet) {
                    enabled = 0;
                } else {
                    enabled = 1;
                }
                PID_ROBOT = 5;

                if (AppUtils.format.equals("xml")) {
                    mRequest = "<mdv ver=\"1\" command=\"robot\" TypeRobot_ID=\"" + PID_ROBOT + "\" is_enebled=\"" + enabled + "\" />";
                }

                if (AppUtils.format.equals("json")) {
                    mRequest = "{ \"cmd\":\"robot\", \"TypeRobot_ID\":\"" + PID_ROBOT + "\", \"is_enable\":\"" + enabled + "\" " + "}";
                }

                ((MainActivity) MenuAdapter.this.context).sendXmlPacket(mRequest, true, true, TimeUtil.deadlineAfter(15), false);
            }

            // Removes dialog 30 before showing form 177, the form code that matches the panel's
            // actionCode.
            if (view.getId() == R.id.Robot_config) {
                ((MainActivity) MenuAdapter.this.context).removeDialog(30);
                ((MainActivity) MenuAdapter.this.context).showForm(177);
            }
        }
    };
}
