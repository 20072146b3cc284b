/*
 * Checks TimeUtils conversions between epoch microseconds, Instant, day boundaries and packed
 * yyyymmdd integers, including what happens at the limits of a long.
 */
package hu.lorrevan.common.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Instant;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class TimeUtilsTest {

    @Test
    void convertsBetweenMicrosAndInstants() {
        // One microsecond before the epoch: -1 µs floors to second -1 plus 999,999,000 ns, not to
        // second 0 minus 1,000 ns.
        Instant beforeEpoch = Instant.ofEpochSecond(-1, 999_999_000);
        assertEquals(beforeEpoch, TimeUtils.createInstantFromMicros(-1));
        assertEquals(-1, TimeUtils.createMicrosFromInstant(beforeEpoch));
        // Both long extremes must survive the round trip to Instant and back without loss.
        assertEquals(Long.MAX_VALUE, TimeUtils.createMicrosFromInstant(TimeUtils.createInstantFromMicros(Long.MAX_VALUE)));
        assertEquals(Long.MIN_VALUE, TimeUtils.createMicrosFromInstant(TimeUtils.createInstantFromMicros(Long.MIN_VALUE)));
    }

    @Test
    void farFutureInstantSaturatesOrThrows() {
        // Year 300000 lies past the roughly 292,000 years that Long.MAX_VALUE microseconds span,
        // so the exact conversion overflows while the bounded variant clamps to the nearest long
        // limit.
        Instant farFuture = Instant.parse("+300000-01-01T00:00:00Z");
        assertThrows(ArithmeticException.class, () -> TimeUtils.createMicrosFromInstant(farFuture));
        assertEquals(Long.MAX_VALUE, TimeUtils.createBoundedMicrosFromInstant(farFuture));
        assertEquals(Long.MIN_VALUE, TimeUtils.createBoundedMicrosFromInstant(Instant.parse("-300000-01-01T00:00:00Z")));
        // One microsecond beyond the largest representable instant, the tightest case for the
        // overflow check.
        Instant justPast = TimeUtils.createInstantFromMicros(Long.MAX_VALUE).plusNanos(1000);
        assertThrows(ArithmeticException.class, () -> TimeUtils.createMicrosFromInstant(justPast));
        assertEquals(Long.MAX_VALUE, TimeUtils.createBoundedMicrosFromInstant(justPast));
    }

    @Test
    void findsDayBoundaries() {
        // 90,000,000,000 µs is 25 hours, which truncates down to the 24-hour mark.
        assertEquals(86_400_000_000L, TimeUtils.atStartOfDayMicros(90_000_000_000L));
        assertEquals(86_399_999_999L, TimeUtils.atEndOfDayMicros(0));
        assertEquals(86_399_999L, TimeUtils.atEndOfDayMillis(0));
        // A negative time is rejected rather than floored to the previous day.
        assertThrows(IllegalArgumentException.class, () -> TimeUtils.atStartOfDayMicros(-1));
    }

    @Test
    void packsDatesAndAddsDays() {
        assertEquals(LocalDate.of(2024, 2, 29), TimeUtils.toLocalDate(20240229));
        assertEquals(20240229, TimeUtils.toYYYYMMDDUtc(TimeUtils.toMillisUtc(20240229)));
        assertEquals(86_400_000_000L, TimeUtils.addDaysToTimeMicros(0, 1));
        assertThrows(ArithmeticException.class, () -> TimeUtils.addDaysToTimeMicros(Long.MAX_VALUE - 1, 1));
    }
}
