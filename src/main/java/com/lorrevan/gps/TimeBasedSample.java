/*
 * Timestamped sample that exposes its time in microseconds. Seconds and milliseconds come from
 * truncating integer division, and the shared comparators order samples by the microsecond value,
 * ascending or descending.
 */
package com.lorrevan.gps;

import java.util.Comparator;

public interface TimeBasedSample {

	public static final Comparator<TimeBasedSample> COMPARATOR = Comparator.comparingLong(TimeBasedSample::getTimeMicros);

	public static final Comparator<TimeBasedSample> REVERSED_COMPARATOR = COMPARATOR.reversed();

	default public long getTimeInSeconds() {
		return getTimeMicros() / 1000000;
	}

	default public long getTimeMillis() {
		return getTimeMicros() / 1000;
	}

    public long getTimeMicros();

	public static Comparator<TimeBasedSample> comparator(boolean reversed) {
		return reversed ? REVERSED_COMPARATOR : COMPARATOR;
	}
}
