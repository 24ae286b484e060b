/*
 * Plain field holder with no initializers, so the Boolean fields and payload start null and the
 * numbers zero.
 */
package app.orders;

public final class SessionState {
    public int retryCount;
    public long lastUpdate;
    public int limit;
    public int attempts;
    public int flags;
    public int stateCode;
    public Boolean enabledA;
    public Boolean enabledB;
    public long deadline;
    public Boolean enabledC;
    public byte[] payload;
    public long startTime;
}
