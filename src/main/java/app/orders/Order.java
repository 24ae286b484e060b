/*
 * Holds order, zone, map and menu fields as public mutable values with no behaviour of its own.
 * Strings default to empty, counts and times to zero, ids, indexes and ranks to -1, and the bitmap
 * and marker to null.
 */
package app.orders;

import android.graphics.Bitmap;

public final class Order {
	public float posLeft;
	public float posTop;
	public int pageSize = 1;
	public String title = "";
	public long timeStamp = 0L;
	public int count = 0;
	public String zoneName = "";
	public String zoneCode = "";
	public String zoneType = "";
	public String zoneOwner = "";
	public String zoneLabel = "";
	public String zoneNote = "";
	public int zoneId = -1;
	public String zoneColor = "";
	public int zoneIndex = -1;
	public String zoneStatus = "";
	public int zoneRank = -1;
	public int zoneFlags = 0;
	public int zoneLevel = 0;
	public String rowText = "";
	public String rowSubtext = "";
	public Bitmap rowIcon = null;
	public int rowCount = 0;
	public String mapUrl = "";
	public String mapTitle = "";
	public String mapKey = "";
	public String mapNote = "";
	public String mapLabel = "";
	public int menuIndex = -1;
	public int menuId = -1;
	public int menuRank = -1;
	public String menuText = "";
	public String menuHint = "";
	public String menuLabel = "";
	/**
	 * Holds a Google Maps Marker object, null until one is assigned.
	 */
	public com.google.android.gms.maps.model.Marker zoneOption = null;
	public long updatedAt = 0L;
	public double latitude = 0.0;
	public double longitude = 0.0;
	public long createdAt = 0L;
	public String rawData = "";
}
