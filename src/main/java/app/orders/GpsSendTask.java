/*
 * A timer task that reports the shared GpsTracker's position through the tracker's messenger. On
 * each run it first advances a wrapping index over the tracker's track points, but only once
 * syncTime has passed, and pushes syncTime forward by deltaTimeTick seconds. It then packs speed,
 * distance, fix type, coordinates, satellite count and the current time into a Bundle and sends it
 * as a Message. All state is read from or written to tracker fields, so run works on whatever the
 * tracker holds at that moment.
 */
package app.orders;

import android.util.Log;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import java.util.TimerTask;

public final class GpsSendTask extends TimerTask
{
	public final GpsTracker tracker;

	public GpsSendTask(GpsTracker tracker) {
		this.tracker = tracker;
	}

	public final void run() {
		if (this.tracker.trackPoints.size() > 0) {
			long nowMs = System.currentTimeMillis();
			if (this.tracker.syncTime <= nowMs) {

				// The index wraps to 0 after the last point; with three points it goes 0, 1, 2, 0.
				if (this.tracker.trackIndex >= this.tracker.trackPoints.size() - 1)
					this.tracker.trackIndex = 0;
				else {
					this.tracker.trackIndex += 1;
				}

				System.currentTimeMillis();
				System.currentTimeMillis();
				// deltaTimeTick is multiplied by 1000 to add it to a millisecond clock; a tick of
				// 5 puts the next advance 5000 ms later.
				this.tracker.syncTime = (System.currentTimeMillis() + this.tracker.deltaTimeTick * 1000);
			}

		}

		Bundle message = new Bundle();
		int fixQuality = this.tracker.getFixQuality();
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = 2;
		try {
			msg.arg2 = this.tracker.getSatellites();
			message.putInt("LastLocation", 1);
			message.putDouble("CourseMadeGood", this.tracker.getSpeed());
			message.putDouble("Distance", this.tracker.totalDistance);
			message.putInt("GPSType", this.tracker.getFixQuality());
			message.putDouble("Latitude", this.tracker.getLatitude());
			message.putDouble("Longitude", this.tracker.getLongitude());
			message.putInt("NumberOfSatellites", this.tracker.getSatellites());
			message.putDouble("Speed", this.tracker.getSpeedKmh());
			System.currentTimeMillis();
			new TimeUtil();
			long teleTime = System.currentTimeMillis();
			new TimeUtil();
			message.putLong("TeleTime", teleTime);
			// Fix type out of range: report the current track point instead
			if (fixQuality <= 0 || fixQuality >= 6) {
				message.putInt("GPSType", 7);
				message.putDouble("Latitude", this.tracker.currentFix.latitude);
				message.putDouble("Longitude", this.tracker.currentFix.longitude);
			}
		} catch (Exception e) {
			Log.e("iTaxi_GPS", "Ошибка " + e.getMessage());
		}

		// The Bundle is attached even when the block above failed partway, so it then holds only
		// the keys put before the failure; a RemoteException is dropped and the tick sends
		// nothing.
		try
		{
			msg.setData(message);
			this.tracker.messenger.send(msg);
		}
		catch (RemoteException e)
		{
		}
	}
}
