/*
 * Checks Durations conversions to microseconds and its word, short and readable formats, including
 * signs, overflow, null and the extremes of the long range.
 */
package hu.lorrevan.common.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class DurationsTest {

    @Test
    void convertsDurationsToMicros() {
        // Leftover nanoseconds are dropped, so 1,500,001,999 ns gives 1,500,001 µs.
        assertEquals(1_500_001, Durations.toMicros(Duration.ofNanos(1_500_001_999)));
        assertEquals(-1, Durations.toMicros(Duration.ofNanos(-1_000)));
        // Long.MAX_VALUE seconds do not fit in microseconds, so this throws.
        assertThrows(ArithmeticException.class, () -> Durations.toMicros(Duration.ofSeconds(Long.MAX_VALUE)));
        assertThrows(NullPointerException.class, () -> Durations.toMicros(null));
    }

    @Test
    void formatsInWords() {
        assertEquals("1 hour 2 minutes", Durations.wordFormatMillis(3_720_000));
        assertEquals("2 hours", Durations.wordFormatMicros(7_200_000_999L));
        // Trailing zero units are left out and inner ones are kept: 86,401,000 ms is 1 day and 1
        // second, shown with 0 hours and 0 minutes between.
        assertEquals("1 day 0 hours 0 minutes 1 second", Durations.wordFormatMillis(86_401_000));
    }

    @Test
    void formatsShortly() {
        // 90,061 seconds is 1 day, 1 hour, 1 minute and 1 second, and 1 µs is added. A negative
        // value takes one leading sign.
        assertEquals("1d1h1m1s1μ", Durations.shortFormatMicros(90_061_000_001L));
        assertEquals("-1s500000μ", Durations.shortFormatMicros(-1_500_000));
        assertEquals("0", Durations.shortFormatMicros(0));
    }

    @Test
    void formatsReadableTimes() {
        TimeZone defaultZone = TimeZone.getDefault();
        // Readable times use the default time zone, so it is fixed to UTC here and restored
        // afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2001-09-09 01:46:40.123456", Durations.formatReadableTime(1_000_000_000_123_456L));
            assertEquals("1968-05-20 10:30:00.250000", Durations.formatReadableTime(-51_024_599_750_000L));
            assertEquals("2001-09-09 01:46:40 (1000000000000)", Durations.formatReadableTimeWithMillis(1_000_000_000_000L));
        } finally {
            TimeZone.setDefault(defaultZone);
        }
        assertEquals("1m30s (90000000)", Durations.formatReadableTimeWithMicros(Duration.ofSeconds(90)));
        // Values near the long limits are shown relative to MAX or MIN.
        assertEquals("MAX-5s", Durations.formatReadableTime(Long.MAX_VALUE - 5_000_000));
        assertEquals("MIN+5s", Durations.formatReadableTime(Long.MIN_VALUE + 5_000_000));
        assertEquals("MIN", Durations.formatReadableTime(Long.MIN_VALUE));
        // null gives an empty string.
        assertEquals("", Durations.formatReadableTimeWithMillis(null));
    }
}
