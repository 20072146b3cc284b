/*
 * Maps Java feature releases 7 to 25 to their integer number and to the string the runtime reports
 * in java.specification.version ("1.7" and "1.8" before release 9, the bare number after).
 * getCurrent reads that property and resolves it to a constant.
 */
package hu.lorrevan.sysinfo;

import hu.lorrevan.common.entity.SerializedEnum;

import javax.annotation.Nonnull;

public enum JavaVersion {
    JAVA_7(7, "1.7"), JAVA_8(8, "1.8"), JAVA_9(9, "9"), JAVA_10(10, "10"), JAVA_11(11, "11"), JAVA_12(12, "12"),
    JAVA_13(13, "13"), JAVA_14(14, "14"), JAVA_15(15, "15"), JAVA_16(16, "16"), JAVA_17(17, "17"), JAVA_18(18, "18"),
    JAVA_19(19, "19"), JAVA_20(20, "20"), JAVA_21(21, "21"), JAVA_22(22, "22"), JAVA_23(23, "23"), JAVA_24(24, "24"),
    JAVA_25(25, "25");

    private final int versionNumber;
    private final String specificationVersion;

    private JavaVersion(int versionNumber, String specificationVersion) {
        this.versionNumber = versionNumber;
        this.specificationVersion = specificationVersion;
    }

    @Nonnull
    public static JavaVersion getCurrent() {
        String versionString = System.getProperty("java.specification.version");
        // The lookup compares the property against each constant's specification version, with
        // JAVA_8 passed as the default.
        return SerializedEnum.valueOfOrDefault(JavaVersion.class, versionString, version -> version.specificationVersion, JAVA_8);
    }

    public int getVersionNumber() {
        return versionNumber;
    }

}
