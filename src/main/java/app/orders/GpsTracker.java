/*
 * Gathers position data from the platform LocationManager and turns raw NMEA sentences into
 * coordinates, speed, satellite count, fix quality and a timestamp, while summing the distance
 * travelled. initGps sets up GPS and network location updates, an NMEA listener suited to the API
 * level, a receiver for GPS fix broadcasts, and a Timer that runs GpsSendTask every second. Each
 * NMEA sentence goes to onNmeaSentence, which parses GGA or RMC into the shared ggaFields array
 * and then calls accumulateDistance. When a track file has been loaded, each getter returns the
 * current recorded point's value instead of live sentence data.
 */
package app.orders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Timer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import androidx.core.content.ContextCompat;

import api.internal.SettingsStore;

public final class GpsTracker extends BroadcastReceiver implements LocationListener, GpsStatus.Listener {
    public Timer timer;
    /**
     * Set by loadTrackFile from deltaTimeTick through TimeUtil.deadlineAfter.
     */
    public long syncTime;
    public GpsFix currentFix;
    /**
     * Recorded GpsFix points from track_gps.xml. While the list is non-empty, the getters read
     * trackPoints[trackIndex] instead of NMEA data.
     */
    public ArrayList<Object> trackPoints;
    public LocationManager locationManager;
    public Location lastLocation;
    /**
     * Field slots of the last parsed GGA sentence, indexed by NMEA field number. parseRmc also
     * writes slots 1-5 and 16-22, so one set of getters serves both sentence types.
     */
    public String[] ggaFields;
    public String[] rmcFields;
    /**
     * The prev* values describe the last point recorded by accumulateDistance and are the base for
     * the next distance and plausibility check.
     */
    public long prevTime;
    public double prevLongitude;
    public double prevLatitude;
    /**
     * Running sum in meters.
     */
    public double totalDistance;
    /**
     * Defaults to 5; the DeltaTimeTick attribute of the track file can override it.
     */
    public int deltaTimeTick;

    public final Context context;
    public SettingsStore settings;
    public SimpleDateFormat timeFormat;
    public int trackIndex;
    public Messenger messenger;
    public double prevSpeed;

    /**
     * Set true by every incoming NMEA sentence and false on GPS_EVENT_STOPPED. The getters return
     * zero or empty values while it is false.
     */
    public Boolean valid;

    /**
     * Network fixes only fill currentFix, with gpsType 7 and satellites 3. They never touch
     * ggaFields, so the NMEA-based getters ignore them.
     */
    public LocationListener networkListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (provider.equals("gps")) {
                Log.d("iTaxi_GPS", "Status: " + String.valueOf(status));
            } else if (provider.equals("network")) {
                Log.d("iTaxi_GPS", "Status: " + String.valueOf(status));
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                GpsFix fix = currentFix;
                fix.gpsType = 7;
                fix.latitude = location.getLatitude();
                currentFix.longitude = location.getLongitude();
                currentFix.satellites = 3;
            }
        }
    };
    /**
     * Used below API 24; it feeds the same onNmeaSentence as the newer listener.
     */
    public GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
        @Override
        public void onNmeaReceived(long timestamp, String s) {
            onNmeaSentence(s);
        }
    };
    public double knotsToKmh;

    @Override
    public void onGpsStatusChanged(int i) {
        if (i == GpsStatus.GPS_EVENT_STOPPED) {
            valid = Boolean.FALSE;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
    /**
     * Updated from GPS_FIX_CHANGE broadcasts in onReceive. onLocationChanged records locations
     * only while it is true.
     */
    public boolean gpsEnabled=false;
    private OnNmeaMessageListener nmeaMessageListener;
    /**
     * Guards registerReceiver so repeated initGps calls register this receiver only once.
     */
    private boolean receiverRegistered = false;
    /**
     * ggaFields gets 23 slots and rmcFields 13, enough for the highest indexes the parsers
     * address. prevTime starts at construction, so the first distance interval is measured from
     * here.
     */
    public GpsTracker(Context context) {
        settings = null;
        knotsToKmh = 1.852;
        gpsEnabled = false;
        timeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        trackPoints = new ArrayList<>();
        trackIndex = 0;
        deltaTimeTick = 5;
        syncTime = 0;
        currentFix = new GpsFix();
        messenger = null;
        prevLongitude = 0.0;
        prevLatitude = 0.0;
        prevSpeed = 0.0;
        totalDistance = 0.0;
        prevTime = System.currentTimeMillis();
        System.currentTimeMillis();
        this.ggaFields = new String[23];
        this.rmcFields = new String[13];
        this.valid = Boolean.FALSE;
        this.context = context;
        settings = new SettingsStore(this.context, 9);
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        if (gpsEnabled) {
            if (lastLocation != null) {
                location.getSpeed();
            }
            lastLocation = location;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only broadcasts with the GPS_FIX_CHANGE action and an "enabled" extra change gpsEnabled;
        // all others are ignored.
        if (intent != null && "android.location.GPS_FIX_CHANGE".equals(intent.getAction()) && intent.hasExtra("enabled")) {
            gpsEnabled = intent.getBooleanExtra("enabled", false);
        }
    }

    /**
     * Safe to call again: it detaches from the previous manager, swaps the NMEA listener and
     * cancels the old timer, so one set of updates and one GpsSendTask run at a time. The id is
     * used only in the log line.
     */
    public final void initGps(Messenger locationMessenger,int id) {

        try {
            Log.d("iTaxi_GPS", "initGps: "+id);


            // The track file is loaded before updates start, so replay data is in place when the
            // first getter runs.
            loadTrackFile();
            this.messenger = locationMessenger;
            if (this.locationManager != null) {
                this.locationManager.removeUpdates(this);
                this.locationManager.removeGpsStatusListener(this);
            }
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        } catch (Exception ex) {

            Log.e("iTaxi_GPS", "initGps: " + ex.getMessage());
        }

        try {
            // A result of 0 means PERMISSION_GRANTED. If neither fine nor coarse location is
            // granted, the method returns here, so no updates, receiver or timer are set up.
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0
                    && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                return;
            }


            // A 500 ms minimum interval with a 0 m minimum distance, so fixes arrive even while
            // the vehicle stands still.
            this.locationManager.requestLocationUpdates("gps", 500L, 0.0F, this);


            this.locationManager.requestLocationUpdates("network", 500L, 0.0F, this.networkListener);
            this.locationManager.addGpsStatusListener(this);
            if (Build.VERSION.SDK_INT >= 24) {
                OnNmeaMessageListener Locallistener = new OnNmeaMessageListener() {
                    public final void onNmeaMessage(String nmeaSentence, long ctx) {
                        onNmeaSentence(nmeaSentence);
                    }
                };
                // Removes the listener from an earlier call before adding the new one; otherwise
                // every sentence would be parsed twice.
                if (this.nmeaMessageListener != null) {
                    this.locationManager.removeNmeaListener(this.nmeaMessageListener);
                }
                this.nmeaMessageListener = Locallistener;
                this.locationManager.addNmeaListener(Locallistener);
            } else {
                Log.e("iTaxi_GPS", "OLD API \u041e\u0448\u0438\u0431\u043a\u0430:!!!!!!!!!!!!!!!!!!!");
                this.locationManager.addNmeaListener(this.nmeaListener);
            }
        } catch (Exception ex) {

            Log.e("iTaxi_GPS", "initGps2: " + ex.getMessage());
        }

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.location.GPS_FIX_CHANGE");
            if (!receiverRegistered) {
                context.registerReceiver(this, filter);
                receiverRegistered = true;
            }
        } catch (Exception ex) {

            Log.e("iTaxi_GPS", "initGps3: " + ex.getMessage());
        }
        try {
            if (this.timer != null) {
                this.timer.cancel();
            }
            this.timer = new Timer();
            // First run is immediate, then every 1000 ms at a fixed rate.
            this.timer.scheduleAtFixedRate(new GpsSendTask(this), 0L, 1000L);
        } catch (Exception ex) {

            Log.e("iTaxi_GPS", "initGps4: " + ex.getMessage());
        }

    }

    /**
     * Splits a $GPGGA or $GNGGA sentence on commas into ggaFields, starting at slot 1 after the
     * 7-character header. Example: "$GPGGA,123519,4807.038,N,01131.000,E,1,08" gives slot 1
     * "123519", 2 "4807.038", 3 "N", 4 "01131.000", 5 "E", 6 "1" and 7 "08". Slots past the
     * sentence's last field keep earlier values, and any checksum stays attached to the final
     * field.
     */
    public final Boolean parseGga(String nmea) {
        if (nmea.length() < 7) {
            return false;
        } else {
            if (!nmea.substring(0, 7).equals("$GPGGA,") && !nmea.substring(0, 7).equals("$GNGGA,")) {
                return false;
            }

            this.ggaFields[0] = "$GPGGA,";
            this.ggaFields[1] = "";

            int f = 1;

            for (int i = 7; i < nmea.length(); i++) {
                if (f < this.ggaFields.length) {
                    if (nmea.charAt(i) == ',') {
                        f++;
                        this.ggaFields[f] = "";
                    } else {
                        this.ggaFields[f] += nmea.charAt(i);
                    }
                }
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Clears all rmcFields before splitting, so unlike the GGA parser no value from an earlier RMC
     * sentence survives.
     */
    public final Boolean parseRmc(String nmea) {
        int i;
        if (nmea.length() < 7) {
            return false;
        } else {
            if (!nmea.substring(0, 7).equals("$GPRMC,") && !nmea.substring(0, 7).equals("$GNRMC,")) {
                return false;
            } else {
                for (i = 0; i < this.rmcFields.length; ++i) {
                    this.rmcFields[i] = "";
                }

                this.ggaFields[0] = "$GPRMC,";
                i = 1;
                for (int l = 7; l < nmea.length(); ++l) {
                    if (i < this.rmcFields.length) {
                        if (nmea.charAt(l) == ',') {
                            ++i;
                        } else {
                            this.rmcFields[i] += nmea.charAt(l);
                        }
                    }
                }

                // RMC fields are copied into the GGA slots so both sentences feed the same getters
                this.ggaFields[1] = this.rmcFields[1];
                // Status goes to slot 16, speed in knots to 17, course to 18 and the ddmmyy date
                // to 19. getSpeedKmh, getSpeed and getDate read those slots.
                this.ggaFields[16] = this.rmcFields[2];
                this.ggaFields[2] = this.rmcFields[3];
                this.ggaFields[3] = this.rmcFields[4];
                this.ggaFields[4] = this.rmcFields[5];
                this.ggaFields[5] = this.rmcFields[6];
                this.ggaFields[17] = this.rmcFields[7];
                this.ggaFields[18] = this.rmcFields[8];
                this.ggaFields[19] = this.rmcFields[9];
                this.ggaFields[20] = this.rmcFields[10];
                this.ggaFields[21] = this.rmcFields[11];
                this.ggaFields[22] = this.rmcFields[12];
                return Boolean.TRUE;
            }
        }
    }


    /**
     * Marks data valid before parsing. The || stops at the first parser that accepts the sentence,
     * so RMC is tried only for sentences that are not GGA; other sentence types change nothing but
     * validity. Failures are logged and dropped.
     */
    public final void onNmeaSentence(String nmea) {
        try {
            valid = true;

            if (parseGga(nmea) || parseRmc(nmea)) {

                this.accumulateDistance(this.getLongitude(), this.getLatitude());

            }
        } catch (Exception e) {
            Log.e("iTaxi_GPS", "mListener: " + e.getMessage());
        }
    }

    /**
     * Builds dd.MM.20yy from slot 19. For example, "230324" becomes "23.03.2024". Returns empty
     * before any RMC sentence and for a malformed value.
     */
    public final String getDate() {
        if (!this.valid) {
            return "";
        } else {
            try {
                if (!this.ggaFields[19].equals("")) {
                    return this.ggaFields[19].substring(0, 2) + "." + this.ggaFields[19].substring(2, 4) + ".20" + this.ggaFields[19].charAt(4) + this.ggaFields[19].charAt(5);
                } else {
                    return "";
                }
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Formats the hhmmss value in slot 1 as hh:mm:ss and drops fractional seconds. For example,
     * "123519.00" gives "12:35:19".
     */
    public final String getTime2() {
        if (this.valid.booleanValue() && !this.ggaFields[1].equals("")) {
            try {
                if (!this.ggaFields[1].equals("")) {
                    return this.ggaFields[1].substring(0, 2) + ":" + this.ggaFields[1].substring(2, 4) + ":" + this.ggaFields[1].substring(4, 6);
                }
            } catch (Exception e) {
            }

            return "";
        } else {
            return "";
        }
    }

    /**
     * Live path worked through: "03730.000" divided by 100 is 37.30; its whole part is 37, and
     * 0.30 / 0.6 adds 0.5, giving 37.5. W flips the sign. The result is rounded to five decimals,
     * and a parse failure yields 0.0.
     */
    public final double getLongitude() {
        if (this.trackPoints.size() > 0) {
            return ((GpsFix) this.trackPoints.get(this.trackIndex)).longitude;
        } else {
            double longitude = 0.0;
            try {
                if (!this.valid || this.ggaFields[4].equals("")) {
                    return 0.0;
                }
                // NMEA gives dddmm.mmmm; convert to decimal degrees
                double value = Double.parseDouble(this.ggaFields[4].replace(",", ".")) / 100.0;
                double pl = 0.0;
                pl = Math.floor(value);
                value = (value - pl) / 0.6 + pl;
                if ((!this.valid.booleanValue() ? "" : this.ggaFields[5]).equals("S") || (!this.valid.booleanValue() ? "" : this.ggaFields[5]).equals("W")) {
                    value *= -1.0;
                }
                longitude = value;
            } catch (Exception e) {
            }

            longitude = (double) Math.round(longitude * 100000.0) / 100000.0;

            return longitude;
        }
    }

    /**
     * Same conversion as getLongitude, applied to slot 2 with the hemisphere in slot 3. For
     * example, "5530.000" with N gives 55.5, and with S gives -55.5.
     */
    public final double getLatitude() {
        if (this.trackPoints.size() > 0) {
            return ((GpsFix) this.trackPoints.get(this.trackIndex)).latitude;
        } else if (!this.valid) {
            return 0.0;
        } else if (this.ggaFields[2].equals("")) {
            return 0.0;
        } else {
            double latitude = 0.0;
            try {
                // NMEA gives ddmm.mmmm; convert to decimal degrees
                double value = Double.parseDouble(this.ggaFields[2].replace(",", ".")) / 100.0;
                double pl = 0.0;
                pl = Math.floor(value);
                value = (value - pl) / 0.6 + pl;
                if ((!this.valid.booleanValue() ? "" : this.ggaFields[3]).equals("S") || (!this.valid.booleanValue() ? "" : this.ggaFields[3]).equals("W")) {
                    value *= -1.0;
                }
                latitude = value;
            } catch (Exception e) {
            }

            latitude = (double) Math.round(latitude * 100000.0) / 100000.0;

            return latitude;
        }
    }

    /**
     * Satellite count from GGA slot 7, passed through settings.getnotchecked. Returns 0 while data
     * is not valid.
     */
    public final int getSatellites() {
        if (this.trackPoints.size() > 0) {
            return ((GpsFix) this.trackPoints.get(this.trackIndex)).satellites;
        } else if (!this.valid) {
            return 0;
        } else if (this.ggaFields[1] == "") {
            return 0;
        } else {
            return this.settings.getnotchecked(this.ggaFields[7]);
        }
    }

    /**
     * Live path returns the RMC course from slot 18 as a number, or 0.0 when it is empty or cannot
     * be parsed. With a track loaded, it returns the point's direction field.
     */
    public final double getSpeed() {
        if (this.trackPoints.size() > 0) {
            return ((GpsFix) this.trackPoints.get(this.trackIndex)).direction;
        } else {
            try {
                if (!this.valid) {
                    return 0.0;
                } else if (this.ggaFields[18].equals("")) {
                    return 0.0;
                } else {
                    double spd = Double.parseDouble(this.ggaFields[18].replace(",", "."));
                    return spd;
                }
            } catch (Exception e) {
                return 0.0;
            }
        }
    }

    /**
     * Multiplies the knots in slot 17 by knotsToKmh and rounds to two decimals; 10 knots gives
     * 18.52. A track point's stored speed is returned unchanged.
     */
    public final double getSpeedKmh() {
        if (this.trackPoints.size() > 0) {
            return ((GpsFix) this.trackPoints.get(this.trackIndex)).speed;
        } else {
            double knotsPerHour = 0.0;
            try {
                if (!this.valid) {
                    return 0;
                } else if (this.ggaFields[17].equals("")) {
                    return 0;
                } else {
                    knotsPerHour = Double.parseDouble(this.ggaFields[17].replace(",", "."));
                    knotsPerHour *= knotsToKmh;
                }
            } catch (Exception e) {
            }
            return (Math.round(knotsPerHour * 100.0) / 100.0);
        }
    }

    /**
     * GGA quality from slot 6. Returns 6 while data is not valid and 0 while slot 1 is empty;
     * accumulateDistance treats both 0 and 6 as no usable fix.
     */
    public final int getFixQuality() {
        if (this.trackPoints.size() > 0) {
            return ((GpsFix) this.trackPoints.get(this.trackIndex)).gpsType;
        }
        if (!this.valid) {
            return 6;
        }
        if (this.ggaFields[1] == "") {
            return 0;
        }
        return this.settings.getnotchecked(this.ggaFields[6]);
    }

    /**
     * Parses getDate and getTime2 as dd.MM.yyyy HH:mm:ss in the device zone, then adds that zone's
     * raw offset. If either part is empty the parse fails, and the current system time is returned
     * instead.
     */
    public final long getTimeMillis() {
        long mills = System.currentTimeMillis();
        new TimeUtil();

        try {

            SimpleDateFormat sdf = timeFormat;

            java.util.Date d = null;

            d = sdf.parse(getDate() + " " + getTime2());

            mills = d.getTime();
            mills = mills + TimeZone.getDefault().getRawOffset();
        } catch (ParseException e) {
        }


        return mills;
    }

    /**
     * Adds the distance from the previous point to totalDistance only for a usable fix: quality
     * not 0 or 6, at least 3 satellites and at least 3 km/h. If either point has a zero
     * coordinate, nothing is added, but the current point still becomes the previous one.
     */
    public final void accumulateDistance(double currentLongitude, double currentLatitude) {
        if (getFixQuality() == 0) return;
        if (getFixQuality() == 6) return;
        if (getSatellites() < 3) return;
        if (getSpeedKmh() < 3.0) return;
        if (currentLongitude == 0.0 || currentLatitude == 0.0
                || prevLongitude == 0.0 || prevLatitude == 0.0) {

        } else {
            // Distance in meters between the previous and the current point on the ellipsoid
            double distanceMeters = 0.0;
            double prevLat = this.prevLatitude;
            final double prevLon = this.prevLongitude;
            if (getLatitude() != prevLat
                    || getLongitude() != prevLon) {
                double longDiff = (getLongitude() - prevLon) * 0.017453;
                double latDiff = (getLatitude() - prevLat) * 0.017453;
                if (longDiff != 0.0 || latDiff != 0.0) {
                    // 0.017453 converts degrees to radians. The two radii of curvature are taken
                    // at the mean latitude of both points.
                    double averageLat = (getLatitude() + prevLat) / 2.0 * 0.017453;
                    double meridianRadius = 6335151.566466321 / Math.pow(1.0 - Math.pow(Math.sin(averageLat), 2.0) * 0.006739496742337, 1.5);
                    double parallelRadius = 6378137.0 / Math.sqrt(1.0 - Math.sin(averageLat) * Math.sin(averageLat) * 0.006739496742337);
                    double latDiffSq = latDiff / 2.0;

                    double prvLat = prevLat;
                    double a = Math.pow(Math.sin(latDiffSq), 2.0) + Math.cos(prvLat * 0.017453) * Math.cos(getLatitude() * 0.017453) * Math.pow(Math.sin(longDiff / 2.0), 2.0);
                    // Haversine central angle between the two points, in radians.
                    double c = 2.0 * Math.asin(Math.sqrt(a));
                    double aa = Math.asin(Math.cos(prvLat * 0.017453) * Math.sin(longDiff) * 1.0 / Math.sin(c));
                    // Mixes the two radii according to the angle aa taken from the longitude
                    // difference, and that mixed radius turns the angle c into meters.
                    double rflat = Math.pow(Math.sin(aa), 2.0) * meridianRadius + parallelRadius * Math.pow(Math.cos(aa), 2.0);
                    distanceMeters = parallelRadius * meridianRadius / rflat * c;
                }
            }
            Double distanceMetersOut = distanceMeters;
            // Whole seconds since the previous point. Example: 100 m in 5 s is 20 m/s, below 70,
            // so it counts if the second check also passes. When timeSec is 0, the double
            // divisions give Infinity or NaN, both comparisons fail, and nothing is added.
            int timeSec = (int) ((getTimeMillis() - this.prevTime) / 1000L);
            if (distanceMetersOut / (double) timeSec < 70.0
                    && Math.abs(getSpeed() - this.prevSpeed) / (double) timeSec < 100.0) {
                this.totalDistance = distanceMetersOut + this.totalDistance;
            }
        }
        if ((getLongitude() != 0.0) && (getLongitude() != 0.0)) {
            this.prevTime = getTimeMillis();
            this.prevLongitude = getLongitude();
            this.prevLatitude = getLatitude();
            this.prevSpeed = getSpeed();
        }
    }


    /**
     * Reads track_gps.xml from the external storage root when storage is mounted; a missing or
     * unparsable file leaves trackPoints unchanged. Each child node other than a text node becomes
     * one GpsFix. Attributes are read in order, so a missing or bad one stops that element and
     * leaves later fields at zero, but the point is still added.
     */
    public final void loadTrackFile() {
        if (Environment.getExternalStorageState().equals("mounted")) {
            File file = new File(Environment.getExternalStorageDirectory(), "track_gps.xml");
            Document doc;

            try {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            } catch (SAXException e) {
                e.printStackTrace();
                return;
            } catch (IOException | ParserConfigurationException ex) {
                return;
            }

            doc.getDocumentElement().normalize();
            Node root = doc.getDocumentElement();
            NodeList nodesList = root.getChildNodes();
            // This root attribute is optional. A non-numeric value makes Integer.parseInt throw
            // NumberFormatException out of this method.
            Node tickNode = root.getAttributes().getNamedItem("DeltaTimeTick");
            if (tickNode != null) {
                this.deltaTimeTick = Integer.parseInt(tickNode.getNodeValue());
            }
            // Old points are dropped only after the file has parsed, and replay restarts at the
            // first point.
            this.trackPoints.clear();
            this.trackIndex = 0;

            for (int i = 0; i < nodesList.getLength(); ++i) {
                Node node = nodesList.item(i);
                if (!node.getNodeName().equals("#text")) {
                    GpsFix fix = new GpsFix();
                    GpsFix lft = fix;

                    try {
                        lft.direction = Double.parseDouble(node.getAttributes().getNamedItem("Direction").getNodeValue());
                        lft.gpsType = Integer.parseInt(node.getAttributes().getNamedItem("GPSType").getNodeValue());
                        Integer.parseInt(node.getAttributes().getNamedItem("ID").getNodeValue());
                        lft.latitude = Double.parseDouble(node.getAttributes().getNamedItem("Lat").getNodeValue());
                        lft.longitude = Double.parseDouble(node.getAttributes().getNamedItem("Long").getNodeValue());
                        lft.satellites = Integer.parseInt(node.getAttributes().getNamedItem("Satellite").getNodeValue());
                        lft.speed = Double.parseDouble(node.getAttributes().getNamedItem("Speed").getNodeValue());

                    } catch (Exception ex) {

                        Log.e("iTaxi_GPS", "Ошибка" + "LFT: " + ex.getMessage());
                    }

                    this.trackPoints.add(fix);
                }
            }

            System.currentTimeMillis();
            System.currentTimeMillis();
            this.syncTime = TimeUtil.deadlineAfter(this.deltaTimeTick);
        }
    }

    /**
     * One recorded or network-derived fix; every value starts at zero.
     */
    public final class GpsFix {
        public double longitude, latitude, speed, direction;
        public int gpsType, satellites;

        public GpsFix() {
            this.longitude = 0.0;
            this.latitude = 0.0;
            this.speed = 0.0;
            this.direction = 0.0;
            this.gpsType = 0;
            this.satellites = 0;
        }
    }

}
