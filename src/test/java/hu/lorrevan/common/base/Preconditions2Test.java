/*
 * Checks which exception each Preconditions2 check throws: NullPointerException for null,
 * IllegalArgumentException for bad values, IllegalStateException for missing returned or set
 * values and ClassCastException for a wrong type.
 */
package hu.lorrevan.common.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class Preconditions2Test {

    @Test
    void preconditionsThrowTheirOwnTypes() {
        // A passing check returns its argument.
        assertEquals(List.of(1), Preconditions2.checkNotEmptyWithDefaultMessage(List.of(1), "list"));
        assertThrows(NullPointerException.class, () -> Preconditions2.checkNotEmptyWithDefaultMessage(null, "list"));
        assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkNotEmptyWithDefaultMessage(List.of(), "list"));
        // 65536 is one past the highest port, 65535.
        assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkPort(65536));
        assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkNotBlank(" ", "blank"));
        // 1 is not negative, so the failure comes from the blank name.
        assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkNotNegativeWithDefaultMessage(1, " "));
        assertThrows(IllegalStateException.class, () -> Preconditions2.checkNotNullReturned(null, "value"));
        assertThrows(IllegalStateException.class, () -> Preconditions2.checkSetWithDefaultMessage(null, "value"));
        ClassCastException wrongType = assertThrows(ClassCastException.class,
                () -> Preconditions2.checkTypeWithDefaultMessage(null, String.class));
        // The message prints null for a null value.
        assertEquals("null is not instance of java.lang.String", wrongType.getMessage());
    }
}
