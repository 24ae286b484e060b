package app.orders;

/**
 * One zone stay of the history_zone_change reply.
 */
public final class ZoneChangeInfo {
    public String timeStart = "";
    public String timeStop = "";
    public String zoneLength = "";
    public String name = "";
    public String who = "";
}
