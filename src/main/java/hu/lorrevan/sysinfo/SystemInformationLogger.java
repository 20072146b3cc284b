/*
 * Builds a multi-line plain-text report of the machine and JVM for logging. The sections are, in
 * order: processors and memory, desktop and screen sizes, OS and Java runtime with bitness,
 * startup and current time, uptime, GUI-thread CPU time, heap and non-heap usage, and then sorted
 * system properties and environment. Each private helper appends one section to the shared
 * StringBuilder. Values come from the SystemInfo and DesktopInfo singletons and from platform
 * MXBeans.
 */
package hu.lorrevan.sysinfo;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.RuntimeMXBean;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Metadata & snapshot state of a computer. */
public class SystemInformationLogger {

    // Main entry point
    public static String getSystemInformation() {
        StringBuilder result = new StringBuilder();
        result.append("\n\n");

        SystemInfo systemInfo = SystemInfo.getInstance();
        DesktopInfo desktopInfo = DesktopInfo.getInstance();
        result.append("\nNumber of processors: ").append(systemInfo.getCpuCount());
        result.append("\nPhysical memory: ").append(systemInfo.getPhysicalMemoryMB()).append(" MB");
        writeScreenSizes(result, desktopInfo);
        result.append("\nOperating system: ")
                .append(System.getProperty("os.name"))
                .append(' ')
                .append(System.getProperty("os.version"))
                .append(systemInfo.isOs64Bit() ? " 64bit" : " 32bit");
        result.append("\nJava runtime: ")
                .append(System.getProperty("java.runtime.name"))
                .append(' ')
                .append(System.getProperty("java.runtime.version"))
                .append(systemInfo.isJava64Bit() ? " 64bit" : " 32bit");
        result.append('\n');
        result.append("\nStartup time: ").append(new Date(systemInfo.getAppStartMillis()));
        result.append("\nCurrent time: ").append(new Date());
        writeUptime(result);
        // Nanoseconds become whole milliseconds by integer division, e.g. 2,500,000 ns gives 2 ms.
        // The first calls may block until the event dispatch thread runs a task, because
        // DesktopInfo falls back to invokeAndWait until it knows that thread's id.
        result.append("\n\nGUI threads CPU time: ").append(desktopInfo.getGuiThreadsCpuTime() / (1000 * 1000))
                .append(" ms\n");
        writeMemoryUsage(result);
        writeSystemProperties(result);
        writeSystemEnvironment(result);
        return result.toString();
    }

    private static void writeSystemEnvironment(StringBuilder result) {
        // Sort environment variables as they are unsorted.
        result.append("\nSystem environment:\n");
        // TreeMap sorts the names in case-sensitive String order, so upper-case names come before
        // lower-case ones; quoting each value exposes leading and trailing spaces.
        Map<String, String> envs = new TreeMap<String, String>(System.getenv());
        for (Map.Entry<String, String> e : envs.entrySet()) {
            result.append(e.getKey()).append(" = '").append(e.getValue()).append("'\n");
        }
    }

    private static void writeMemoryUsage(StringBuilder result) {
        MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
        result.append("\nMemory usage:");
        result.append("\n Heap:\n  ").append(memoryMXBean.getHeapMemoryUsage());
        result.append("\n Non-heap:\n  ").append(memoryMXBean.getNonHeapMemoryUsage());
        result.append("\n Objects pending finalization: ").append(memoryMXBean.getObjectPendingFinalizationCount());
        result.append('\n');
    }

    /** Sort system properties as they are unsorted. */
    private static void writeSystemProperties(StringBuilder result) {
        result.append("\nSystem properties:\n");
        Map<String, String> props = new TreeMap<String, String>();
        // Convert possible non-String values just in case
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            // Properties can hold non-String keys and values, so both are converted before being
            // sorted as Strings.
            props.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        for (Map.Entry<String, String> e : props.entrySet()) {
            result.append(e.getKey()).append(" = '").append(e.getValue()).append("'\n");
        }
    }

    private static void writeUptime(StringBuilder sb) {
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        // Example: 3,725,000 ms is 3725 s, giving 1 hour, (3725/60)%60 = 2 minutes and 3725%60 = 5
        // seconds, so "1 hour 2 minutes 5 seconds".
        long uptimeSecs = runtimeMXBean.getUptime() / 1000L;
        long hour = uptimeSecs / 3600L;
        long min = (uptimeSecs / 60L) % 60L;
        long sec = (uptimeSecs % 60L);
        sb.append("\nUptime: ");
        if (hour > 0) {
            sb.append(hour).append(hour == 1 ? " hour " : " hours ");
        }
        // Minutes are printed whenever hours are, even when zero: 3605 s gives "1 hour 0 minutes 5
        // seconds". Seconds are always printed.
        if (hour > 0 || min > 0) {
            sb.append(min).append(min == 1 ? " minute " : " minutes ");
        }
        sb.append(sec).append(sec == 1 ? " second" : " seconds");
    }

    private static void writeScreenSizes(StringBuilder sb, DesktopInfo desktopInfo) {
        Dimension desktopSizeLogical = desktopInfo.getDesktopSizeLogical();
        Dimension desktopSizePhysical = desktopInfo.getDesktopSizePhysical();
        List<Rectangle> screenSizes = desktopInfo.getScreenSizes();

        sb.append("\nDesktop size: ").append(desktopSizeLogical.width).append('x').append(desktopSizeLogical.height);
        // The physical size is shown only when scaling changes the rounded size, e.g. "1920x1080
        // (2400x1350 physical with 1.25 scaling)".
        if (!desktopSizeLogical.equals(desktopSizePhysical)) {
            double guiScaleX = desktopInfo.getGuiScaleX();
            double guiScaleY = desktopInfo.getGuiScaleY();
            sb.append(" (").append(desktopSizePhysical.width).append('x').append(desktopSizePhysical.height)
                    .append(" physical with ").append(guiScaleX);
            // The Y factor is added only when the two factors differ, giving for instance
            // "1.25x1.5".
            if (guiScaleX != guiScaleY) {
                sb.append('x').append(guiScaleY);
            }
            sb.append(" scaling)");
        }
        // Screens are numbered from 0 in the order getScreenSizes returns them.
        for (int i = 0; i < screenSizes.size(); i++) {
            Rectangle screenSize = screenSizes.get(i);
            sb.append("\nScreen #").append(i).append(":  top left: ").append(screenSize.x).append(',')
                    .append(screenSize.y).append("\tsize: ").append(screenSize.width).append('x')
                    .append(screenSize.height);
        }
    }

}
