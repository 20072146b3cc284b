/*
 * Verifies that the FX application thread reports no CPU time before the JavaFX platform starts
 * and positive time once it runs, then that DesktopInfo switches off implicit exit.
 */
package hu.lorrevan.sysinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;

class JfxInfoTest {

    @Test
    void measuresFxThreadOnceStarted() throws InterruptedException {
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        JfxInfo jfxInfo = JfxInfo.getInstance();
        assertEquals(0, jfxInfo.getFxThreadCpuTime(threadMXBean));
        Platform.startup(() -> { });
        long cpuTime = 0;
        // Polls every 50 ms for up to about 5 seconds, since the FX thread may not have done any
        // work yet.
        for (int i = 0; i < 100 && cpuTime == 0; i++) {
            Thread.sleep(50);
            cpuTime = jfxInfo.getFxThreadCpuTime(threadMXBean);
        }
        assertTrue(cpuTime > 0);
        DesktopInfo.getInstance().preventJavaFXThreadTerminationOnJFXPanelHide();
        assertFalse(Platform.isImplicitExit());
    }
}
