/*
 * Position of a time or an interval relative to a TimeInterval, as returned by its relate methods.
 */
package com.lorrevan.gps;

public enum IntervalRelation {
	/** Lies wholly before the interval's start. */
	BEFORE,
	/** Lies wholly after the interval's end. */
	AFTER,
	/** Lies within the interval, ends included. */
	INCLUDES,
	/** Covers the interval and reaches past at least one of its ends. */
	CONTAINED,
	/** Shares some, but not all, of its times with the interval. */
	OVERLAPS
}
