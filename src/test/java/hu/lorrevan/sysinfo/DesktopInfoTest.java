/*
 * Exercises the shared DesktopInfo instance on a real display: screen geometry, GUI scale factors
 * applied to the desktop size, and CPU time of the GUI threads.
 */
package hu.lorrevan.sysinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

import org.junit.jupiter.api.Test;

class DesktopInfoTest {
    private final DesktopInfo desktopInfo = DesktopInfo.getInstance();

    @Test
    void measuresScreensAndScaledDesktop() {
        List<Rectangle> screens = desktopInfo.getScreenSizes();
        assertFalse(screens.isEmpty());
        Dimension logical = desktopInfo.getDesktopSizeLogical();
        assertEquals(screens.get(0).getSize(), logical);
        // Scales apply per axis, so a width of 1,366 at 1.5 rounds to 2,049 while the height is
        // doubled.
        desktopInfo.updateGuiScale(1.5, 2);
        try {
            assertEquals(new Dimension((int) Math.round(logical.width * 1.5), logical.height * 2),
                    desktopInfo.getDesktopSizePhysical());
        } finally {
            // The instance is shared, so the scale is reset even if the assertion fails.
            desktopInfo.updateGuiScale(1, 1);
        }
    }

    @Test
    void measuresGuiThreadCpuTime() {
        assertTrue(desktopInfo.isJfxAvailable());
        long fallback = desktopInfo.getAwtThreadCpuTime();
        assertTrue(fallback > 0, "cpu time read on the event dispatch thread: " + fallback);
        // The total across GUI threads must be at least the AWT-only figure.
        assertTrue(desktopInfo.getGuiThreadsCpuTime() >= fallback);
    }
}
