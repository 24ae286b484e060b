package app.analytics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationFormatterTest {
    private static final long DAY_HOUR_MINUTE_SECOND = ((24 + 1) * 60 + 1) * 60_000L + 1000L;

    @Test
    public void countdownsPadToTwoDigitsAndShowDays() {
        assertEquals("1 01:01", DurationFormatter.formatHoursMinutes(DAY_HOUR_MINUTE_SECOND));
        assertEquals("1 01:01:01", DurationFormatter.formatHoursMinutesSeconds(DAY_HOUR_MINUTE_SECOND));
        assertEquals("12:34:56", DurationFormatter.formatDurationFull(((12 * 60 + 34) * 60 + 56) * 1000L));
    }

    // An order whose pickup time has passed counts up: the sign is dropped.
    @Test
    public void overdueCountdownDropsTheSign() {
        assertEquals("00:05", DurationFormatter.formatHoursMinutes(-5 * 60_000L - 59_000L));
    }
}
