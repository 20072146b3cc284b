/*
 * Converts java.time.Duration values to long milliseconds or microseconds and renders microsecond
 * counts as text: word-style durations through commons-lang, a compact
 * day/hour/minute/second/micro form, and readable timestamps. All the long-valued timestamp
 * formatters funnel into formatAndAppendReadableTime. It picks between the compact duration form,
 * a date pattern plus a six-digit fraction, and MIN/MAX labels near the ends of the long range,
 * using shortFormatMicrosImpl for the compact parts. Each timestamp method builds its own
 * SimpleDateFormat per call, so no formatter instance is shared between callers.
 */
package hu.lorrevan.common.time;

import hu.lorrevan.common.base.Preconditions2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.time.DurationFormatUtils;

public final class Durations {


    private Durations() {
    }

    public static long toMillis(@Nonnull Duration duration) {
        Preconditions2.checkNotNullWithDefaultMessage(duration, "duration");
        return duration.toMillis();
    }

    public static long toMicros(@Nonnull Duration duration) {
        Preconditions2.checkNotNullWithDefaultMessage(duration, "duration");
        // getNano is never negative, so for negative durations it pulls the total upward: -1 ns
        // has seconds -1 and nano 999_999_999, giving -1_000_000 + 999_999 = -1 µs; nanoseconds
        // below a whole microsecond are dropped.
        long micros = duration.getNano() / 1000L;
        // Exact arithmetic makes a duration beyond the long microsecond range throw
        // ArithmeticException instead of wrapping.
        return Math.addExact(Math.multiplyExact(duration.getSeconds(),
                1000000L), micros);
    }


    public static String wordFormatMicros(long micros) {
        // Integer division truncates toward zero, so 1_999 µs is formatted as 1 ms and anything
        // under 1_000 µs as zero.
        long durationMillis = micros / 1000;
        return wordFormatMillis(durationMillis);
    }

    public static String wordFormatMillis(long durationMillis) {
        boolean suppressLeadingZeroElements = true;
        boolean suppressTrailingZeroElements = true;
        return DurationFormatUtils.formatDurationWords(
                durationMillis, suppressLeadingZeroElements, suppressTrailingZeroElements);
    }

    public static String timeUnitToString(TimeUnit unit) {
        // A null unit makes the switch throw NullPointerException; all seven TimeUnit constants
        // are mapped.
        switch (unit) {
            case NANOSECONDS:
                return "ns";
            case MICROSECONDS:
                return "μs";
            case MILLISECONDS:
                return "ms";
            case SECONDS:
                return "s";
            case MINUTES:
                return "min";
            case HOURS:
                return "h";
            case DAYS:
                return "days";
            default:
                throw new IllegalArgumentException("Unknown TimeUnit: " + unit);
        }
    }

    public static String shortFormatMicros(long micros) {
        final StringBuilder builder = new StringBuilder();
        shortFormatMicrosImpl(micros, builder);
        return builder.toString();
    }

    /**
     * @param micros the duration in MICROSECONDS
     */


    private static void shortFormatMicrosImpl(long micros,
                                             StringBuilder ret) {
        // A plus sign is never added here, only the minus of negative values.
        shortFormatMicrosImpl(micros, ret, false);
    }

    private static void shortFormatMicrosImpl(long micros,
                                             StringBuilder ret,
                                             boolean alwaysIncludeSign) {

        // Zero prints as a bare "0" with no unit, since every unit below is emitted only when
        // non-zero.
        if (micros == 0) {
            ret.append('0');
            return;
        }
        if (micros < 0) {
            ret.append('-');
        }

        if (alwaysIncludeSign && micros > 0) {
            ret.append('+');
        }

        // Splits the magnitude into days, hours, minutes, seconds and leftover microseconds; e.g.
        // 90_061_000_001 µs is 90_061 s plus 1 µs, i.e. 1 day, 1 h, 1 min, 1 s, giving
        // "1d1h1m1s1μ".
        long absMicros = Math.abs(micros);
        long remainingMicros = absMicros % 1000000L;
        long durationSeconds = absMicros / 1000000L;

        long remainingSeconds = durationSeconds % 60;
        long durationMinutes = durationSeconds / 60;
        long remainingMinutes = durationMinutes % 60;
        long durationHours = durationMinutes / 60;
        long remainingHours = durationHours % 24;
        long durationDays = durationHours / 24;
        if (durationDays > 0L) {
            // Units have no separators and the microsecond remainder is not zero-padded, so
            // 1_500_000 µs prints as "1s500000μ".
            ret.append(durationDays).append('d');
        }
        if (remainingHours > 0L) {
            ret.append(remainingHours).append('h');
        }
        if (remainingMinutes > 0L) {
            ret.append(remainingMinutes).append('m');
        }
        if (remainingSeconds > 0L) {
            ret.append(remainingSeconds).append('s');
        }
        if (remainingMicros > 0L) {
            ret.append(remainingMicros).append('μ');
        }

    }

    public static String formatReadableTime(long timeMicros) {
        StringBuilder builder = new StringBuilder();
        // SimpleDateFormat uses the JVM default time zone and this pattern keeps no fraction;
        // formatAndAppendReadableTime appends any sub-second part.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatAndAppendReadableTime(timeMicros, dateFormat, builder);
        return builder.toString();
    }

    @Nonnull
    public static String formatReadableTimeWithMicros(@Nonnull Duration duration) {
        return formatReadableTimeWithMicros(toMicros(duration));
    }

    @Nonnull
    public static String formatReadableTimeWithMicros(long timeMicros) {

        StringBuilder builder = new StringBuilder();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatAndAppendReadableTime(timeMicros, dateFormat, builder);
        // The raw microsecond count follows the readable form in parentheses.
        builder.append(" (");
        builder.append(timeMicros);
        builder.append(")");
        return builder.toString();
    }

    @Nonnull
    public static String formatReadableTimeWithSeconds(long timeSeconds) {
        return formatReadableTimeWithMicros(timeSeconds * 1_000_000);

    }

    /**
     * Nullsafe
     *
     * @return always non-null, but may be empty
     */
    @Nonnull
    public static String formatReadableTimeWithMillis(@Nullable Long timeMillis) {

        if (timeMillis == null) {
            return "";
        }
        // TimeUnit conversion saturates at the long extremes instead of overflowing, and those
        // print as MIN or MAX; the parenthesised value is the original millisecond input.
        long timeMicros = TimeUnit.MILLISECONDS.toMicros(timeMillis);
        StringBuilder builder = new StringBuilder();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatAndAppendReadableTime(timeMicros, dateFormat, builder);
        builder.append(" (");
        builder.append(timeMillis);
        builder.append(")");
        return builder.toString();
    }


    public static void formatAndAppendReadableTime(
            long timeMicros, StringBuilder builder) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatAndAppendReadableTime(timeMicros, dateFormat, builder);
    }

    public static void formatAndAppendReadableTime(
            long timeMicros, DateFormat dateFormat, StringBuilder builder) {
        // Exact extremes print as bare labels; values within 365 days of one print as the label
        // plus a signed offset. For Long.MAX_VALUE - 5_000_000 the difference is 5_000_000, its
        // negation formats as "-5s", giving "MAX-5s"; on the low side the difference is negative,
        // so it prints as "MIN+5s".
        if (timeMicros == Long.MIN_VALUE) {
            builder.append("MIN");
        } else if (timeMicros == Long.MAX_VALUE) {
            builder.append("MAX");
        } else if (Long.MIN_VALUE + TimeUnit.DAYS.toMicros(365) > timeMicros) {
            builder.append("MIN");
            long difference = Long.MIN_VALUE - timeMicros;
            shortFormatMicrosImpl(-difference, builder, true);
        } else if (Long.MAX_VALUE - TimeUnit.DAYS.toMicros(365) < timeMicros) {
            builder.append("MAX");
            long difference = Long.MAX_VALUE - timeMicros;
            shortFormatMicrosImpl(-difference, builder, true);
        } else {
            // Values within 365 days of zero either way are treated as durations and printed in
            // the compact form rather than as dates.
            if (Math.abs(timeMicros) < TimeUnit.DAYS.toMicros(365)) {
                shortFormatMicrosImpl(timeMicros, builder);
            } else {
                //date format
                builder.append(dateFormat.format(Math.floorDiv(timeMicros, 1000)));
                // DateFormat.format receives the millisecond count as a Number; the microsecond
                // part of the second is then added as six digits, e.g. a remainder of 123_456
                // appends ".123456", and a whole second appends nothing.
                long micros = Math.floorMod(timeMicros, 1000000L);
                if (micros != 0) {
                    builder.append(String.format(".%06d", micros));
                }
            }
        }

    }
}
