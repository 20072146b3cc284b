/*
 * Checks that ClientUpdaterVersion compares inclusively, so version 3 counts as at least 3 but not
 * as at least 4, and that its constructor rejects 0 with IllegalArgumentException.
 */
package com.lorrevan.updater.versionchecker;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ClientUpdaterVersionTest {

    @Test
    void comparesAndRejectsVersionsBelowOne() {
        ClientUpdaterVersion version = new ClientUpdaterVersion(3);
        assertTrue(version.isGreaterOrEqualTo(3));
        assertFalse(version.isGreaterOrEqualTo(4));
        assertThrows(IllegalArgumentException.class, () -> new ClientUpdaterVersion(0));
    }
}
