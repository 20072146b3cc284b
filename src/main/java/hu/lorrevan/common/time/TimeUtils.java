/*
 * Converts between epoch microseconds, epoch milliseconds, Instant, ZonedDateTime, LocalDate and
 * packed year-month-day integers, and finds the start and end of a day. The long start/end-of-day
 * methods require non-negative input and work in UTC, except the overload taking a ZoneId.
 * MINIMUM_SECONDS and MAXIMUM_SECONDS bound the Instant-to-microsecond conversion, which returns
 * an exact value or throws, while the bounded variant clamps instead. Smaller helpers add days
 * with overflow checks, sleep for a Duration and pick the earlier or later of two instants.
 */
package hu.lorrevan.common.time;

import com.google.common.base.Preconditions;
import com.utils.math.Math2;

import hu.lorrevan.common.base.Preconditions2;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class TimeUtils {

    // bounds of epoch seconds that still fit into long micros
    private static final long MINIMUM_SECONDS = -9223372036854L;
    /**
     * Long.MAX_VALUE / 1_000_000 truncated: 9_223_372_036_854 × 1_000_000 =
     * 9_223_372_036_854_000_000 still fits, but adding up to 999_999 µs can pass Long.MAX_VALUE
     * (…775_807), hence exact addition below.
     */
    private static final long MAXIMUM_SECONDS = 9223372036854L;


    private TimeUtils() {
    }

    /**
     * @see #atStartOfDay(ZonedDateTime)
     */
    public static long atStartOfDayMicros(long dateMicros) {
        // Zero returns 0 at once because the epoch already lies on a UTC midnight; otherwise the
        // time is truncated to its UTC day, e.g. 90_000_000_000 µs (25 h) becomes 86_400_000_000.
        Preconditions.checkArgument(dateMicros >= 0, "dateMicros (%s) must be >=0", dateMicros);
        if (dateMicros == 0) {
            //nothing to do
            return dateMicros;
        }
        ZonedDateTime dateTime = createZonedDateTimeFromMicros(dateMicros);
        ZonedDateTime startOfDay = atStartOfDay(dateTime);
        return startOfDay.toInstant().toEpochMilli() * 1000;
    }

    /**
     * @see #atStartOfDay(ZonedDateTime)
     */
    public static long atStartOfDayMillis(long dateMillis) {
        Preconditions.checkArgument(dateMillis >= 0, "dateMillis (%s) must be >=0", dateMillis);
        if (dateMillis == 0) {
            //nothing to do
            return dateMillis;
        }
        // The result lies on midnight, a whole number of milliseconds, so dividing back by 1_000
        // is exact.
        long dateMicros = dateMillis * 1000;
        long atStartOfDayMicros = atStartOfDayMicros(dateMicros);
        return atStartOfDayMicros / 1000;
    }

    @Nonnull
    public static ZonedDateTime atStartOfDay(
            @Nonnull ZonedDateTime date) {
        Preconditions.checkNotNull(date, "date cannot be null");
        return date.truncatedTo(ChronoUnit.DAYS);
    }

    /**
     * @see #atEndOfDay(ZonedDateTime)
     */
    public static long atEndOfDayMicros(long dateMicros) {
        Preconditions.checkArgument(dateMicros >= 0, "dateMicros (%s) must be >=0", dateMicros);
        // No zero shortcut here: 0 yields the last microsecond of the first UTC day,
        // 86_399_999_999.
        ZonedDateTime dateTime = createZonedDateTimeFromMicros(dateMicros);
        ZonedDateTime endOfDay = atEndOfDay(dateTime);
        // LocalTime.MAX ends in 999_999_999 ns; conversion drops the sub-microsecond digits, so
        // the result ends in 999_999 µs.
        return createMicrosFromZonedDateTime(endOfDay);
    }

    /**
     * @see #atEndOfDay(ZonedDateTime)
     */
    public static long atEndOfDayMillis(long dateMillis) {
        Preconditions.checkArgument(dateMillis >= 0, "dateMillis (%s) must be >=0", dateMillis);
        //a bit cheating, but easier like this
        long dateMicros = dateMillis * 1000;
        // Truncating division turns 86_399_999_999 µs into 86_399_999, the last millisecond of
        // that day.
        long atEndOfDayMicros = atEndOfDayMicros(dateMicros);
        return atEndOfDayMicros / 1000;

    }

    @Nonnull
    public static ZonedDateTime atEndOfDay(
            @Nonnull ZonedDateTime date) {
        Preconditions.checkNotNull(date, "date cannot be null");
        return date.toLocalDate().atTime(LocalTime.MAX).atZone(date.getZone());
    }

    @Nonnull
    public static Instant createInstantFromMillis(long timeMillis) {
        long timeMicros = TimeUnit.MILLISECONDS.toMicros(timeMillis);
        return createInstantFromMicros(timeMicros);
    }

    /**
     * Inverse of {@link #createMicrosFromInstant(Instant)}
     */
    @Nonnull
    public static Instant createInstantFromMicros(long timeMicros) {
        // floorDiv and floorMod keep the nano adjustment non-negative, as Instant requires before
        // the epoch: -1 µs gives -1 s and 999_999 µs, i.e. -1 s + 999_999_000 ns; that product
        // stays below 10^9, so the int multiplication fits.
        long timeSeconds = Math.floorDiv(timeMicros, 1000000L);
        int timeRemainingMicros = (int) Math.floorMod(timeMicros, 1000000L);
        return Instant.ofEpochSecond(timeSeconds, timeRemainingMicros * 1000);
    }

    @Nonnull
    public static ZonedDateTime createZonedDateTimeFromMicros(long timeMicros) {
        Preconditions.checkArgument(timeMicros >= 0, "timeMicros (%s) must be >=0", timeMicros);
        return createInstantFromMicros(timeMicros).atZone(ZoneOffset.UTC);
    }

    @Nonnull
    public static ZonedDateTime createZonedDateTimeFromMillis(long timeMillis) {
        Preconditions.checkArgument(timeMillis >= 0, "timeMillis (%s) must be >=0", timeMillis);
        return Instant.ofEpochMilli(timeMillis).atZone(ZoneOffset.UTC);
    }


    public static long createMicrosFromZonedDateTime(@Nonnull ZonedDateTime date) {
        Preconditions.checkNotNull(date, "date cannot be null");
        return createMicrosFromInstant(date.toInstant());
    }

    public static long createMicrosFromInstant(@Nonnull Instant instant) {
        Preconditions.checkNotNull(instant, "instant cannot be null");
        long epochSecond = instant.getEpochSecond();
        long nanos = instant.getNano();
        // Seconds just below the lower bound may still fit once the nano part is added, so the
        // second is raised by one and the gap subtracted: MINIMUM_SECONDS - 1 with 500_000_000 ns
        // gives -9_223_372_036_854_500_000, while with 0 ns the result passes Long.MIN_VALUE and
        // subtractExact throws.
        if (epochSecond < MINIMUM_SECONDS) {
            long increasedEpochSecond = epochSecond + 1; //+1 as nanos will be added
            if (increasedEpochSecond < MINIMUM_SECONDS) {
                //overflow
                throw new ArithmeticException("overflow converting from " + instant);
            }
            long microsToSubtract = (1000000000L - nanos) / 1000;
            return Math.subtractExact(increasedEpochSecond * 1000000L, microsToSubtract);

        } else if (epochSecond > MAXIMUM_SECONDS) {
            //overflow
            throw new ArithmeticException("overflow converting from " + instant);
        }
        // Within the bounds the multiplication fits, but the added microseconds can overflow at
        // the upper edge, where addExact throws ArithmeticException.
        return Math.addExact(epochSecond * 1000000L, nanos / 1000);
    }

    public static long createBoundedMicrosFromInstant(@Nonnull Instant instant) {
        Preconditions.checkNotNull(instant, "instant cannot be null");

        long epochSecond = instant.getEpochSecond();
        // Out-of-range seconds clamp to the long extremes instead of throwing as
        // createMicrosFromInstant does.
        if (epochSecond > MAXIMUM_SECONDS) {
            return Long.MAX_VALUE;
        } else if (epochSecond < MINIMUM_SECONDS) {
            return Long.MIN_VALUE;
        } else {
            return Math2.boundedAdd(epochSecond * 1000000L, instant.getNano() / 1000);
        }
    }

    public static long addDaysToTimeMicros(long timeMicros, int dayCount) {
        Preconditions.checkArgument(timeMicros >= 0, "timeMicros (%s) must be >=0", timeMicros);
        // dayCount may be negative; one day is 86_400_000_000 µs, TimeUnit saturates for huge
        // counts and addExact then throws on overflow.
        long daysMicros = TimeUnit.DAYS.toMicros(dayCount);
        return Math.addExact(timeMicros, daysMicros);
    }

    public static long subtractDaysFromTimeMicros(long timeMicros, int dayCount) {
        Preconditions.checkArgument(timeMicros >= 0, "timeMicros (%s) must be >=0", timeMicros);
        long daysMicros = TimeUnit.DAYS.toMicros(dayCount);
        return Math.subtractExact(timeMicros, daysMicros);
    }

    public static long addDaysToTimeMillis(long timeMillis, int dayCount) {
        Preconditions.checkArgument(timeMillis >= 0, "timeMillis (%s) must be >=0", timeMillis);
        long daysMillis = TimeUnit.DAYS.toMillis(dayCount);
        return Math.addExact(timeMillis, daysMillis);
    }

    public static void sleep(Duration duration) throws InterruptedException {
        Preconditions.checkArgument(!duration.isNegative());

        // Thread.sleep takes milliseconds plus 0..999_999 nanoseconds, so the sub-millisecond part
        // is split off: 1.0025 s has getNano 2_500_000, giving 500_000 ns and 1_002 ms.
        int nanos = duration.getNano() % 1_000_000; //modulos of millisecond
        duration = duration.minusNanos(nanos);
        long time = duration.toMillis();
        Thread.sleep(time, nanos);
    }

    public static long getSeconds(LocalTime time) {
        int second = time.getSecond();
        int minute = time.getMinute();
        int hour = time.getHour();
        // Nanoseconds are ignored: 01:02:03 gives 3 + 120 + 3_600 = 3_723; at most 86_399, so int
        // arithmetic fits.
        return second + minute * 60 + hour * 60 * 60;
    }

    /**
     * @param first  any instant
     * @param second any instant
     * @return which is earlier, the first or the second?
     */
    @Nonnull
    public static Instant earlierOf(@Nonnull Instant first, @Nonnull Instant second) {
        Preconditions2.checkNotNullWithDefaultMessage(first, "first");
        Preconditions2.checkNotNullWithDefaultMessage(second, "second");
        // On equal instants the second argument is returned; laterOf returns the first.
        if (first.isBefore(second)) {
            return first;
        } else {
            return second;
        }
    }

    @Nonnull
    public static Instant laterOf(@Nonnull Instant first, @Nonnull Instant second) {
        Preconditions2.checkNotNullWithDefaultMessage(first, "first");
        Preconditions2.checkNotNullWithDefaultMessage(second, "second");
        if (first.isBefore(second)) {
            return second;
        } else {
            return first;
        }
    }

    @Nonnull
    public static LocalDate toLocalDate(int yyyymmdd) {
        // The last two decimal digits are the day, the two before them the month, the rest the
        // year; LocalDate.of throws DateTimeException for an impossible month or day.
        int year = yyyymmdd / 10000;
        int month = yyyymmdd / 100 % 100;
        int day = yyyymmdd % 100;
        return LocalDate.of(year, month, day);
    }

    public static int toYYYYMMDD(@Nonnull LocalDate date) {
        Preconditions2.checkNotNullWithDefaultMessage(date, "date");

        int year = date.getYear();
        int month = date.getMonthValue();
        int day = date.getDayOfMonth();
        return year * 10000 + month * 100 + day;
    }

    /**
     * same as {@link #toYYYYMMDD(LocalDate)} for UTC zone
     */
    public static int toYYYYMMDDUtc(long timeInMillis) {
        // The calendar date is taken in UTC, so the same millis can pack to a different day than
        // in another zone.
        LocalDate localDate = Instant.ofEpochMilli(timeInMillis).atZone(ZoneOffset.UTC).toLocalDate();
        return toYYYYMMDD(localDate);
    }

    /**
     * @return in UTC millis
     */
    public static long toMillisUtc(int yyyymmdd) {
        LocalDate localDate = toLocalDate(yyyymmdd);
        return localDate.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    public static boolean isFirstGreaterOrEquals(@Nonnull Duration first, @Nonnull Duration second) {
        Preconditions2.checkNotNullWithDefaultMessage(first, "first");
        Preconditions2.checkNotNullWithDefaultMessage(second, "second");
        // first is greater or equal exactly when first minus second is not negative;
        // Duration.minus throws ArithmeticException on overflow.
        return !first.minus(second).isNegative();
    }

    public static long atStartOfDayMillis(long timeMillis, ZoneId zone) {
        Preconditions.checkArgument(timeMillis >= 0, "timeMillis (%s) must be >=0", timeMillis);
        // Zero returns 0 where the zone is at UTC at the epoch; other values are truncated to
        // midnight in the given zone.
        if (timeMillis == 0 && zone.getRules().getOffset(Instant.EPOCH).getTotalSeconds() == 0) {
            //nothing to do
            return timeMillis;
        }
        long timeMicros = timeMillis * 1_000;

        ZonedDateTime dateTime = createInstantFromMicros(timeMicros).atZone(zone);
        ZonedDateTime startOfDay = atStartOfDay(dateTime);
        return startOfDay.toInstant().toEpochMilli();
    }
}
