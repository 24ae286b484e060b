/*
 * Holds an enabled flag, text and timestamp given at construction, plus token and label that start
 * empty.
 */
package app.orders;

public final class StatusRecord {
    public boolean enabled;
    public String text;
    public long timestamp;
    public String token = "";
    public String label = "";
    public StatusRecord(boolean e, String t, long ts) {
        enabled = e;
        text = t;
        timestamp = ts;
    }
}
