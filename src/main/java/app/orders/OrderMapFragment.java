/*
 * Draws the orders in MainActivity.orderStore.orders2 on a map as tinted markers lettered "A" and
 * keeps them in step with that list. onAttach stores the activity. onCreateView inflates the page
 * and passes this fragment to the fragment found under R.id.map. d receives the map object,
 * restores the saved camera, draws the first markers and registers the tap and location callbacks.
 * updateMarkers runs at the end of d, after onCreateView and in onResume; it returns at once while
 * googleMap is null. The markers list holds one mirror Order per drawn title, read by
 * updateMarkers, the tap callback and moveCameraToOrders.
 */
package app.orders;

import android.util.Log;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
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

import java.util.ArrayList;

import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.taxi068.R;

/**
 * Implements u1.d_2, whose d is handed the map object; onCreateView passes this fragment to
 * mapFragment.a. Every cast of activity to MainActivity assumes the attaching activity is one.
 */
public final class OrderMapFragment extends Fragment
        implements u1.d_2 {
    /**
     * Set in onAttach; views, resources and the order store are all reached through it.
     */
    public Activity activity;

    public View rootView;
    /**
     * Null until d receives the map, and updateMarkers does nothing while it is null; d also
     * stores the same object in MainActivity.dialogFragment.
     */
    public u1.b_2 googleMap;

    /**
     * Mirror Order objects, one per drawn title, each holding title, position, zoneFlags,
     * menuLabel and the drawn object in zoneOption; declared as Object, so every read casts back
     * to Order.
     */
    public ArrayList<Object> markers = new ArrayList();

    /**
     * Options for lm, built once in d at a fixed start position; the marker loops use their own
     * locals.
     */
    public w1.d_2 markerOptions = null;

    /**
     * Null until the first location callback; the switch from null to a location triggers the one
     * automatic camera fit, and the r0 callback fits only when it is set.
     */
    public Location lastLocation = null;

    /**
     * Hidden right after creation in d; both location callbacks move it to each reported position.
     */
    public w1.c  lm = null;

    /**
     * Every field stays null until onAttach and d fill it in.
     */
    public OrderMapFragment() {
        this.activity = null;
        this.googleMap = null;
        this.rootView = null;
    }

    /**
     * Renders the find_point image of the activity's current layout into a bitmap tinted by color
     * with a black "A" drawn on it, and returns k1.a_2.J applied to that bitmap. The view must be
     * in the activity's layout, or findViewById gives null and the first call on it throws. A
     * measure spec of size 0 and mode 0 (unspecified) lets the image take its own size, which
     * layout then applies so the drawing cache gets that size.
     */
    public final u1.a_2 createMarkerIcon(int color) {
        ImageView imageView = (ImageView) activity.findViewById(R.id.find_point);
        imageView.setDrawingCacheEnabled(true);
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        imageView.measure(measureSpec, measureSpec);
        imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
        imageView.buildDrawingCache();
        // MULTIPLY scales each channel of the image by color, so white areas take the full color
        // and darker shading stays dark.
        imageView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        Bitmap bit = imageView.getDrawingCache();
        Canvas canvas = new Canvas(bit);

        Paint tp = new Paint();

        tp.setAntiAlias(true);

        tp.setColor(Color.BLACK);
        // The text size is 20 scaled by screen density, e.g. 40 px at density 2.
        tp.setTextSize(getResources().getDisplayMetrics().density * 20.0F);

        int StringLeft = canvas.getWidth() / 2 + 0;
        // The baseline sits at height / 7 in integer division, times 3.3: a 70 px tall bitmap
        // gives 10 * 3.3 = 33, and a 75 px one also gives 33.
        int StringTop = (int) (canvas.getHeight() / 7 * 3.3);

        Rect textBounds = new Rect();
        tp.getTextBounds("A", 0, "A".length(), textBounds);

        tp.setTextAlign(Paint.Align.CENTER);

        // With CENTER alignment the x passed is the text's midpoint; the canvas draws straight
        // into the drawing-cache bitmap.
        canvas.drawText("A", StringLeft, StringTop, tp);

        return k1.a_2.J(bit);
    }

    /**
     * Reports whether any entry of orderStore.orders2, rows with pageSize 2 included, has exactly
     * this title, scanning from index 0 and stopping at the first match. An empty store yields
     * false. Each scanned entry's title must be non-null, since equals is called on it. The outer
     * loop runs once: a match ends the inner loop, sets true and falls through to the final
     * return.
     */
    public final Boolean containsOrder(String title) {
        Boolean bool = false;

        String commandID;
        do {
            int r=0;
            do {

                if (r >= ((MainActivity) this.activity).orderStore.orders2.size()) {
                    return bool;
                }

                commandID = ((Order) ((MainActivity) this.activity).orderStore.orders2.get(r)).title;
                r++;
            } while (!commandID.equals(title));
            bool = true;
        } while (false);

        return bool;
    }

    @Override
    public final void onAttach(Activity myActivity) {
        super.onAttach(myActivity);
        this.activity = myActivity;
    }

    /**
     * Receives the map object, stores it, makes five setting calls, then sets up the tap callback,
     * camera, lm, location callbacks and first markers, and last runs updateMarkers. Each
     * RemoteException is rethrown as w1.f_2 and caught by the enclosing catch, which prints it and
     * skips the rest of that block. The second block still runs if the first fails, and
     * updateMarkers runs in every case.
     */
    @Override
    @SuppressLint("ResourceType")
    public final void d(u1.b_2 map) {

        int i = 0;
        this.googleMap = map;
        ((MainActivity)this.activity).dialogFragment = map;
        this.googleMap = map;

        try {
            try {
                ((v1.e_2) this.googleMap.b().a).X();
            } catch (RemoteException e) {
                throw new w1.f_2(e);
            }
            try {
                ((v1.e_2) this.googleMap.b().a).v();
            } catch (RemoteException e) {
                throw new w1.f_2(e);
            }
            try {
                ((v1.e_2) this.googleMap.b().a).s0(true);
            } catch (RemoteException e) {
                throw new w1.f_2(e);
            }

            // A SecurityException from D is swallowed here, so the m0 call after it still runs.
            try {
                try {
                    this.googleMap.a.D();
                } catch (RemoteException e) {
                    throw new w1.f_2(e);
                }
            }
            catch (SecurityException e) { }

            try {
                this.googleMap.a.m0();
            } catch (RemoteException e) {
                throw new w1.f_2(e);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {

                // Opens the order details when a marker's info window is tapped
                try {
                    // The callback looks for the first mirror whose menuLabel equals marker.a()
                    // and whose zoneFlags is 0, then requests that order's details. A mirror with
                    // other zoneFlags, or no match at all, sends nothing.
                    this.googleMap.a.N(new u1.h_2(new u1.b_2.b_3() {
                        @Override
                        public void a(w1.c marker) {

                            int i = 0;

                            while (i < markers.size()) {
                                Order event = (Order)(markers.get(i));

                                if ((event.menuLabel.equals(marker.a())) && event.zoneFlags == 0) {

                                    String message = "";
                                    String  format = AppUtils.format ;
                                    // AppUtils.format picks the message form, and any value other
                                    // than xml or json leaves message empty. Both forms carry the
                                    // mirror's title as OrderID; only the xml form also sends from
                                    // and dis.
                                    if (format.equals("xml"))
                                        message = "<mdv ver=\"1\" command=\"get_info_order\" OrderID=\"" + event.title + "\" from=\"map\" dis=\"" + event.zoneFlags + "\" />";
                                    if (format.equals("json"))
                                        message = "{ \"cmd\":\"get_info_order\", " + " \"OrderID\":\"" + event.title + "\" " + "}";

                                    ((MainActivity) activity).sendXmlPacket(message, true, true, TimeUtil.deadlineAfter(15), false);
                                    // Stops at the first match, so one tap sends at most one
                                    // request.
                                    return;
                                }

                                i++;
                            }
                        }


                    }));
                } catch (RemoteException e) {
                    throw new w1.f_2(e);
                }


            // The camera starts at the position stored under LastLat, LastLong and LastZoom,
            // falling back to 59.9, 30.15 and zoom 12 for any missing key; tilt and bearing are 0.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            CameraPosition cameraPosition =
                new CameraPosition(new LatLng(new Double(preferences.getFloat("LastLat", (float) 59.9)),new Double(preferences.getFloat("LastLong", (float) 30.15))),
                        preferences.getFloat("LastZoom", (float) 12), 0.0F, 0.0F);

            this.googleMap.c(k1.a_2.P(cameraPosition));

            // lm is created once here at a fixed start position and hidden at once; afterwards
            // only the location callbacks move it.
            markerOptions = new w1.d_2();

            markerOptions.b = new LatLng(59.9,30.15);

            try {
                q1.c descriptorFactory = k1.a_2.X;
                k1.a_2.v(descriptorFactory, "IBitmapDescriptorFactory is not initialized");
                markerOptions.e = new u1.a_2(descriptorFactory.m(), 1);
            } catch (RemoteException e) {
                throw new w1.f_2(e);
            }

            lm  = googleMap.a(markerOptions);
            try {
                lm.a.setVisible(false);
            } catch (RemoteException e) {
                throw new w1.f_2(e);
            }

            // Moves lm to each reported location.
            googleMap.d(new u1.b_2.d_2() {
                @Override
                public void a(Location location) {
                    try {
                        lm.a.F(new LatLng(location.getLatitude(), location.getLongitude()));
                    } catch (RemoteException e) {
                        throw new w1.f_2(e);
                    }
                }
            });


            // Each run of d rebuilds the mirror list from the store.
            this.markers.clear();

            for( i = 0; i < ((MainActivity) this.activity).orderStore.orders2.size(); i++) {

                Order event = (Order)((MainActivity) this.activity).orderStore.orders2.get(i);
                // The list's separator row is no order.
                if (event.pageSize == 2) continue;

                // This local shadows the field markerOptions, which keeps lm's options.
                w1.d_2 markerOptions = new w1.d_2();

                // posLeft serves as latitude and posTop as longitude, here and everywhere else in
                // this class.
                markerOptions.b = new LatLng( event.posLeft, event.posTop );

                int iconcol;
                // Color by state: nonzero zoneFlags gives blue. Otherwise updatedAt <= 0 gives
                // orange, else green when timeStamp > createdAt and red when not. E.g. zoneFlags
                // 0, updatedAt 5, timeStamp 10, createdAt 8 gives green; timeStamp 8 would give
                // red.
                if(event.zoneFlags == 0)
                {
                    if(event.updatedAt > 0 )
                    {
                        if ( event.timeStamp  > event.createdAt )
                            iconcol = android.R.color.holo_green_light;
                        else
                            iconcol = android.R.color.holo_red_light;
                    }
                    else
                        iconcol = android.R.color.holo_orange_light;
                }
                else
                {
                    iconcol = android.R.color.holo_blue_light;
                }

                // getColor turns the resource id into a color value before the icon is tinted.
                markerOptions.e = createMarkerIcon(activity.getResources().getColor(iconcol));

                w1.c marker = this.googleMap.a(markerOptions);

                // The store's order and its mirror both get marker.a() as menuLabel, and the tap
                // callback matches on that value.
                event.menuLabel = marker.a() ;

                // The mirror copies only the fields the tap callback, updateMarkers and
                // moveCameraToOrders read.
                Order he = new Order();

                he.menuLabel = marker.a();
                he.title = event.title;
                he.zoneOption = marker;

                he.posLeft = event.posLeft;
                he.posTop = event.posTop;
                he.zoneFlags = event.zoneFlags;

                this.markers.add(he);
            }



            // Fits the camera to the orders once the first location fix arrives
            googleMap.d(new u1.b_2.d_2() {
                    @Override
                    public void a(Location location) {

                        // The old value is read before the overwrite, so only the switch from null
                        // to a location counts as the first fix; later fixes only move lm.
                        Location oldLoc = lastLocation ;

                        lastLocation = location;

                        if(oldLoc == null)
                            moveCameraToOrders(OrderMapFragment.this);

                        try {
                            lm.a.F(new LatLng(location.getLatitude(), location.getLongitude()));
                        } catch (RemoteException e) {
                            throw new w1.f_2(e);
                        }

                    }
            });


            try {
                // Fits the camera and returns true only once a location is known; before that it
                // returns false and changes nothing.
                this.googleMap.a.r0(new u1.j_2(new u1.b_2.c() {
                    @Override
                    public boolean a() {

                        if(lastLocation!=null){
                             moveCameraToOrders(OrderMapFragment.this);
                            return true;
                        }

                        return false;
                    }



                }));
            } catch (RemoteException e) {
                throw new w1.f_2(e);
            }




        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when setup failed; with googleMap set, it recolors the markers just built and
        // adds any order still missing a mirror.
        this.updateMarkers();
    }

    /**
     * Inflates the page with the activity's inflater, not the one passed in, and with no parent.
     * If inflation throws, the error is logged and rootView is returned as it was, which is null
     * on first use.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        try {
            this.rootView = this.activity.getLayoutInflater().inflate(R.layout.fragment_list_orders_on_map, null);
        } catch (Exception e4) {
            Log.e("iTaxi_OrderMap", "AddCreateTab " + e4.getMessage());
            this.updateMarkers();
            return this.rootView;
        }

        try {
            MapFragment mapFragment = (MapFragment)this.activity.getFragmentManager().findFragmentById(R.id.map);
            if(mapFragment != null){
                // When no fragment is found under R.id.map this call is skipped without error, and
                // initMap still runs.
                mapFragment.a(this);
            }
            ((MainActivity) this.activity).initMap();

        }catch (Exception e) {
            e.printStackTrace();
        }
        // Returns at once while googleMap is still null.
        this.updateMarkers();
        return this.rootView;

    }





    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Brings the markers in line with any store changes made while the page was paused.
        this.updateMarkers();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    // The map inflated with this page sits in the activity's fragments: it goes with the page, so
    // the next map page (this list's or an order's) can inflate it again.
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        android.app.Fragment map = this.activity.getFragmentManager().findFragmentById(R.id.map);
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, where commit would throw.
        if (map != null) this.activity.getFragmentManager().beginTransaction().remove(map).commitAllowingStateLoss();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();

    }


    /**
     * Syncs the drawn markers with orderStore.orders2 in two passes. First, each order except
     * pageSize 2 rows gets a new marker and mirror, or, if a mirror with its title exists, a new
     * icon for its present state. Then each mirror whose title has left the store loses its
     * drawing and is dropped. An existing mirror keeps its original position and zoneFlags, and
     * two store orders sharing a title share one mirror. Any exception, wrapped RemoteException
     * included, is logged and ends the whole update.
     */
    public final void updateMarkers() {
        int z;

        try {

            if (this.googleMap == null)
                return;

              int i;
              // Local and null until this call creates a new marker. An order that is already
              // drawn gets the icon of its present state on its drawn marker.
              w1.d_2 markerOptions = null;
                for ( i = 0; i < ((MainActivity) this.activity).orderStore.orders2.size(); i++) {
                    Order event = (Order)((MainActivity) this.activity).orderStore.orders2.get(i);
                    if (event.pageSize == 2) continue;

                            Order marker = null;

                            String title = event.title;

                            // Linear search by title: marker is reset to null after each miss, so
                            // it is non-null after the loop only on a match.
                            for(z = 0; z < this.markers.size(); z++){
                                marker = (Order)this.markers.get(z);
                                if(marker.title.equals(title)) break;
                                marker = null;
                            }

                            // The marker color reflects the order state
                            int iconCOlor;

                            // Same rule as in d; e.g. zoneFlags 0 with updatedAt 0 gives orange
                            // whatever the two times are.
                            if(event.zoneFlags == 0)
                            {
                                if(event.updatedAt > 0 ){
                                    if ( event.timeStamp  > event.createdAt ){
                                        iconCOlor = android.R.color.holo_green_light;
                                    }
                                    else
                                    {
                                        iconCOlor = android.R.color.holo_red_light;
                                    }
                                }
                                else
                                {
                                    iconCOlor = android.R.color.holo_orange_light;
                                }
                            } else {
                                iconCOlor = android.R.color.holo_blue_light;
                            }

                            if(marker==null){
                                markerOptions = new w1.d_2();
                                markerOptions.b = new LatLng( event.posLeft, event.posTop );

                                markerOptions.e = createMarkerIcon(this.activity.getResources().getColor(iconCOlor));

                                w1.c marker1 = this.googleMap.a(markerOptions);

                                // Written back to the store's order as well, as in d, so taps on
                                // the new marker find this mirror.
                                event.menuLabel = marker1.a();

                                Order he = new Order();

                                he.menuLabel = marker1.a();
                                he.title = event.title;
                                he.zoneOption = marker1;
                                he.posLeft = event.posLeft;
                                he.posTop = event.posTop;
                                he.zoneFlags = event.zoneFlags;

                                this.markers.add(he);
                            } else {
                                // the drawn marker takes the colour of the order's present state
                                try {
                                    marker.zoneOption.a.setIcon(createMarkerIcon(this.activity.getResources().getColor(iconCOlor)));
                                } catch (RemoteException e) {
                                    throw new w1.f_2(e);
                                }
                            }
                }


            // Second pass: i advances only when a mirror is kept, because remove(i) shifts the
            // next one into index i. E.g. with mirrors A, B, C and B gone from the store: A is
            // kept (i becomes 1), B is removed, and C, now at index 1, is checked next.
            i= 0;
            while (i < this.markers.size()) {

                Order event = (Order)(this.markers.get(i));

                // containsOrder rescans the whole store for each mirror, so this pass costs store
                // size times mirror count.
                if(!containsOrder(event.title)){
                    try {
                        // The drawing goes before the mirror, so a RemoteException here leaves the
                        // mirror listed and the next update tries again.
                        event.zoneOption.a.remove();
                    } catch (RemoteException e) {
                        throw new w1.f_2(e);
                    }
                    this.markers.remove(i);
                } else {
                    i++;
                    continue;
                }
            }
        }
        catch (Exception e) {
            Log.e("iTaxi_OrderMap", "Ошибка " + e.getMessage());
        }
    }



    /**
     * Fits the camera around lastLocation, if known, and every mirror's position, treating 0 as
     * "not set": a mirror with posLeft 0 is skipped, and the first usable point fills min and the
     * next fills max. With both latitudes nonzero at the end the camera moves to the box. With
     * only one set it centers on that point at zoom 15, and with neither it does nothing.
     */
    public static void moveCameraToOrders(OrderMapFragment fragment) {
        int i;
        double maxLatitude = 0.0;
        double maxLongitude = 0.0;
        double minLatitude = 0.0;
        double minLongitude = 0.0;

        if (fragment.lastLocation != null) {
            minLatitude = fragment.lastLocation.getLatitude();
            minLongitude = fragment.lastLocation.getLongitude();
        }
        // E.g. lastLocation (55.0, 37.0) and mirrors at (55.2, 37.4) and (54.9, 37.1): the first
        // mirror fills max, the second lowers minLatitude to 54.9, and the box ends as (54.9,
        // 37.0) to (55.2, 37.4).
        for (i = 0; i < fragment.markers.size(); i++) {
            Order marker = (Order)(fragment.markers.get(i));


           if(marker.posLeft == 0) continue;

           if (minLatitude == 0) {
               minLatitude = marker.posLeft;
               minLongitude = marker.posTop;
               continue;
            }

            if (maxLatitude == 0) {
                maxLatitude = marker.posLeft;
                maxLongitude = marker.posTop;
                continue;
            }

           // A marker below the current minimum moves the minimum latitude; its longitude is
           // still considered below
           if (minLatitude > marker.posLeft) {
               minLatitude = marker.posLeft;
           }

           // The swaps keep min at or below max on each axis before the current point widens the
           // box.
           if (minLatitude > maxLatitude) {
               double tmp = minLatitude;
               minLatitude = maxLatitude;
               maxLatitude = tmp;
           }

           if (minLongitude > maxLongitude) {
               double tmp = minLongitude;
               minLongitude = maxLongitude;
               maxLongitude = tmp;
           }

           if (minLatitude > marker.posLeft) {
               minLatitude = marker.posLeft;
           } else if (maxLatitude < marker.posLeft) {
               maxLatitude = marker.posLeft;
            }

            if (minLongitude > marker.posTop) {
                minLongitude = marker.posTop;
            } else if (maxLongitude < marker.posTop) {
               maxLongitude = marker.posTop;
            }
        }

        // Both latitudes nonzero means the box has two corners; only one nonzero means a single
        // point was taken.
        if ((minLatitude != 0) || (maxLatitude != 0)) {
            if ((minLatitude != 0)&&(maxLatitude != 0)) {
                if (minLatitude > maxLatitude) {
                    double tmp = minLatitude;
                    minLatitude = maxLatitude;
                    maxLatitude = tmp;
                }
                u1.a_2 cu = null;
                try {
                    if (minLongitude > maxLongitude) {
                        double tmp = minLongitude;
                        minLongitude = maxLongitude;
                        maxLongitude = tmp;
                    }
                    // LatLngBounds requires the southwest latitude at or below the northeast one,
                    // which the swap above ensures.
                    LatLngBounds bounds = new LatLngBounds(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude, maxLongitude));
                    try {
                        v1.a_2 updateFactory = k1.a_2.W;
                        k1.a_2.v(updateFactory, "CameraUpdateFactory is not initialized");
                        cu = new u1.a_2(updateFactory.t0(bounds), 0);
                    } catch (RemoteException e) {
                        throw new w1.f_2(e);
                    }

                } catch (Exception e) {
                    Log.e("iTaxi_OrderMap", "CameraUpdateFactory :" + e.getMessage());
                    // When building the update fails, cu stays null, the call below throws and is
                    // logged, and the camera stays where it was.
                    cu = null;
                }
                try {
                    try {
                        fragment.googleMap.a.g0(cu.a());
                    } catch (RemoteException e) {
                        throw new w1.f_2(e);
                    }
                } catch (Exception e) {
                    Log.e("iTaxi_OrderMap", "CameraUpdateFactory :" + e.getMessage());
                }
            }  else {

                // Only one corner is set. E.g. no location and a single mirror at (53.3, 83.7)
                // centers there at zoom 15, and a known location with no usable mirrors centers on
                // the location.
                CameraPosition barnaul = null;
                if (minLatitude == 0) {
                    barnaul =  new CameraPosition(new LatLng(new Double(maxLatitude), new Double(maxLongitude)), 15 , 0 , 0);
                }
                else
                {
                    barnaul =  new CameraPosition(new LatLng(new Double(minLatitude), new Double(minLongitude)), 15 , 0 , 0);
                }

                fragment.googleMap.c(k1.a_2.P(barnaul));


            }
        }
    }

}
