/*
 * JavaFX side of DesktopInfo, kept in its own class so that JavaFX is loaded only when DesktopInfo
 * has found it on the class path. The id of the JavaFX application thread is learned lazily: a
 * task posted to that thread records it, and until then, or while the JavaFX runtime has not been
 * started, the thread's CPU time reads as 0.
 */
package hu.lorrevan.sysinfo;

import java.lang.management.ThreadMXBean;

import javafx.application.Platform;

public class JfxInfo {

    private static final JfxInfo INSTANCE = new JfxInfo();

    /** Id of the JavaFX application thread, resolved lazily on that thread. */
    private volatile Long fxThreadId;

    private JfxInfo() {}

    public static JfxInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Returns nanoseconds of CPU time of the JavaFX application thread, or 0 when it cannot be
     * measured yet.
     */
    public long getFxThreadCpuTime(ThreadMXBean threadMXBean) {
        if (!threadMXBean.isThreadCpuTimeSupported()) {
            return 0L;
        }
        if (fxThreadId == null) {
            try {
                Platform.runLater(() -> fxThreadId = Thread.currentThread().getId());
            } catch (IllegalStateException e) {
                // the JavaFX runtime has not been started
            }
            return 0L;
        }
        if (!threadMXBean.isThreadCpuTimeEnabled()) {
            threadMXBean.setThreadCpuTimeEnabled(true);
        }
        // -1 once the thread has ended
        return Math.max(0L, threadMXBean.getThreadCpuTime(fxThreadId));
    }

    public void preventJavaFXThreadTerminationOnJFXPanelHide() {
        Platform.setImplicitExit(false);
    }
}
