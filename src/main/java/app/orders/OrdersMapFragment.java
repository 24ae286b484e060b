/*
 * Shows the current order's point on a map page and frames it together with the driver's own
 * position. onCreateView inflates the page and asks the embedded map fragment for its map
 * asynchronously. onMapReady then enables the controls and the my-location layer, and returns
 * early if there is no current order. Otherwise it restores the saved camera and adds a marker at
 * the start (A) or end (B) point, depending on the order state. The first location fix, and later
 * taps on the location button, call moveCameraTo to fit the marker and the driver together.
 */
package app.orders;

import android.util.Log;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import common.Preconditions;
import androidx.fragment.app.Fragment;
import mapdelegate.CameraFactoryDelegate;
import mapdelegate.SettingsDelegate;
import mapmodel.MarkerSpec;
import mapmodel.RemoteCallException;
import mapmodel.ZoneOption;
import maps.LocationButtonStub;
import maps.MapCameraUpdate;
import maps.MapController;
import maps.MarkerCallbackStub;
import maps.MenuListener;
import settings.MapSettings;

import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.taxi068.R;

public final class OrdersMapFragment extends Fragment implements MenuListener
{
	public View 		rootView = null;
	public Activity	activity = null;

	public MapController 		map = null;

	public MarkerSpec 		markerOptions = null;
	/**
	 * Set in onMapReady; both location callbacks read its position.
	 */
	public ZoneOption 		marker = null;

	/**
	 * Turns true after the first location update, so the camera fits itself to both points only
	 * once.
	 */
	public Boolean locationReceived = false;
	/**
	 * Latest fix, read when the location button is pressed; null until the first update arrives.
	 */
	public Location lastLocation = null;

	/**
	 * Latitude 0 means "not set". If both points are unset nothing happens; if both are set the
	 * camera animates to the box spanning them; otherwise it jumps to the set point at zoom 15.
	 * Longitudes are never checked. Example: (59.9, 30.1) and (59.8, 30.3) give south-west (59.8,
	 * 30.1) and north-east (59.9, 30.3).
	 */
	private void moveCameraTo(double fromLat, double fromLng, double toLat, double toLng)
	{
		// Nothing to show when neither point is set
		if ((fromLat == 0) && (toLat == 0)) return;
		// Если обе точки заданы...
		if ((fromLat != 0) && (toLat != 0))
		{
			// Границы карты
			MapCameraUpdate update = null;
			try {
				// LatLngBounds needs its south-west corner first, so the minimum and maximum are
				// taken for each coordinate separately.
				double minLat = (fromLat < toLat) ? fromLat : toLat;
				double maxLat = (fromLat > toLat) ? fromLat : toLat;

				double minLng = (fromLng < toLng) ? fromLng : toLng;
				double maxLng = (fromLng > toLng) ? fromLng : toLng;

				LatLng from = new LatLng(minLat, minLng);
				LatLng to = new LatLng(maxLat, maxLng);
				LatLngBounds bounds = new LatLngBounds(from, to);

				try {
					CameraFactoryDelegate factory = Preconditions.cameraFactory;
					Preconditions.checkNotNull(factory, "CameraUpdateFactory is not initialized");
					update = new MapCameraUpdate(factory.boundsUpdate(bounds), 0);
				} catch (RemoteException e) {
					throw new RemoteCallException(e);
				}
			} catch (Exception ex) {
				// A failure while building the update is only logged and leaves update null. The
				// animate step below then fails, is logged too, and the camera does not move.
				Log.e("iTaxi_Map", "JSON :" + ex.getMessage());
				update = null;
			}

			try {
				// Animate the move.
				try {
					map.delegate.animateCamera(update.getWrapped());
				} catch (RemoteException e) {
					throw new RemoteCallException(e);
				}
			} catch (Exception ex) {
				Log.e("iTaxi_Map", "JSON :" + ex.getMessage());
			}
		} else {
			// Если установлена только одна точка - то центрируем относительно неё
			CameraPosition cameraPosition;
			// With only one point set, a zero fromLat means the to point is used; otherwise the
			// from point is used.
			if (fromLat == 0)
			{
				Double dLat = new Double(toLat);
				Double dLon = new Double(toLng);
				LatLng pos = new LatLng(dLat,dLon);
				cameraPosition = new CameraPosition(pos, 15, 0, 0);
			} else {
				Double dLat = new Double(fromLat);
				Double dLon = new Double(fromLng);
				LatLng pos = new LatLng(dLat,dLon);
				cameraPosition = new CameraPosition(pos, 15, 0, 0);
			}
			// Perform the immediate move to the updated position
			map.moveCamera(Preconditions.newCameraPosition(cameraPosition));
		}
	}

	@Override
	public final void onStart() {
	    super.onStart();
	}

	/**
	 * Keeps the host activity, which onCreateView, onMapReady and createLabelIcon all depend on.
	 */
	@Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try {
			// Inflated with no parent, so the layout root's own layout params are not applied.
			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_list_orders_on_map, null);

			// The map fragment is looked up in the activity's framework fragment manager. If it is
			// not found, no map callback is requested and onMapReady never runs for this page.
			MapFragment mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);
			
			if (mapFragment != null) {
				mapFragment.getMapAsync(OrdersMapFragment.this);
			}
        }
        catch (Exception ex)
        {
            Log.e("iTaxi_Map", "AddCreateTab " + ex.getMessage());
        }
        return rootView;
    }

	// The map inflated with this page sits in the activity's fragments: it goes with the page, so
	// the next map page (this order's or the order list's) can inflate it again.
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		android.app.Fragment map = activity.getFragmentManager().findFragmentById(R.id.map);
		// commitAllowingStateLoss lets the removal go through even after the activity's state has
		// been saved.
		if (map != null) activity.getFragmentManager().beginTransaction().remove(map).commitAllowingStateLoss();
	}

	@SuppressLint("ResourceType")
	@Override
	public final void onMapReady(MapController googleMap) {
		/// Set up the map.
		this.map = googleMap;

		// Each settings call goes through the delegate, and any RemoteException is rethrown
		// unchecked as RemoteCallException.
		MapSettings setting = googleMap.getSettings();
		try {
			((SettingsDelegate) setting.delegate).enableZoomControls();
		} catch (RemoteException e) {
			throw new RemoteCallException(e);
		}
		setting = this.map.getSettings();
		try {
			((SettingsDelegate) setting.delegate).enableToolbar();
		} catch (RemoteException e) {
			throw new RemoteCallException(e);
		}
		setting = this.map.getSettings();
		try {
			((SettingsDelegate) setting.delegate).setLocationButtonEnabled(true);
		} catch (RemoteException e) {
			throw new RemoteCallException(e);
		}
		// The location permission may be missing
		try {
			try {
				map.delegate.enableMyLocation();
			} catch (RemoteException e) {
				throw new RemoteCallException(e);
			}
		} catch (SecurityException ex) {
		}

		MainActivity mainActivity = ((MainActivity)activity);
		OrderState currentOrder = mainActivity.orderStore.currentOrder;
		// Without a current order, the map keeps its controls but gets no tracking, marker or
		// camera move.
		if (currentOrder == null) {
			return;
		}

		try {
			map.delegate.startLocationTracking();
		} catch (RemoteException e) {
			throw new RemoteCallException(e);
		}
		try {
			map.delegate.setMarkerCallback(new MarkerCallbackStub(new EmptyCallback()));
		} catch (RemoteException e) {
			throw new RemoteCallException(e);
		}

		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Restores the camera saved as floats, defaulting to 59.9, 30.15 at zoom 12 when nothing
		// is stored.
		Double lastLat = (double)prefs.getFloat("LastLat", (float) 59.9);
		Double lastLong = (double)prefs.getFloat("LastLong", (float) 30.15);
		Float lastZoom = prefs.getFloat("LastZoom", 12);
		LatLng pos = new LatLng(lastLat,lastLong);
		CameraPosition cameraPosition = new CameraPosition(pos, lastZoom, 0, 0);
		// Perform the immediate move to the updated position
		map.moveCamera(Preconditions.newCameraPosition(cameraPosition));

		// Order point marker, labelled A or B by the order state
		markerOptions = new MarkerSpec();
		int orderState = currentOrder.stateId;
		// States 2, 8 and 11 show the start point labelled A; every other state shows the end
		// point labelled B.
		if (orderState != 8 && orderState != 11 && orderState != 2) {
			markerOptions.position = new LatLng(currentOrder.tariff.endLat, currentOrder.tariff.endLon);
			markerOptions.icon = createLabelIcon("B");
		} else {
			markerOptions.position = new LatLng(currentOrder.tariff.startLat, currentOrder.tariff.startLon);
			markerOptions.icon = createLabelIcon("A");
		}

		marker = map.addMarker(markerOptions);

		// Событие когда получаем свое реальное местоположение
		map.setLocationChangeListener(new MapController.LocationChangeListener() {
			@Override
			public final void onLocationChanged(Location myLoc) {
				// Only the first fix moves the camera; later fixes just update lastLocation.
				if (!locationReceived) {
					// The marker is the from point and the driver the to point. A marker latitude
					// of 0 therefore makes moveCameraTo centre on the driver alone.
					moveCameraTo(marker.getPosition().latitude, marker.getPosition().longitude, myLoc.getLatitude(), myLoc.getLongitude());
				}
				lastLocation = myLoc;
				locationReceived = true;
			}
		});
		// Событие когда нажимаем на свое местоположение
		try {
			map.delegate.setLocationButtonListener(new LocationButtonStub(new MapController.LocationButtonListener() {
				@Override
				public final boolean onButtonClick() {
					// Returns true only after moving the camera, and false while no fix has
					// arrived yet.
					if (lastLocation != null) {
						moveCameraTo(marker.getPosition().latitude, marker.getPosition().longitude, lastLocation.getLatitude(), lastLocation.getLongitude());
						return true;
					} return false;
				}
			}));
		} catch (RemoteException e) {
			throw new RemoteCallException(e);
		}
	}

	/**
	 * Renders the activity's find_point view into its drawing cache and draws the label on that
	 * bitmap, centred horizontally. The result is returned as a marker icon, or null if the
	 * activity has no such view.
	 */
	public final MapCameraUpdate createLabelIcon(String label) {
		Bitmap bm = null;
		View customMarkerLayout = (ImageView) activity.findViewById(R.id.find_point);
		if (customMarkerLayout == null) return null;

		customMarkerLayout.setDrawingCacheEnabled(true);
		// Measured with unspecified specs so the view takes its natural size, then laid out at the
		// origin so the drawing cache gets that size.
		customMarkerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));
		customMarkerLayout.layout(0, 0, customMarkerLayout.getMeasuredWidth(), customMarkerLayout.getMeasuredHeight());
		customMarkerLayout.buildDrawingCache();
		bm = customMarkerLayout.getDrawingCache();
		//add text here above the bubble
		Canvas canvas = new Canvas(bm);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);

		// The text is 20 density-independent pixels, so a density of 2.0 gives a 40 px paint size.
		float scale = getResources().getDisplayMetrics().density;
		int TextSize = 20;
		paint.setTextSize(TextSize * scale);

		int x_pos = (canvas.getWidth() / 2);
		// The baseline sits at about 3.3/7 of the height. For a 70 px bitmap, the integer 70 / 7 =
		// 10, times 3.3 gives 33.
		int y_pos = (int) ((canvas.getHeight() / 7) * 3.3);

		// Get the bounds for the text.
		Rect bounds = new Rect();
		paint.getTextBounds(label, 0, label.length(), bounds);

		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(label, x_pos, y_pos, paint);

		return Preconditions.fromBitmap(bm);
	}
}
