/*
 * Immutable TimeBasedSample that holds one microsecond timestamp, which the interface's
 * conversions and comparators read through getTimeMicros.
 */
package com.lorrevan.gps;

public final class BasicTimeBasedSample implements TimeBasedSample {

	private final long timeMicros;

	public BasicTimeBasedSample(long timeMicros) {
		this.timeMicros = timeMicros;
	}

	@Override
	public long getTimeMicros() {
		return timeMicros;
	}

	@Override
	public String toString() {
		return "BasicTimeBasedSample [timeMicros=" + timeMicros + "]";
	}

}
