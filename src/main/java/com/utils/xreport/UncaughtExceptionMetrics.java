/*
 * Two-call sink the logger uses to count uncaught exceptions and errors separately.
 */
package com.utils.xreport;

interface UncaughtExceptionMetrics {
    void exception();

    void error();
}
