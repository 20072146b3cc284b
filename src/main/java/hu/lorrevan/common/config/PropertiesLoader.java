/*
 * Reads typed values (int, long, boolean, String, URI lists and positive integer id lists) out of
 * a java.util.Properties and turns each bad value into a RuntimeException that names the key. Each
 * loader looks the key up with getProperty and then handles three cases. A missing key (null)
 * either throws "Missing property" or yields the caller's default or an empty Optional. A blank
 * value throws in every loader except parseTargetIdList, and a non-blank value is parsed strictly.
 * The static boolean, URL-list and id-list variants take a Properties directly, so the same rules
 * apply without an instance.
 */
package hu.lorrevan.common.config;

import static com.google.common.collect.ImmutableList.toImmutableList;
import static hu.lorrevan.common.base.Collections3.immutableListOf;
import static hu.lorrevan.common.base.Preconditions2.checkNotBlankWithDefaultMessage;
import static hu.lorrevan.common.base.Preconditions2.checkNotNullWithDefaultMessage;
import static org.apache.commons.lang3.StringUtils.equalsIgnoreCase;
import static org.apache.commons.lang3.StringUtils.isBlank;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class to parse properties and throw helpful exceptions if the parsing of particular property fails.
 */
public class PropertiesLoader {

    /**
     * Lookup source for every instance loader; being final, it is never replaced after
     * construction.
     */
    @Nonnull
    final Properties properties;

    public PropertiesLoader(@Nonnull Properties properties) {
        // The argument passes through the not-null check, and the check's return value becomes the
        // field.
        this.properties = checkNotNullWithDefaultMessage(properties, "properties");
    }

    /**
     * Required int: a missing key, a blank value and an unparsable value each throw with a
     * distinct message. Integer.parseInt does no trimming, so " 8" fails even though it passes the
     * blank check, and "2147483648" fails on overflow.
     */
    public int loadInt(@Nonnull String key) {
        checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            throw new RuntimeException("Missing property: " + key);
        }
        if (isBlank(value)) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            throw new RuntimeException("Could not parse: " + value + " for property " + key, nfe);
        }
    }

    /**
     * Same as loadInt(String), except that an absent key returns defaultValue. A key that is
     * present with a blank or malformed value still throws instead of falling back: "port="
     * throws, while a missing "port" returns the default.
     */
    public int loadInt(@Nonnull String key, int defaultValue) {
        checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        if (isBlank(value)) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            throw new RuntimeException("Could not parse: " + value + " for property " + key, nfe);
        }
    }

    /**
     * Required long; the blank check and the parsing are shared with the other long loaders
     * through parseLongValue.
     */
    public long loadLong(@Nonnull String key) {
        checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            throw new RuntimeException("Missing property: " + key);
        }
        return parseLongValue(value, key);
    }

    public long loadLong(@Nonnull String key, long defaultValue) {
        checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        return parseLongValue(value, key);
    }

    /**
     * An absent key maps to Optional.empty(), but a present blank or malformed value throws, so an
     * empty result always means the key was not set.
     */
    public Optional<Long> loadOptionalLong(@Nonnull String key) {
        checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            return Optional.empty();
        }
        return Optional.of(parseLongValue(value, key));
    }

    /**
     * Shared by all three long loaders. Whitespace-only text is rejected before Long.parseLong, so
     * the message says blank rather than unparsable. A NumberFormatException is wrapped with the
     * value and key; for example "12L" throws.
     */
    private static long parseLongValue(String value, String key) {
        if (isBlank(value)) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            throw new RuntimeException("Could not parse: " + value + " for property " + key, nfe);
        }
    }

    /**
     * Accepts only "true" or "false" in any letter case. Anything else, such as "yes", "1" or "
     * true" with a space, throws instead of quietly meaning false.
     */
    public boolean loadBoolean(@Nonnull String key) {
        checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            throw new RuntimeException("Missing property: " + key);
        }
        if (isBlank(value)) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        }
        if (equalsIgnoreCase(value, "true")) {
            return true;
        }
        if (equalsIgnoreCase(value, "false")) {
            return false;
        }
        throw new RuntimeException("Could not parse: " + value + " for boolean property " + key);
    }

    public boolean loadBoolean(@Nonnull String key, boolean defaultValue) {
        // Delegates to the static variant with the wrapped Properties, so both overloads share one
        // set of rules.
        return loadBoolean(properties, key, defaultValue);
    }

    /**
     * Loads a boolean property with a customizable default value.
     *
     * @param properties    properties prop: properties
     * @param key           key prop: key of the boolean property to be loaded
     * @param defaultValue  defaultValue prop: default value if the property is missing or it has a null value
     * @return              the loaded boolean property or defaultValue
     * @throws              RuntimeException if key is blank
     * @throws              RuntimeException if the value of the property is blank but not null
     * @throws              RuntimeException if the value of the property is invalid (not null and not "true" (ignore case) and not "false" (ignore case))
     */
    public static boolean loadBoolean(@Nonnull Properties properties, @Nonnull String key, boolean defaultValue) {
        checkNotNullWithDefaultMessage(properties, "properties");
        checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) { // property is missing or it has a null value
            return defaultValue;
        }
        if (isBlank(value)) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        }
        if (equalsIgnoreCase(value, "true")) {
            return true;
        }
        if (equalsIgnoreCase(value, "false")) {
            return false;
        }
        throw new RuntimeException("Could not parse: " + value + " for boolean property " + key);
    }


    /**
     * Returns the raw value untrimmed; only null and whitespace-only values are rejected, so "  a
     * " comes back with its spaces.
     */
    @Nonnull
    public String loadString(@Nonnull String key) {
        checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            throw new RuntimeException("Missing property: " + key);
        }
        if (isBlank(value)) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        }
        return value;
    }

    /**
     * The default is returned as given only when the key is absent; a blank stored value still
     * throws.
     */
    @Nonnull
    public String loadString(@Nonnull String key, @Nonnull String defaultValue) {
        checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        if (isBlank(value)) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        }
        return value;
    }

    @Nonnull
    public ImmutableList<URI> parseUrlList(@Nonnull String key) {
        // Instance shortcut to the static parser, using the wrapped Properties.
        return parseUrlList(properties, key);
    }

    @Nonnull
    public static ImmutableList<URI> parseUrlList(@Nonnull Properties properties, @Nonnull String key) {
        checkNotNullWithDefaultMessage(properties, "properties");
        checkNotBlankWithDefaultMessage(key, "key");
        String urls = properties.getProperty(key);
        if (urls == null) {
            throw new RuntimeException("Missing property: " + key);
        }
        if (isBlank(urls)) {
            throw new RuntimeException("Blank url list is not allowed for property: " + key);
        }
        String[] split = urls.split(",", -1); // split keeps blank entries, so each one is checked below
        // The whole array is checked before any entry is parsed, so a blank entry is reported with
        // the full value instead of as a URI syntax error.
        if (StringUtils.isAnyBlank(split)) {
            throw new RuntimeException("Blank url is not allowed for property: " + key + ", value: " + urls);
        }
        return immutableListOf(split, (String url) -> parseUrl(url, key));
    }

    @Nonnull
    private static URI parseUrl(String url, String key) {
        try {
            return new URI(url);
        } catch (URISyntaxException e) {
            throw new RuntimeException("Could not parse URL: " + url + " for property " + key, e);
        }
    }

    @Nonnull
    public static ImmutableList<Integer> parseTargetIdList(@Nonnull Properties properties, @Nonnull String key) {
        checkNotNullWithDefaultMessage(properties, "properties");
        checkNotBlankWithDefaultMessage(key, "key");

        String targetIds = properties.getProperty(key);

        if (targetIds == null) {
            throw new RuntimeException("Missing property: " + key);
        }

        if (isBlank(targetIds)) {
            return ImmutableList.of();
        }

        // The stream is lazy, so Integer.parseInt actually runs inside collect, and its
        // NumberFormatException is still caught here. For example, "3,x" throws with a message
        // that includes the whole value.
        try {
            Stream<String> targetIdStream = Splitter.on(",").trimResults().omitEmptyStrings().splitToStream(targetIds);
            return targetIdStream
                .map(Integer::parseInt)
                .filter(targetId -> targetId > 0)
                .collect(toImmutableList());
        } catch (RuntimeException e) {
            throw new RuntimeException("Invalid targetId list for property: " + key + ", value:" + targetIds, e);
        }
    }
}
