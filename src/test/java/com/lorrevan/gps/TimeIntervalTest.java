/*
 * Checks TimeInterval's behaviour through Span, whose start and end are inclusive microsecond
 * times, mostly against the fixed interval SPAN from 10 to 20. Records compare by their
 * components, so each result can be checked with assertEquals against a new Span.
 */
package com.lorrevan.gps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.Optional;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class TimeIntervalTest {

	record Span(long getFromMicros, long getToMicros) implements TimeInterval<Span> {
		@Override
		public Span withFromToMicros(long fromMicros, long toMicros) {
			return new Span(fromMicros, toMicros);
		}
	}

	private static final Span SPAN = new Span(10, 20);

	@Test
	void relatesTimesAndIntervals() {
		assertEquals(IntervalRelation.BEFORE, SPAN.relate(5));
		// The end is inclusive, so 20 itself lies in SPAN.
		assertEquals(IntervalRelation.INCLUDES, SPAN.relate(20));
		assertEquals(IntervalRelation.AFTER, SPAN.relate(Instant.EPOCH.plusSeconds(1)));
		assertEquals(IntervalRelation.BEFORE, SPAN.relate(new Span(0, 9)));
		assertEquals(IntervalRelation.AFTER, SPAN.relate(new Span(21, 30)));
		assertEquals(IntervalRelation.INCLUDES, SPAN.relate(new Span(10, 20)));
		// CONTAINED means the argument covers SPAN and reaches past its ends: it starts at 5,
		// before 10, and ends at 30, after 20.
		assertEquals(IntervalRelation.CONTAINED, SPAN.relate(new Span(5, 30)));
		assertEquals(IntervalRelation.OVERLAPS, SPAN.relate(new Span(15, 25)));
	}

	@Test
	void intersectsInclusiveAndExclusive() {
		// Sharing only the point 20 counts as intersecting. The exclusive form needs a real
		// overlap, so it fails when the argument starts at 20 and passes when it starts at 19.
		assertTrue(SPAN.intersects(new Span(20, 30)));
		assertFalse(SPAN.intersects(new Span(21, 30)));
		assertFalse(SPAN.intersectsExclusive(new Span(20, 30)));
		assertTrue(SPAN.intersectsExclusive(new Span(19, 30)));
		// A single shared end yields a one-point interval.
		assertEquals(Optional.of(new Span(20, 20)), SPAN.intersect(new Span(20, 30)));
		assertEquals(Optional.empty(), SPAN.intersect(new Span(21, 30)));
	}

	@Test
	void spansExtendsAndContracts() {
		assertEquals(new Span(10, 40), SPAN.spanWith(new Span(30, 40)));
		assertEquals(SPAN, SPAN.spanWith(Optional.empty()));
		// Only the start moves to the earlier 5. The end stays at 20 although the argument ends at
		// 15.
		assertEquals(new Span(5, 20), SPAN.extendStart(new Span(5, 15)));
		assertEquals(new Span(10, 25), SPAN.extendEnd(new Span(5, 25)));
		assertEquals(Optional.of(new Span(20, 20)), SPAN.contractStart(20));
		assertEquals(Optional.empty(), SPAN.contractStart(21));
		assertEquals(Optional.of(new Span(10, 15)), SPAN.contractEnd(15));
		// The epoch is 0, before the start of 10, so nothing is left.
		assertEquals(Optional.empty(), SPAN.contractEnd(Instant.EPOCH));
		assertTrue(new Span(21, 30).startsExactlyAfter(SPAN));
		// At extreme ends such as Long.MAX_VALUE there is no next long value, and the check gives
		// false rather than an exception.
		assertFalse(SPAN.startsExactlyAfter(new Span(0, Long.MAX_VALUE)));
		assertTrue(new Span(0, 9).endsExactlyBefore(SPAN));
		assertFalse(SPAN.endsExactlyBefore(new Span(Long.MIN_VALUE, 0)));
	}

	@Test
	void expandsToWholeDaysInTheZone() {
		long hour = 3_600_000_000L;
		// 10:00 to 14:00 UTC on 1970-01-02 is 11:00 to 15:00 in UTC+1
		Span day = new Span(34 * hour, 38 * hour).expandToDayBoundaries(TimeZone.getTimeZone("GMT+01:00"));
		// In UTC+1 the local day starts at 23 hours UTC and the next one at 47. The inclusive end
		// stops one microsecond short of that.
		assertEquals(new Span(23 * hour, 47 * hour - 1), day);
	}

	@Test
	void measuresDurations() {
		// Both ends count, so 20 - 10 + 1 = 11, while asDuration gives the plain difference of 10
		// microseconds.
		assertEquals(11, SPAN.getDurationMicros());
		assertEquals(10_000, SPAN.asDuration().toNanos());
		// Anything under 2,000 microseconds truncates to 1 millisecond.
		assertEquals(1, new Span(0, 1_998).getDurationMillis());
		Span huge = new Span(Long.MIN_VALUE, Long.MAX_VALUE);
		// The length from MIN to MAX has no long value, so the plain form throws while the clamped
		// form saturates. Even 0 to MAX, one past the range, clamps.
		assertThrows(ArithmeticException.class, huge::getDurationMicros);
		assertEquals(Long.MAX_VALUE, huge.getClampedDurationMicros());
		assertEquals(Long.MAX_VALUE, new Span(0, Long.MAX_VALUE).getClampedDurationMicros());
	}

	@Test
	void ordersSamplesByTime() {
		BasicTimeBasedSample early = new BasicTimeBasedSample(1_999_999);
		BasicTimeBasedSample late = new BasicTimeBasedSample(3_000_000);
		assertTrue(TimeBasedSample.comparator(false).compare(early, late) < 0);
		assertTrue(TimeBasedSample.comparator(true).compare(early, late) > 0);
		// 1,999,999 microseconds truncates to 1 second.
		assertEquals(1, early.getTimeInSeconds());
		assertTrue(SPAN.includes(new BasicTimeBasedSample(20)));
	}
}
