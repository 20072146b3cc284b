/*
 * Checks OptionalUtils helpers that combine optional or nullable values, along with their null
 * checks.
 */
package hu.lorrevan.common.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Optional;
import java.util.OptionalLong;

import org.junit.jupiter.api.Test;

class OptionalUtilsTest {

    @Test
    void combinesOptionalsSkippingEmptySides() {
        // Empty sides are skipped, so the minimum of 7, empty and 2 is 2, and min with a plain 9
        // returns 9.
        assertEquals(OptionalLong.of(2), OptionalUtils.min(OptionalLong.of(7), OptionalLong.empty(), OptionalLong.of(2)));
        assertEquals(OptionalLong.of(4), OptionalUtils.max(OptionalLong.empty(), OptionalLong.of(4)));
        assertEquals(9, OptionalUtils.min(OptionalLong.empty(), 9));
        assertEquals(Optional.of(5), OptionalUtils.merge(Optional.of(2), Optional.of(3), Integer::sum));
        // nullableMerge keeps the non-null side, while nullableOp gives null if either side is
        // null.
        assertEquals(2, OptionalUtils.nullableMerge(2, null, Integer::sum));
        assertNull(OptionalUtils.nullableOp(2, null, Integer::sum));
    }

    @Test
    void rejectsNullArguments() {
        NullPointerException missing = assertThrows(NullPointerException.class,
                () -> OptionalUtils.min(OptionalLong.empty(), (OptionalLong) null));
        // The message names the argument by its position.
        assertEquals("value2 cannot be null", missing.getMessage());
        assertThrows(NullPointerException.class, () -> OptionalUtils.toNonnull(null, (Object) null));
        // A merge function that returns null is rejected.
        assertThrows(NullPointerException.class, () -> OptionalUtils.merge(Optional.of(1), Optional.of(2), (a, b) -> null));
    }
}
