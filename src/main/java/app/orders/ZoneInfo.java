/*
 * Zone record with name, code and note strings, each initialised empty.
 */
package app.orders;

public final class ZoneInfo {
    public String zoneName = "", zoneCode = "", zoneNote = "";
}
