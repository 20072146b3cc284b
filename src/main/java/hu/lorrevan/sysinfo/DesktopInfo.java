/*
 * Reports GUI-side measurements: CPU time of the AWT event dispatch thread and of the JavaFX
 * thread, the bounds of each screen, and the logical and physical desktop size. The AWT thread id
 * is learned lazily. The first call posts a task to the event dispatch thread to record its id,
 * and until that id is set, CPU time is read by running a task on that thread. JavaFX work goes to
 * JfxInfo only when the JavaFX Platform class could be loaded. Physical size is the logical size
 * multiplied by scale factors that callers supply through updateGuiScale; both factors default to
 * 1.
 */
package hu.lorrevan.sysinfo;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import hu.lorrevan.common.base.Collections3;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopInfo {

    private static final Logger logger = LoggerFactory.getLogger(DesktopInfo.class);

    /**
     * Static fields initialise in textual order, and building this instance runs
     * checkJfxAvailability, which logs; declaring it above logger would leave logger null at that
     * point.
     */
    private static final DesktopInfo INSTANCE = new DesktopInfo();
    private final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    private final SystemInfo systemInfo = SystemInfo.getInstance();
    /**
     * Evaluated once while the singleton is built, so availability reflects the classpath at class
     * initialisation.
     */
    private final boolean jfxAvailable = checkJfxAvailability();

    /** Id of the AWT event dispatch thread, resolved lazily on that thread. */
    private volatile Long awtThreadId;

    /** GUI scale factors used to compute the physical desktop size, see {@link #getDesktopSizePhysical()}. */
    private double guiScaleX = 1;
    private double guiScaleY = 1;


    private DesktopInfo() {}

    public static DesktopInfo getInstance() {
        return INSTANCE;
    }

    public static void init() {
        logger.info("{} inited", DesktopInfo.class.getSimpleName());
    }

    /**
     * Returns nanoseconds of CPU time, or 0 when the JVM cannot measure thread CPU time at all.
     */
    public long getAwtThreadCpuTime() {
        if (!threadMXBean.isThreadCpuTimeSupported()) {
            return 0L;
        }
        if (awtThreadId == null) {
            // Each call made before the id arrives posts another capture task; every one writes
            // the same id, so repeats are harmless.
            SwingUtilities.invokeLater(() -> awtThreadId = Thread.currentThread().getId());
            return getAwtThreadCpuTimeFallback();
        }
        // ThreadMXBean returns -1 while measurement is disabled, so it is switched on here; the
        // switch is JVM-wide.
        if (!threadMXBean.isThreadCpuTimeEnabled()) {
            threadMXBean.setThreadCpuTimeEnabled(true);
        }
        return threadMXBean.getThreadCpuTime(awtThreadId);
    }

    private long getAwtThreadCpuTimeFallback() {
        // invokeAndWait throws when called from the event dispatch thread itself, so on that
        // thread the current thread's time is read directly.
        if (SwingUtilities.isEventDispatchThread()) {
            return systemInfo.getCurrentThreadCpuTime();
        }
        try {
            AtomicLong ret = new AtomicLong();
            // Blocks the caller until the event dispatch thread has run the task; the AtomicLong
            // carries the reading back across threads.
            SwingUtilities.invokeAndWait(() -> ret.set(systemInfo.getCurrentThreadCpuTime()));
            return ret.longValue();
        } catch (InvocationTargetException | InterruptedException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.error("Could not obtain cpu time of AWT thread", e);
            return 0L;
        }
    }

    public long getFxThreadCpuTime() {
        // Without JavaFX on the classpath this returns 0 without touching JfxInfo.
        if (!isJfxAvailable()) {
            return 0;
        }
        return JfxInfo.getInstance().getFxThreadCpuTime(threadMXBean);
    }

    /** NOTE: this method uses two different values derived from two different threads. */
    public long getGuiThreadsCpuTime() {
        long awtTime = getAwtThreadCpuTime();
        long fxTime = getFxThreadCpuTime(); // Use actual FX thread's time value, if possible
        // A source that cannot be measured contributes 0, so the sum still holds the other
        // thread's time.
        return awtTime + fxTime;
    }

    public List<Rectangle> getScreenSizes() {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Yields one rectangle per screen device, in device order, in virtual-desktop coordinates,
        // so an origin can be negative.
        return Collections3.listOf(env.getScreenDevices(), gd -> gd.getDefaultConfiguration().getBounds());
    }

    /**
     * Gets the logical size, not the physical screen size.
     */
    public Dimension getDesktopSizeLogical() {
        // On Linux the toolkit's screen size is used instead of the union computed below.
        if (systemInfo.isLinux()) {
            return Toolkit.getDefaultToolkit().getScreenSize();
        }
        // Union of the bounds of all screens
        Rectangle desktopSize = new Rectangle();
        // The starting rectangle is 0x0 at the origin and counts as a point, so the union always
        // includes (0,0). For screens at (-1280,0,1280x1024) and (0,0,1920x1080) the result is
        // 3200x1080; with no screens it is 0x0.
        for (Rectangle screenSize : getScreenSizes()) {
            desktopSize.add(screenSize);
        }
        return desktopSize.getSize();
    }

    /** Logical desktop size scaled by the GUI scale factors, see {@link #getDesktopSizeLogical()}. */
    public Dimension getDesktopSizePhysical() {
        Dimension logicalSize = getDesktopSizeLogical();
        // Round to nearest integer
        int physicalWidth = (int) Math.round(logicalSize.width * guiScaleX);
        int physicalHeight = (int) Math.round(logicalSize.height * guiScaleY);
        return new Dimension(physicalWidth, physicalHeight);
    }

    @SuppressFBWarnings(value = "EXS_EXCEPTION_SOFTENING_RETURN_FALSE", justification = "By design, only the availability of JavaFX is checked here")
    private static boolean checkJfxAvailability() {
        try {
            Class.forName("javafx.application.Platform");
            logger.info("JavaFX is available");
            return true;
        } catch (ClassNotFoundException e) {
            logger.warn("JavaFX is NOT available");
            return false;
        }
    }

    public boolean isJfxAvailable() {
        return jfxAvailable;
    }

    public void preventJavaFXThreadTerminationOnJFXPanelHide() {
        // Does nothing when JavaFX is unavailable.
        if (isJfxAvailable()) {
            JfxInfo.getInstance().preventJavaFXThreadTerminationOnJFXPanelHide();
        }
    }

    /**
     * Values are not checked; they affect later getDesktopSizePhysical results and the scaling
     * text in the system report.
     */
    public void updateGuiScale(double guiScaleX, double guiScaleY) {
        this.guiScaleX = guiScaleX;
        this.guiScaleY = guiScaleY;
    }

    public double getGuiScaleX() {
        return guiScaleX;
    }

    public double getGuiScaleY() {
        return guiScaleY;
    }

}
