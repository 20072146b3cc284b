/*
 * Checks SerializedEnum's static lookups on a test enum: by integer id, by any key function such
 * as a short code, and by name. Unknown input gives null, a default or an exception, and the tests
 * also cover conversions to and from maps and sets.
 */
package hu.lorrevan.common.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SerializedEnumTest {

    /**
     * The ids 1 to 3 are distinct, and so are the codes, whose lengths are 1, 2 and 1.
     */
    enum Color implements SerializedEnum {
        RED(1, "r"), DARK_RED(2, "dr"), BLUE(3, "b");

        private final int id;
        private final String code;

        Color(int id, String code) {
            this.id = id;
            this.code = code;
        }

        @Override
        public int getId() {
            return id;
        }

        String getCode() {
            return code;
        }
    }

    @Test
    void findsConstantsById() {
        assertEquals(Color.BLUE, SerializedEnum.valueOfOrNull(Color.class, 3));
        // A null id gives null rather than an exception.
        assertNull(SerializedEnum.valueOfOrNull(Color.class, (Integer) null));
        assertEquals(Color.RED, SerializedEnum.valueOfOrDefault(Color.class, 9, Color.RED));
        IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class,
                () -> SerializedEnum.valueOfOrException(Color.class, 9));
        assertEquals("No Color exists with id 9", unknown.getMessage());
        // The unknown id 99 is dropped without error.
        assertEquals(EnumSet.of(Color.RED), SerializedEnum.idsToValues(Color.class, Set.of(1, 99)));
        assertEquals(Set.of(1, 3), SerializedEnum.valuesToIds(EnumSet.of(Color.RED, Color.BLUE)));
    }

    @Test
    void findsConstantsByKey() {
        assertEquals(Color.DARK_RED, SerializedEnum.valueOfOrNull(Color.class, "dr", Color::getCode));
        assertEquals(Color.BLUE, SerializedEnum.valueOfOrDefault(Color.class, "x", Color::getCode, Color.BLUE));
        IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class,
                () -> SerializedEnum.valueOfOrException(Color.class, "x", Color::getCode, "code"));
        // The last argument names the key in the message.
        assertEquals("No Color exists with code x", unknown.getMessage());
        // Red finds RED, so case is ignored here.
        assertEquals(Color.RED, SerializedEnum.getByName(Color.class, "Red"));
        assertEquals(Map.of("r", Color.RED, "dr", Color.DARK_RED, "b", Color.BLUE),
                SerializedEnum.createMap(Color.class, Color::getCode));
        // RED and BLUE both have a code of length 1, so their keys collide and createMap throws.
        assertThrows(IllegalArgumentException.class,
                () -> SerializedEnum.createMap(Color.class, color -> color.getCode().length()));
    }
}
