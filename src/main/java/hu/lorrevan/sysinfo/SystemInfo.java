/*
 * Captures facts about the JVM and operating system once, when the singleton is built: Java
 * version, JVM and OS bitness, OS family, physical memory, maximum heap, processor count and start
 * time. It also answers live queries for heap use and for the current thread's CPU time and
 * allocated bytes through ThreadMXBean, switching those measurements on when they are off. Sizes
 * are reported in whole MiB through toMiB. mode is a free string that callers set and read.
 */
package hu.lorrevan.sysinfo;

import hu.lorrevan.utils.unsafe.UnsafeUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadMXBean;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfo {

    private static final Logger logger = LoggerFactory.getLogger(SystemInfo.class);

    /**
     * Declared after logger because the constructor's physical-memory lookup may log a warning.
     */
    private static final SystemInfo INSTANCE = new SystemInfo();
    @Nonnull private final JavaVersion javaVersion;
    private final boolean java64Bit;
    private final boolean linux;
    private final boolean windows;
    private final boolean os64Bit;
    private final int physicalMemoryMB;
    private final int maxHeapMB;
    private final int cpuCount;
    private final long appStartMillis;
    public static final long POINTER_SIZE = UnsafeUtils.ARRAY_OBJECT_INDEX_SCALE;

    private final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    private volatile String mode;

    private SystemInfo() {
        javaVersion = JavaVersion.getCurrent();
        // A missing property gives false, so the JVM is then treated as 32-bit.
        java64Bit = "64".equals(System.getProperty("sun.arch.data.model"));
        String osName = System.getProperty("os.name");
        // A missing os.name makes both linux and windows false, which isMacOs then reports as
        // true.
        linux = osName != null && osName.toLowerCase().startsWith("linux");
        windows = osName != null && osName.toLowerCase().startsWith("windows");
        // A 64-bit JVM implies a 64-bit OS; a 32-bit JVM on 64-bit Windows exposes the real
        // architecture in PROCESSOR_ARCHITEW6432, which isWindows64bit checks.
        os64Bit = java64Bit || isWindows64bit();
        physicalMemoryMB = obtainPhysicalMemoryMB();
        maxHeapMB = toMiB(Runtime.getRuntime().maxMemory());
        cpuCount = Runtime.getRuntime().availableProcessors();
        // Taken when this class initialises, not when the JVM launched; the report's uptime comes
        // from RuntimeMXBean instead.
        appStartMillis = System.currentTimeMillis();
    }

    public static SystemInfo getInstance() {
        return INSTANCE;
    }

    public static void init() {
        logger.info("{} inited", SystemInfo.class.getSimpleName());
    }

    private static int obtainPhysicalMemoryMB() {
        OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
        // The total-memory method exists only on the com.sun.management extension; without it 1024
        // MB is assumed.
        if (!(operatingSystemMXBean instanceof com.sun.management.OperatingSystemMXBean)) {
            int defaultMB = 1024;
            logger.warn("Could not determine physical memory size from {}, using default {} MB", operatingSystemMXBean, defaultMB);
            return defaultMB;
        }
        long totalPhysicalMemorySize = ((com.sun.management.OperatingSystemMXBean) operatingSystemMXBean).getTotalPhysicalMemorySize();
        return toMiB(totalPhysicalMemorySize);
    }

    @Nonnull
    public JavaVersion getJavaVersion() {
        return javaVersion;
    }

    public boolean isJava64Bit() {
        return java64Bit;
    }

    public boolean isLinux() {
        return linux;
    }

    public boolean isWindows() {
        return windows;
    }

    public boolean isMacOs() {
        // Any OS other than Linux or Windows counts as macOS here.
        return !isLinux() && !isWindows();
    }

    public boolean isOs64Bit() {
        return os64Bit;
    }

    public int getPhysicalMemoryMB() {
        return physicalMemoryMB;
    }

    public int getMaxHeapMB() {
        return maxHeapMB;
    }

    public int getCpuCount() {
        return cpuCount;
    }


    public long getUsedHeapBytes() {
        Runtime runtime = Runtime.getRuntime();
        // Counts all occupied heap, including garbage not yet collected.
        return runtime.totalMemory() - runtime.freeMemory();
    }

    public int getUsedHeapMB() {
        return toMiB(getUsedHeapBytes());
    }

    /** Note: this is not more than maxHeapMB. */
    public int getAllocatedHeapMB() {
        return toMiB(Runtime.getRuntime().totalMemory());
    }

    public static int toMiB(long bytes) {
        // Rounds to the nearest MiB: 1,572,864 bytes (1.5 MiB) gives 2, while 524,287 bytes gives
        // 0.
        return (int) Math.round(bytes / (1024.0 * 1024));
    }

    public static void checkProxySupport() {
        // Logs a warning only; the value must be "true" ignoring case, and a missing property also
        // triggers the warning.
        if (!"true".equalsIgnoreCase(System.getProperty("java.net.useSystemProxies"))) {
            logger.warn("Proxy support does not work, java.net.useSystemProxies property value is not true");
        }
    }

    private static boolean isWindows64bit() {
        String arch = System.getenv("PROCESSOR_ARCHITECTURE");
        String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");

        // && binds tighter than ||, so either variable ending in "64" is enough.
        return arch != null && arch.endsWith("64") || wow64Arch != null && wow64Arch.endsWith("64");
    }

    public long getAppStartMillis() {
        return appStartMillis;
    }

    public long getCurrentThreadCpuTime() {
        // Returns 0, not -1, when per-thread CPU time is unsupported; enabling below is JVM-wide.
        if (!threadMXBean.isCurrentThreadCpuTimeSupported()) {
            return 0L;
        }
        if (!threadMXBean.isThreadCpuTimeEnabled()) {
            threadMXBean.setThreadCpuTimeEnabled(true);
        }
        return threadMXBean.getCurrentThreadCpuTime();
    }

    public long getCurrentThreadAllocatedBytes() {
        // Allocation counting needs the com.sun.management extension and its support flag;
        // otherwise 0 is returned.
        if (!(threadMXBean instanceof com.sun.management.ThreadMXBean)) {
            return 0L;
        }
        com.sun.management.ThreadMXBean sunThreadMXBean = (com.sun.management.ThreadMXBean) threadMXBean;
        if (!sunThreadMXBean.isThreadAllocatedMemorySupported()) {
            return 0L;
        }
        if (!sunThreadMXBean.isThreadAllocatedMemoryEnabled()) {
            sunThreadMXBean.setThreadAllocatedMemoryEnabled(true);
        }
        return sunThreadMXBean.getThreadAllocatedBytes(Thread.currentThread().getId());
    }

    public String getMode() {
        // null until setMode is called.
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

}
