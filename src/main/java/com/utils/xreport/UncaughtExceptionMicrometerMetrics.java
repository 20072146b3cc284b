/*
 * Counts uncaught throwables as one Micrometer counter named uncaught_exception, split by a type
 * tag into exception and error series. Both counters are built and registered once in the
 * constructor, so each later call is just an increment.
 */
package com.utils.xreport;

import hu.lorrevan.common.base.Preconditions2;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Metrics;

import javax.annotation.Nonnull;

class UncaughtExceptionMicrometerMetrics implements UncaughtExceptionMetrics {
    @Nonnull
    public static final String UNCAUGHT_EXCEPTION_METRIC_NAME = "uncaught_exception";
    @Nonnull
    public static final String TYPE_EXCEPTION = "exception";
    @Nonnull
    public static final String TYPE_ERROR = "error";

    @Nonnull
    private final Counter exceptionCounter;
    @Nonnull
    private final Counter errorCounter;

    public UncaughtExceptionMicrometerMetrics() {
        // Falls back to Micrometer's global composite registry.
        this(Metrics.globalRegistry);
    }

    public UncaughtExceptionMicrometerMetrics(@Nonnull MeterRegistry meterRegistry) {
        Preconditions2.checkNotNullWithDefaultMessage(meterRegistry, "meterRegistry");
        exceptionCounter = uncaughtExceptionCounter(meterRegistry, TYPE_EXCEPTION);
        errorCounter = uncaughtExceptionCounter(meterRegistry, TYPE_ERROR);
    }

    private static Counter uncaughtExceptionCounter(MeterRegistry meterRegistry, String type) {
        // Micrometer returns the already registered counter when the name and tags match, so
        // several instances on one registry share the same series.
        return Counter
                .builder(UNCAUGHT_EXCEPTION_METRIC_NAME)
                .tag("type", type)
                .register(meterRegistry);
    }


    @Override
    public void exception() {
        exceptionCounter.increment();
    }

    @Override
    public void error() {
        errorCounter.increment();
    }
}
