/*
 * Background task whose two known commands wait val_reconnect rounds of val_time milliseconds each
 * and then return a fixed failure message. Any other command returns an empty string at once.
 */
package app.orders;

import android.os.AsyncTask;
import android.preference.PreferenceManager;

import solrato.iTaxi.driver.RobotOnMap;

public final class RouteSearchTask extends AsyncTask<String, Void, String>
{
	private int val_reconnect = 3;							// number of attempts
	private long val_time = 1000;							// pause between attempts, ms

	public RouteSearchTask(RobotOnMap activity)
	{
		super();
		PreferenceManager.getDefaultSharedPreferences(activity).getString("KEY3", "");
	}

	@Override
	public final void onPreExecute()
	{
	}

	@Override
	public final String doInBackground(String... params)
	{
		// params[0] picks the command. The first command reads params 1 to 2 and the second reads
		// params 1 to 4, so a shorter array throws.
		if (params[0].equals("FindNearStreet")) {
			// With 3 attempts of 1000 ms, the task takes about three seconds before it returns.
			for (int attempt = val_reconnect; attempt > 0; attempt--) {
				String str_street	= params[1];
				String str_house	= params[2];
				try {
					Thread.sleep(val_time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return "Ошибка поиска";
		} else
		if (params[0].equals("FindLatLongStreetNum")) {
			for (int attempt = val_reconnect; attempt > 0; attempt--) {
				String str_pre      = params[1];
				String str_street	= params[2];
				String str_house	= params[3];
				String str_city		= params[4];
				try {
					Thread.sleep(val_time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return "Ошибка регистрации";
		}

		return "";
	}
}
