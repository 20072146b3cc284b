/*
 * Holds a client updater version number, rejected below 1 at construction, and compares it with
 * plain int versions.
 */
package com.lorrevan.updater.versionchecker;

import com.google.common.base.Preconditions;

public record ClientUpdaterVersion(int intValue) {

    public ClientUpdaterVersion {
        Preconditions.checkArgument(intValue >= 1, "Invalid version: %s", intValue);
    }

    public boolean isGreaterOrEqualTo(int otherVersion) {
        return intValue >= otherVersion;
    }
}
