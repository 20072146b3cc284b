/*
 * Immutable time span given in microseconds since the epoch, with both ends inclusive.
 * Implementations supply only the two bounds, withFromToMicros, equals and hashCode, and every
 * other operation is a default method built on those. Unit views truncate microseconds by integer
 * division, and relation tests compare raw microsecond values. Operations that reshape the span
 * compute new bounds and pass them to withFromToMicros, so the self type E gives callers back
 * their own concrete type. Contracting and intersecting return an empty Optional when no interval
 * would remain.
 */
package com.lorrevan.gps;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorrevan.annotation.Java11Todo;
import com.utils.LongInterval;
import com.utils.math.Math2;

import hu.lorrevan.common.base.Preconditions2;
import hu.lorrevan.common.time.TimeUtils;

import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Optional;
import java.util.TimeZone;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;

/**
 * Represents an immutable time interval.
 * <p>
 * The interval is specified by the inclusive start and end micros since the epoch.
 *
 */
public interface TimeInterval<E extends TimeInterval<E>> extends Serializable {
	
	/**
	 * Returns the inclusive start microseconds since the epoch.
	 *
	 */
	public abstract long getFromMicros();

	/**
	 * Returns the inclusive end microseconds since the epoch.
	 *
	 */
	public abstract long getToMicros();

	/**
	 * Creates a copy of this object, with the specified start and end epoch values. If this object already has the same values, it may return itself.
	 */
	@Java11Todo("create a private copy method that only calls this if fromMicros or toMicros has changed")
	public E withFromToMicros(long fromMicros, long toMicros);

	/**
	 * Creates a copy of this object, with the specified start and end epoch values. If this object already has the same values, it may return itself.
	 */
	default public E withFromToMillis(long fromMillis, long toMillis) {
		// Scales both bounds by 1000 with plain long multiplication, so 1500 ms becomes 1500000
		// µs.
		return withFromToMicros(fromMillis * 1000L, toMillis * 1000L);
	}

	/**
	 * Returns the inclusive start milliseconds since the epoch.
	 *
	 */
	@JsonIgnore
	default public long getFromMillis() {
		// Integer division truncates toward zero: 1999 µs gives 1 ms, and a pre-epoch -1999 µs
		// gives -1 ms rather than -2.
		return getFromMicros() / 1000;
	}

	/**
	 * Returns the inclusive end milliseconds since the epoch.
	 *
	 */
	@JsonIgnore
	default public long getToMillis() {
		return getToMicros() / 1000;
	}

	/**
	 * Returns the inclusive start seconds since the epoch.
	 *
	 */
	@JsonIgnore
	default public long getFromSeconds() {
		// Truncates the same way as the millisecond getters, so 1999999 µs gives 1 s.
		return getFromMicros() / 1000000;
	}

	/**
	 * Returns the inclusive end seconds since the epoch.
	 *
	 */
	@JsonIgnore
	default public long getToSeconds() {
		return getToMicros() / 1000000;
	}

	/**
	 * Returns true if the times in the specified interval are within the range defined by this interval.
	 *
	 * @param other The {@link TimeInterval} to test
	 */
	default public boolean includes(@Nonnull TimeInterval<?> other) {
		Preconditions2.checkNotNullWithDefaultMessage(other, "timeInterval");
		// Both ends are inclusive, so an identical interval, or one sharing an endpoint from the
		// inside, counts as included.
		return other.getFromMicros() >= getFromMicros() && other.getToMicros() <= getToMicros();
	}

	/**
	 * Returns true if sample is between the from time and the to time of this interval.
	 *
	 */
	default public boolean includes(@Nonnull TimeBasedSample sample) {
		Preconditions2.checkNotNullWithDefaultMessage(sample, "sample");
		return includesMicros(sample.getTimeMicros());
	}

	/**
	 * Returns true if the given time is between the from time and the to time of this interval.
	 *
	 */
	default public boolean includesMicros(long timeMicros) {
		// For [10, 20], the values 10 and 20 return true, and 9 and 21 return false.
		return timeMicros >= getFromMicros() && timeMicros <= getToMicros();
	}

	/**
	 * Check if {@code time} is inside this interval (inclusive).
	 *
	 * @return true if {@code time} >= from time and {@code time} <= to time
	 */
	default public boolean includesInstant(@Nonnull Instant time) {
		Preconditions2.checkNotNullWithDefaultMessage(time, "time");
		// Negating isBefore and isAfter keeps both bounds inclusive when comparing as Instants.
		return !time.isBefore(getFromInstant()) && !time.isAfter(getToInstant());
	}

	/**
	 * Determines the relation of this time interval to the specified time.
	 *
	 * @param timeMicros The time value to test
	 * @return the interval relation of the times.
	 */
	default public IntervalRelation relate(long timeMicros) {
		// For [10, 20]: 5 gives BEFORE, 25 gives AFTER, and 10, 15 or 20 give INCLUDES.
		if (timeMicros < getFromMicros()) {
			return IntervalRelation.BEFORE;
		} else if (getToMicros() < timeMicros) {
			return IntervalRelation.AFTER;
		} else {
			return IntervalRelation.INCLUDES;
		}
	}

	/**
	 * Determines the relation of this time interval to the specified time.
	 *
	 * @param time
	 *            The {@link Instant} to test
	 * @return the interval relation of the times.
	 */
	default public IntervalRelation relate(@Nonnull Instant time) {
		Preconditions2.checkNotNullWithDefaultMessage(time, "time");
		if (time.isBefore(getFromInstant())) {
			return IntervalRelation.BEFORE;
		} else if (time.isAfter(getToInstant())) {
			return IntervalRelation.AFTER;
		} else {
			return IntervalRelation.INCLUDES;
		}
	}

	/**
	 * Determines the relation of this time interval to the specified interval.
	 *
	 * @param timeInterval
	 *            The {@link TimeInterval} to test
	 * @return the interval relation of the times.
	 */
	default public IntervalRelation relate(@Nonnull TimeInterval<?> timeInterval) {
		Preconditions2.checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
		// The checks run in order: the disjoint cases first, then containment each way, and
		// partial overlap as the fallback. For this [10, 20]: [0, 5] is BEFORE, [25, 30] is AFTER,
		// [12, 18] is INCLUDES, [5, 30] is CONTAINED and [15, 25] is OVERLAPS. Identical bounds
		// match INCLUDES first and never reach CONTAINED.
		if (timeInterval.getToMicros() < getFromMicros()) {
			return IntervalRelation.BEFORE;
		} else if (getToMicros() < timeInterval.getFromMicros()) {
			return IntervalRelation.AFTER;
		} else if (includes(timeInterval)) {
			return IntervalRelation.INCLUDES;
		} else if (timeInterval.includes(this)) {
			return IntervalRelation.CONTAINED;
		} else {
			return IntervalRelation.OVERLAPS;
		}
	}

	/**
	 * Checks two time intervals are equal, considering only their start and end times.
	 *
	 * @param timeInterval
	 * @return true if this has the same time interval as other.
	 */
	default public boolean intervalEquals(@Nonnull TimeInterval<?> timeInterval) {
		Preconditions2.checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
		// Compares only the two bounds, not the concrete type or any other state.
		return timeInterval.getFromMicros() == getFromMicros() && timeInterval.getToMicros() == getToMicros();
	}
	
	/**
	 * For a given time zone, returns the end of the day preceding this interval's start (in the given time zone).
	 * 
	 * @param timezone The time zone of interest.
	 * @return The end of the preceding day, in microseconds since the epoch
	 */
	
	default long getMicrosAtMidnightBefore(@Nonnull TimeZone timezone) {
		// Truncating to DAYS in the zone gives local midnight at the start of the from-instant's
		// own day, which is at or before the start. The epoch seconds are then scaled to micros.
		// For a start at 10:30 local time, the result is 00:00 of that same local day.
		return 1000L * 1000L * ZonedDateTime.ofInstant(getFromInstant(), timezone.toZoneId()).truncatedTo(ChronoUnit.DAYS).toEpochSecond();
	}

	/**
	 * For a given time zone, returns the start of the day following this interval's end (in the given time zone).
	 * 
	 * @param timezone The time zone of interest.
	 * @return The start of the following day, in microseconds since the epoch
	 */
	default long getMicrosAtMidnightAfter(@Nonnull TimeZone timezone) {
		// Adding a day before truncating yields the local midnight that begins the day after the
		// end's day, strictly later than the end. An end at exactly 00:00 still moves to the
		// following day's midnight.
		return 1000L * 1000L * ZonedDateTime.ofInstant(getToInstant(), timezone.toZoneId()).plusDays(1).truncatedTo(ChronoUnit.DAYS).toEpochSecond();
	}

	/**
	 * Check if this interval and the other interval share at least one time (inclusive).
	 *
	 * @return true if the intervals intersect each other.
	 */
	default public boolean intersects(@Nonnull TimeInterval<?> other) {
		Preconditions2.checkNotNullWithDefaultMessage(other, "other");
		long thisFrom = getFromMicros();
		long otherFrom = other.getFromMicros();
		long thisTo = getToMicros();
		long otherTo = other.getToMicros();
		// The test is inclusive: [10, 20] and [20, 30] intersect by sharing 20, while [10, 20] and
		// [21, 30] do not.
		return thisFrom <= otherTo && otherFrom <= thisTo;
	}

	/**
	 * Check if the two intervals overlap, treating their end points as exclusive.
	 *
	 * @return true if the intervals overlap; false if either interval has no span or if they only touch.
	 *
	 */
	@Deprecated
	default public boolean intersectsExclusive(@Nonnull TimeInterval<?> timeInterval) {
		Preconditions2.checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
		long fromMicros = getFromMicros();
		long toMicros = getToMicros();
		if (fromMicros == toMicros) {
			return false; // this interval has no span
		}
		long otherToMicros = timeInterval.getToMicros();
		long otherFromMicros = timeInterval.getFromMicros();
		if (otherFromMicros == otherToMicros) {
			return false; // the other interval has no span
		}
		// The strict comparisons ignore touching endpoints: [10, 20] against [20, 30] gives false,
		// and [10, 20] against [19, 30] gives true.
		return fromMicros < otherToMicros && toMicros > otherFromMicros;
	}

	default public LongInterval asLongInterval() {
		return new LongInterval(getFromMicros(), getToMicros());
	}
	
	@Nonnull
	@JsonIgnore
	default public Instant getFromInstant() {
		return TimeUtils.createInstantFromMicros(getFromMicros());
	}

	@Nonnull
	@JsonIgnore
	default public Instant getToInstant() {
		return TimeUtils.createInstantFromMicros(getToMicros());
	}

	@JsonIgnore
	default public ZonedDateTime getFromZonedDateTimeUtc() {
		// Uses the same conversion as getFromInstant, viewed at the UTC offset.
		return TimeUtils.createInstantFromMicros(getFromMicros()).atZone(ZoneOffset.UTC);
	}

	@JsonIgnore
	default public ZonedDateTime getToZonedDateTimeUtc() {
		return TimeUtils.createInstantFromMicros(getToMicros()).atZone(ZoneOffset.UTC);
	}

	/**
	 * Returns a Duration object which has the same length as this interval.
	 * @return a Duration object which has the same length as this interval.
	 */
	default public Duration asDuration() {
		final Instant begin = getFromInstant();
		final Instant end = getToInstant();
		// Duration.between measures to minus from without the extra microsecond that
		// getDurationMicros adds. A single-point interval therefore gives a zero Duration here but
		// 1 µs there.
		return Duration.between(begin, end);
	}
	
	/**
	 * @return the duration of the interval, in microseconds. Throws an ArithmeticException if the interval is long enough to cause overflow.
	 */
	@JsonIgnore
	default public long getDurationMicros() {
		// The +1 counts both inclusive endpoints: [10, 20] lasts 11 µs, and a single-point
		// interval lasts 1 µs.
		return Math.addExact(Math.subtractExact(getToMicros(), getFromMicros()),1);
	}
	
	/**
	 * @return the duration of the interval, in milliseconds. Throws an ArithmeticException if the interval is long enough to cause overflow.
	 */
	@JsonIgnore
	default public long getDurationMillis() {
		// Truncates, so a 1999 µs span reports 1 ms and any span under 1000 µs reports 0.
		return getDurationMicros()/1000;
	}
	
	/**
	 * Returns the duration of this interval or {@code Long.MAX_VALUE} if the interval is long enough to cause {@code long} overflow.
	 * 
	 * @return a number of microseconds; never negative; may be {@code Long.MAX_VALUE}
	 */
	@JsonIgnore
	default public long getClampedDurationMicros() {
		// Counts the same inclusive +1 as getDurationMicros, but through Math2's bounded helpers
		// instead of exact arithmetic.
		return Math2.boundedAddNonnegative(Math2.boundedSubtractProbablyDoesNotOverflow(getToMicros(), getFromMicros()),1L);
	}

	default public boolean startsExactlyAfter(@Nonnull TimeInterval<?> timeInterval) {
		Preconditions2.checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
		final long intervalToMicros = timeInterval.getToMicros();
		// Long.MAX_VALUE has no following microsecond, so nothing can start right after it.
		// Returning early also keeps addExact from throwing.
		if (intervalToMicros == Long.MAX_VALUE) {
			return false;
		}
		final long firstMicrosAfterInterval = Math.addExact(intervalToMicros,1);
		// Requires adjacency with no gap or overlap: [21, 30] starts exactly after [10, 20].
		return getFromMicros() == firstMicrosAfterInterval;
	}

	default public boolean endsExactlyBefore(@Nonnull TimeInterval<?> timeInterval) {
		Preconditions2.checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
		final long intervalFromMicros = timeInterval.getFromMicros();
		// Long.MIN_VALUE has no preceding microsecond, so the early return keeps subtractExact
		// from throwing.
		if (intervalFromMicros == Long.MIN_VALUE) {
			return false;
		}
		final long lastMicrosBeforeInterval = Math.subtractExact(intervalFromMicros,1);
		// For example, [0, 9] ends exactly before [10, 20].
		return getToMicros() == lastMicrosBeforeInterval;
	}

	/**
	 * Extends this interval so that it covers one or more entire days in the given time zone
	 * @param tz
	 * @return a new instance with expanded boundaries
	 */
	@CheckReturnValue
	public default E expandToDayBoundaries(@Nonnull TimeZone tz) {
		// Math.min and Math.max only widen the bounds. The start moves back to local midnight, and
		// the end moves forward to one microsecond before the next local midnight, so the result
		// covers whole days. For 10:00–14:00 on one local day, the result runs from
		// 00:00:00.000000 to 23:59:59.999999 of that day.
		long newFromMicros = Math.min(getMicrosAtMidnightBefore(tz), getFromMicros());
		long newToMicros = Math.max(getMicrosAtMidnightAfter(tz) - 1L, getToMicros());
		return withFromToMicros(newFromMicros, newToMicros);
	}

	default public E spanWith(@Nonnull Optional<TimeInterval<?>> other) {
		if (!other.isPresent()) {
			// An absent value returns this unchanged through an unchecked cast that assumes this
			// is an E.
			return (E) this;
		}
		return spanWith(other.get());
	}
	
	/**
	 * @param interval The time interval to span with this one.
	 * @return A new time interval extending this one to cover the given interval
	 */
	@CheckReturnValue
	public default E spanWith(@Nonnull TimeInterval<?> interval) {
		Preconditions2.checkNotNullWithDefaultMessage(interval, "interval");
		// Produces the smallest interval covering both, including any gap between them: [10, 20]
		// spanned with [30, 40] gives [10, 40].
		return withFromToMicros(Math.min(getFromMicros(), interval.getFromMicros()), Math.max(getToMicros(), interval.getToMicros()));
	}

	/**
	 * @param interval An interval whose start is used if it is earlier than the start of this one.
	 * @return A new interval
	 */
	@CheckReturnValue
	public default E extendStart(@Nonnull TimeInterval<?> interval) {
		Preconditions2.checkNotNullWithDefaultMessage(interval, "interval");
		// Only the start can move, and only earlier; the end is kept as it is.
		return withFromToMicros(Math.min(getFromMicros(), interval.getFromMicros()), getToMicros());
	}
	
	/**
	 * @param interval An interval whose end is used if it is later than the end of this one.
	 * @return A new interval
	 */
	@CheckReturnValue
	public default E extendEnd(@Nonnull TimeInterval<?> interval) {
		Preconditions2.checkNotNullWithDefaultMessage(interval, "interval");
		// Only the end can move, and only later; the start is kept.
		return withFromToMicros(getFromMicros(), Math.max(getToMicros(), interval.getToMicros()));
	}

	/**
	 * @param timeMicros Microseconds since the epoch
	 * @return A new time interval starting at the given instant, not earlier
	 */
	@CheckReturnValue
	public default Optional<E> contractStart(long timeMicros) {
		// The start only moves later. If it would pass the end, nothing remains. For [10, 20]: 15
		// gives [15, 20], 5 keeps [10, 20], 20 gives the single point [20, 20], and 21 gives
		// empty.
		long newFromMicros = Math.max(getFromMicros(), timeMicros);
		if (newFromMicros > getToMicros()) {
			return Optional.empty();
		} else {
			return Optional.of(withFromToMicros(newFromMicros, getToMicros()));
		}
	}
	
	/**
	 * @param timeMicros Microseconds since the epoch
	 * @return A new time interval ending at the given instant if possible, otherwise not at all
	 */
	@CheckReturnValue
	public default Optional<E> contractEnd(long timeMicros) {
		// For [10, 20]: 15 gives [10, 15], 25 keeps [10, 20], and 9 gives empty.
		long newToMicros = Math.min(getToMicros(), timeMicros);
		if (getFromMicros() > newToMicros) {
			return Optional.empty();
		} else {
			return Optional.of(withFromToMicros(getFromMicros(), newToMicros));
		}
	}

	/**
	 * @param time The instant before which the interval must not start
	 * @return A new time interval adjusted to not extend before the given instant
	 */
	@JsonIgnore
	@CheckReturnValue
	public default Optional<E> contractStart(@Nonnull Instant time) {
		// Converts to micros through TimeUtils, then delegates to the long overload, so the same
		// empty-result rule applies.
		return contractStart(TimeUtils.createMicrosFromInstant(time));
	}

	/**
	 * @param time The instant after which the interval must not end
	 * @return A new time interval adjusted to not end later than the given instant
	 */
	@JsonIgnore
	@CheckReturnValue
	public default Optional<E> contractEnd(@Nonnull Instant time) {
		return contractEnd(TimeUtils.createMicrosFromInstant(time));
	}

	/**
	 * Computes the intersection of this interval and the given interval. If there is no intersection between the two intervals, the value is absent.
	 * 
	 * @param other The interval to compare to this one
	 * @return An interval describing the intersection
	 */
	@Nonnull
	public default Optional<E> intersect(@Nonnull TimeInterval<?> other) {
		Preconditions2.checkNotNullWithDefaultMessage(other, "other");
		long thisFrom = getFromMicros();
		long otherFrom = other.getFromMicros();
		long thisTo = getToMicros();
		long otherTo = other.getToMicros();
		// Uses the same inclusive test as intersects, so touching intervals yield a single point.
		// [10, 20] with [20, 30] gives [20, 20], and [10, 20] with [15, 30] gives [15, 20].
		if ((thisFrom <= otherTo && otherFrom <= thisTo)) {
			return Optional.of(withFromToMicros(Math.max(thisFrom, otherFrom), Math.min(thisTo, otherTo)));
		}
		return Optional.empty();	
	}

	/**
	 * None of the default methods here call equals or hashCode; they compare bounds directly, as
	 * intervalEquals does.
	 */
	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract int hashCode();

}
