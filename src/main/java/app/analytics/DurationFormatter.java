/*
 * Formats a millisecond duration as clock-style text. Whole seconds are split into days, hours,
 * minutes and, for two of the methods, seconds, by repeated division and subtraction of the larger
 * units. Each part is printed as its absolute value, zero-padded to two digits, and a day count
 * with a trailing space is added in front only when it is nonzero. The three static methods stand
 * alone, and formatHoursMinutesSeconds and formatDurationFull give identical output. An instance
 * only holds the non-null Token passed to its constructor.
 */
package app.analytics;

import common.Token;
import util.Preconditions;

public final class DurationFormatter
{
    public long durationMillis;
    public Object value;

    public static String formatHoursMinutes(long durationMillis)
    {
        // Integer division drops the sub-second part, so 1999 ms counts as 1 s. Example: 90061000
        // ms gives 90061 s, which splits into 1 day, 1 hour, 1 minute and 1 second and prints "1
        // 01:01" here.
        long durationSeconds = durationMillis / 1000L;

        // The int cast applies to durationSeconds before the division by 86400.
        int days = (int)durationSeconds / 86400;
        durationSeconds -= 86400 * days;
        int hours = (int)(durationSeconds / 3600L);
        durationSeconds -= hours * 3600;
        int minutes = (int)durationSeconds / 60;

        String time = "";
        if (Math.abs(days) > 0)
            time = Math.abs(days) + " ";

        // Values of 0 to 9 get a leading "0", so 5 hours prints "05:". Larger values print as they
        // are, without the sign.
        time = (Math.abs(hours) > 9 ? new StringBuilder(time) : new StringBuilder(time).append("0")).append(Math.abs(hours)) + ":";
        // Leftover seconds are dropped, not rounded, so 59 s prints "00:00".
        time = (Math.abs(minutes) > 9 ? new StringBuilder(time) : new StringBuilder(time).append("0")).append(Math.abs(minutes)).toString();

        return time;
    }

    public static String formatHoursMinutesSeconds(long durationMillis)
    {
        long durationSeconds = durationMillis / 1000L;

        int days = (int)durationSeconds / 86400;
        durationSeconds -= 86400 * days;
        int hours = (int)(durationSeconds / 3600L);
        durationSeconds -= hours * 3600;
        int minutes = (int)durationSeconds / 60;
        durationSeconds -= minutes * 60;
        int seconds = (int)durationSeconds;

        String time = "";
        if (Math.abs(days) > 0)
            time = Math.abs(days) + " ";

        time = (Math.abs(hours) > 9 ? new StringBuilder(time) : new StringBuilder(time).append("0")).append(Math.abs(hours)) + ":";
        time = (Math.abs(minutes) > 9 ? new StringBuilder(time) : new StringBuilder(time).append("0")).append(Math.abs(minutes)) + ":";
        time = (Math.abs(seconds) > 9 ? new StringBuilder(time) : new StringBuilder(time).append("0")).append(Math.abs(seconds)).toString();

        return time;
    }

    public static String formatDurationFull(long durationMillis)
    {
        long durationSeconds = durationMillis / 1000L;

        int days = (int)durationSeconds / 86400;
        durationSeconds -= 86400 * days;
        int hours = (int)(durationSeconds / 3600L);
        durationSeconds -= hours * 3600;
        int minutes = (int)durationSeconds / 60;
        durationSeconds -= minutes * 60;
        int seconds = (int)durationSeconds;

        String time = "";
        if (Math.abs(days) > 0)
            time = Math.abs(days) + " ";

        time = (Math.abs(hours) > 9 ? new StringBuilder(time) : new StringBuilder(time).append("0")).append(Math.abs(hours)) + ":";
        time = (Math.abs(minutes) > 9 ? new StringBuilder(time) : new StringBuilder(time).append("0")).append(Math.abs(minutes)) + ":";
        time = (Math.abs(seconds) > 9 ? new StringBuilder(time) : new StringBuilder(time).append("0")).append(Math.abs(seconds)).toString();

        return time;
    }

    /**
     * Rejects a null token before storing it in value.
     */
    public DurationFormatter(Token t)
    {
        Preconditions.checkNotNull(t);
        this.value = t;
    }
}
