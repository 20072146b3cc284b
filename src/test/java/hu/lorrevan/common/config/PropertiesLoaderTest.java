/*
 * Checks PropertiesLoader reading typed values from Properties, and its static parsers for
 * comma-separated URL and target id lists, including the messages of their failures.
 */
package hu.lorrevan.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class PropertiesLoaderTest {

    /**
     * Builds Properties from alternating keys and values, so it expects an even number of strings.
     */
    private static Properties properties(String... keysAndValues) {
        Properties properties = new Properties();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return properties;
    }

    @Test
    void loadsTypedValues() {
        PropertiesLoader loader = new PropertiesLoader(properties(
                "port", "8080", "size", "12345678901", "enabled", "TRUE", "name", " a "));
        assertEquals(8080, loader.loadInt("port"));
        assertEquals(7, loader.loadInt("missing", 7));
        // 12345678901 exceeds the int range, so it needs loadLong.
        assertEquals(12345678901L, loader.loadLong("size"));
        assertEquals(Optional.empty(), loader.loadOptionalLong("missing"));
        // Upper-case TRUE is accepted, and a default is used only when the key is absent.
        assertTrue(loader.loadBoolean("enabled"));
        assertFalse(loader.loadBoolean("missing", false));
        // Values are not trimmed.
        assertEquals(" a ", loader.loadString("name"));
    }

    @Test
    void rejectsMissingBlankAndMalformedValues() {
        PropertiesLoader loader = new PropertiesLoader(properties("port", " ", "size", "12L", "enabled", "yes"));
        assertThrows(RuntimeException.class, () -> loader.loadInt("missing"));
        // The key holds a blank value, so the default 7 does not apply and parsing fails.
        assertThrows(RuntimeException.class, () -> loader.loadInt("port", 7));
        // A Java long suffix is not accepted, and neither is yes as a boolean.
        assertThrows(RuntimeException.class, () -> loader.loadLong("size"));
        assertThrows(RuntimeException.class, () -> loader.loadBoolean("enabled"));
        // A blank key is itself rejected, with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> loader.loadString(" "));
    }

    @Test
    void parsesUrlList() {
        PropertiesLoader loader = new PropertiesLoader(properties(
                "urls", "http://a.example/x,https://b.example", "blankEntry", "http://a.example,,http://b.example"));
        // Entries keep their order and each becomes a URI.
        assertEquals(List.of(URI.create("http://a.example/x"), URI.create("https://b.example")), loader.parseUrlList("urls"));
        RuntimeException blank = assertThrows(RuntimeException.class, () -> loader.parseUrlList("blankEntry"));
        assertEquals("Blank url is not allowed for property: blankEntry, value: http://a.example,,http://b.example",
                blank.getMessage());
        // A trailing comma counts as a blank entry, and a space inside a URL makes it malformed.
        assertThrows(RuntimeException.class,
                () -> PropertiesLoader.parseUrlList(properties("trailing", "https://a.example.org,"), "trailing"));
        assertThrows(RuntimeException.class,
                () -> PropertiesLoader.parseUrlList(properties("bad", "http://a b"), "bad"));
    }

    @Test
    void parsesTargetIdList() {
        Properties properties = properties("ids", " 3, ,0,-2, 7", "empty", " ", "bad", "3,x");
        // Entries are trimmed, blank ones are skipped, and 0 and -2 are dropped, leaving 3 and 7.
        assertEquals(List.of(3, 7), PropertiesLoader.parseTargetIdList(properties, "ids"));
        // A blank value gives an empty list, but a missing key throws.
        assertEquals(List.of(), PropertiesLoader.parseTargetIdList(properties, "empty"));
        RuntimeException bad = assertThrows(RuntimeException.class,
                () -> PropertiesLoader.parseTargetIdList(properties, "bad"));
        // This message has no space after value:, unlike the URL list message.
        assertEquals("Invalid targetId list for property: bad, value:3,x", bad.getMessage());
        assertThrows(RuntimeException.class, () -> PropertiesLoader.parseTargetIdList(properties, "missing"));
    }
}
