/*
 * Logs uncaught throwables through SLF4J and counts them in a metrics sink. It works both as the
 * JVM handler for dying threads and, through the static entry point, for throwables caught
 * elsewhere that should be reported the same way. Both paths meet in one private method that first
 * filters out ignored causes, then logs at error level with the current MDC and increments an
 * error or exception counter. The instance keeps one shared flag so that only the first
 * OutOfMemoryError found in a cause chain is reported.
 */
package com.utils.xreport;

import com.lorrevan.annotation.Java11Todo;
import com.lorrevan.exception.AlreadyShutdownException;

import hu.lorrevan.common.base.Preconditions2;
import hu.lorrevan.common.exception.ExceptionUtils;

import io.micrometer.core.instrument.MeterRegistry;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
    private static Logger logger = LoggerFactory.getLogger(UncaughtExceptionLogger.class);

    @Nonnull
    private final UncaughtExceptionMetrics metrics;

    /**
     * Set once, by the first OutOfMemoryError found in any cause chain, and never reset, so that
     * error is reported once per instance.
     */
    private final AtomicBoolean outOfMemoryErrorAlreadyEncountered = new AtomicBoolean(false);

    /**
     * Counters go to the global Micrometer registry.
     */
    public UncaughtExceptionLogger() {
        this.metrics = new UncaughtExceptionMicrometerMetrics();
    }

    public UncaughtExceptionLogger(@Nonnull MeterRegistry meterRegistry) {
        this.metrics = new UncaughtExceptionMicrometerMetrics(meterRegistry);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Tags throwables delivered by the JVM as "regular", which tells them apart in the log
        // from handleUncaughtException callers.
        uncaughtExceptionImpl(thread, throwable, "regular");
    }

    private void uncaughtExceptionImpl(Thread thread, Throwable throwable, @Nonnull String source) {
        Preconditions2.checkNotBlankWithDefaultMessage(source, "source");

        // Filtering runs before the MDC copy and the counting, so an ignored throwable leaves the
        // counters untouched and is logged only at info.
        if (isIgnoredThrowable(throwable)) {
            logger.info("Thread [{}], ignored uncaught exception: {}, source: {}",
                    thread.getName(), throwable.getMessage(), source);
            return;
        }

        final Map<String, String> mdc = MDC.getCopyOfContextMap();
        // Five arguments fill four placeholders, and SLF4J treats the extra trailing throwable as
        // the exception, so the full stack trace is printed.
        logger.error("Thread [{}] UNCAUGHT EXCEPTION: {}, MDC: {}, source: {}",
                thread.getName(), throwable.getMessage(), mdc, source, throwable);
        // Anything that is not an Error, including checked exceptions, counts as an exception.
        if (throwable instanceof Error) {
            metrics.error();
        } else {
            metrics.exception();
        }
    }

    @Java11Todo
    private boolean isIgnoredThrowable(Throwable throwable) {
        if (ExceptionUtils.containsCauseWithMessage(
                throwable,
                ClassCastException.class,
                "sun.awt.image.BufImgSurfaceData " +
                        "cannot be cast to sun.java2d.xr." +
                        "XRSurfaceData")) {
            return true;
        }
        if (ExceptionUtils.containsCause(throwable, AlreadyShutdownException.class)) {
            return true;
        }
        // compareAndSet returns true for only the first caller, so that throwable falls through to
        // false and is logged, while every later one is ignored here; calling this method
        // therefore changes state.
        if (ExceptionUtils.containsCause(throwable, OutOfMemoryError.class)) {
            // Only the first OutOfMemoryError is logged as an error, later ones are ignored.
            final boolean outOfMemoryErrorFirstEncountered =
                    outOfMemoryErrorAlreadyEncountered.compareAndSet(false, true);
            if (!outOfMemoryErrorFirstEncountered) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the throwable to the default uncaught exception handler if it is an UncaughtExceptionLogger.
     *
     * @param throwable Uncaught exception.
     */
    public static void handleUncaughtException(Throwable throwable, @Nonnull String source) {
        Preconditions2.checkNotBlankWithDefaultMessage(source, "source");

        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        // Does nothing when the default handler is unset (null fails instanceof) or is another
        // handler type, so callers can invoke it unconditionally.
        if (!(defaultUncaughtExceptionHandler instanceof UncaughtExceptionLogger)) {
            return;
        }
        final UncaughtExceptionLogger loggerHandler = (UncaughtExceptionLogger) defaultUncaughtExceptionHandler;
        final Thread currentThread = Thread.currentThread();
        loggerHandler.uncaughtExceptionImpl(currentThread, throwable, source);
    }
}
