/*
 * Checks the text report from SystemInformationLogger line by line against live runtime values,
 * and that JavaVersion reads the release number from the specification version property.
 */
package hu.lorrevan.sysinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class SystemInformationLoggerTest {

    @Test
    void reportsJavaCpusAndMemory() {
        String report = SystemInformationLogger.getSystemInformation();
        assertTrue(report.contains("\nJava runtime: " + System.getProperty("java.runtime.name") + ' '
                + System.getProperty("java.runtime.version")), report);
        assertTrue(report.contains("\nNumber of processors: " + Runtime.getRuntime().availableProcessors() + '\n'), report);
        // The memory figure must be a positive MB count with no leading zero.
        assertTrue(Pattern.compile("\nPhysical memory: [1-9][0-9]* MB\n").matcher(report).find(), report);
        assertTrue(report.contains("\n Heap:\n  init = "), report);
        // The first screen is expected to sit at the origin.
        assertTrue(report.contains("\nScreen #0:  top left: 0,0\tsize: "), report);
    }

    @Test
    void resolvesReleasesAfter19() {
        String specificationVersion = System.getProperty("java.specification.version");
        System.setProperty("java.specification.version", "21");
        try {
            assertEquals(21, JavaVersion.getCurrent().getVersionNumber());
        } finally {
            // System properties are JVM-wide, so the original value is restored even when the
            // assertion fails.
            System.setProperty("java.specification.version", specificationVersion);
        }
    }
}
