/*
 * Gives enums a numeric id through getId, exposed as an IntSupplier, plus static helpers that find
 * a constant by that id or by any key a function derives from it. Every lookup scans
 * clazz.getEnumConstants() in declaration order and returns the first match, so if two constants
 * share an id or key the earlier one wins. A null id or key never matches: the OrNull forms return
 * null, the OrDefault forms return the default, and the OrException forms throw. The helpers bound
 * E by IntSupplier rather than this interface, so any enum implementing IntSupplier works with
 * them.
 */
package hu.lorrevan.common.entity;

import static hu.lorrevan.common.base.Preconditions2.checkNotNullWithDefaultMessage;

import hu.lorrevan.common.base.Collections3;
import hu.lorrevan.common.base.TriFunction;

import java.util.EnumSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntSupplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface for parcelable/deserializable enums to provide uniform implementation.
 */
public interface SerializedEnum extends IntSupplier {

    int getId();

    /**
     * Exposes the id as getAsInt, which is the value the id-based lookups below compare against.
     */
    @Override
    default int getAsInt() {
        return getId();
    }

    /**
     * Linear scan. The Integer id is unboxed for the == comparison only after the null check, so a
     * null id never reaches the comparison.
     */
    @Nullable
    static <E extends Enum<E> & IntSupplier> E valueOfOrNull(@Nonnull Class<E> clazz, @Nullable Integer id) {
        checkNotNullWithDefaultMessage(clazz, "clazz");
        if (id == null) {
            return null;
        }
        for (E value : clazz.getEnumConstants()) {
            if (value.getAsInt() == id) {
                return value;
            }
        }
        return null;
    }

    /**
     * Matches with Objects.equals on keyFunction's result. A null key returns early, so a constant
     * whose derived key is null can never be found this way.
     */
    @Nullable
    static <E extends Enum<E>, K> E valueOfOrNull(@Nonnull Class<E> clazz, @Nullable K key, @Nonnull Function<E, K> keyFunction) {
        checkNotNullWithDefaultMessage(clazz, "clazz");
        checkNotNullWithDefaultMessage(keyFunction, "keyFunction");
        if (key == null) {
            return null;
        }
        for (E value : clazz.getEnumConstants()) {
            if (Objects.equals(keyFunction.apply(value), key)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Same scan as the key-based valueOfOrNull, but both a null key and no match return
     * defaultValue, which is itself checked for null.
     */
    @Nonnull
    static <E extends Enum<E>, K> E valueOfOrDefault(@Nonnull Class<E> clazz, @Nullable K key,
            @Nonnull Function<E, K> keyFunction, @Nonnull E defaultValue) {
        checkNotNullWithDefaultMessage(clazz, "clazz");
        checkNotNullWithDefaultMessage(keyFunction, "keyFunction");
        checkNotNullWithDefaultMessage(defaultValue, "defaultValue");
        if (key == null) {
            return defaultValue;
        }
        for (E value : clazz.getEnumConstants()) {
            if (Objects.equals(keyFunction.apply(value), key)) {
                return value;
            }
        }
        return defaultValue;
    }

    /**
     * Id-based counterpart of the method above: a null or unknown id returns defaultValue.
     */
    @Nonnull
    static <E extends Enum<E> & IntSupplier> E valueOfOrDefault(@Nonnull Class<E> clazz, @Nullable Integer id,
            @Nonnull E defaultValue) {
        checkNotNullWithDefaultMessage(clazz, "clazz");
        checkNotNullWithDefaultMessage(defaultValue, "defaultValue");
        if (id == null) {
            return defaultValue;
        }
        for (E value : clazz.getEnumConstants()) {
            if (value.getAsInt() == id) {
                return value;
            }
        }
        return defaultValue;
    }

    /**
     * Will get element from enum matching by name.
     * Will attempt case insensitive matching whether the element's name contains 'name'.
     *
     * @param clazz enum class
     * @param name enum name or string to match
     * @return matching element in enum or null if no value matches
     */
    @Nullable
    static <E extends Enum<E>> E getByName(@Nonnull Class<E> clazz, @Nullable String name) {
        return getByName(clazz, Enum::name, name);
    }

    /**
     * Will get element from enum matching by name.
     * Will attempt case insensitive matching whether the element's name contains 'name'.
     *
     * @param clazz enum class
     * @param nameFunction function to get enum name from element
     * @param name enum name or string to match
     * @return matching element in enum or null if no value matches
     */
    @Nullable
    static <E extends Enum<E>> E getByName(@Nonnull Class<E> clazz, @Nonnull Function<E, String> nameFunction,
            @Nullable String name) {
        checkNotNullWithDefaultMessage(clazz, "clazz");
        if (name == null) {
            return null;
        }
        // This is a substring test, not equality. With constants RED then DARK_RED, "Red" returns
        // RED; if DARK_RED were declared first, it would win, because the first constant whose
        // lower-cased name contains the input is returned.
        String lowerCaseName = name.toLowerCase();
        for (E value : clazz.getEnumConstants()) {
            String valueName = nameFunction.apply(value).toLowerCase();
            if (valueName.contains(lowerCaseName)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Throws IllegalArgumentException both for a null id and for an id with no constant, and the
     * message shows the id, e.g. "No Color exists with id 9".
     */
    @Nonnull
    static <E extends Enum<E> & IntSupplier> E valueOfOrException(@Nonnull Class<E> clazz, @Nullable Integer id) {
        E value = valueOfOrNull(clazz, id);
        if (value == null) {
            throw new IllegalArgumentException("No " + clazz.getSimpleName() + " exists with id " + id);
        }
        return value;
    }

    @Nonnull
    static <E extends Enum<E>, K> E valueOfOrException(@Nonnull Class<E> clazz, @Nullable K key,
            @Nonnull Function<E, K> keyFunction) {
        return valueOfOrException(clazz, key, keyFunction, "key");
    }

    /**
     * Builds the default exception from the enum's simple name, keyName and key; the overload
     * without keyName passes "key".
     */
    @Nonnull
    static <E extends Enum<E>, K> E valueOfOrException(@Nonnull Class<E> clazz, @Nullable K key,
            @Nonnull Function<E, K> keyFunction, @Nonnull String keyName) {
        return valueOfOrException(clazz, key, keyFunction, keyName,
                (clazz2, keyName2, key2) -> new IllegalArgumentException(
                        "No " + clazz2.getSimpleName() + " exists with " + keyName2 + " " + key2));
    }

    /**
     * The supplier is called only on failure and its result is thrown, so callers choose the
     * exception type and message.
     */
    @Nonnull
    static <E extends Enum<E>, K> E valueOfOrException(@Nonnull Class<E> clazz, @Nullable K key,
            @Nonnull Function<E, K> keyFunction, @Nonnull String keyName,
            @Nonnull TriFunction<Class<E>, String, K, RuntimeException> exceptionSupplier) {
        checkNotNullWithDefaultMessage(clazz, "clazz");
        E value = valueOfOrNull(clazz, key, keyFunction);
        if (value == null) {
            throw exceptionSupplier.apply(clazz, keyName, key);
        }
        return value;
    }

    /**
     * Runs consumer only when id maps to a constant; a null or unknown id does nothing.
     */
    static <E extends Enum<E> & IntSupplier> void withNonNullValue(@Nonnull Class<E> clazz, @Nullable Integer id,
            @Nonnull Consumer<E> consumer) {
        E value = valueOfOrNull(clazz, id);
        if (value != null) {
            consumer.accept(value);
        }
    }

    /**
     * Keys come from applying keyFunction to every constant of clazz.
     */
    static <E extends Enum<E>, K> Map<K, E> createMap(@Nonnull Class<E> clazz, @Nonnull Function<E, K> keyFunction) {
        checkNotNullWithDefaultMessage(clazz, "clazz");
        return Collections3.mapOfValues(clazz.getEnumConstants(), keyFunction);
    }

    static <E extends IntSupplier> Set<Integer> valuesToIds(@Nonnull Set<E> values) {
        checkNotNullWithDefaultMessage(values, "values");
        return Collections3.setOf(values, IntSupplier::getAsInt);
    }

    static <E extends Enum<E> & IntSupplier> Set<E> idsToValues(@Nonnull Class<E> clazz, @Nonnull Set<Integer> ids) {
        checkNotNullWithDefaultMessage(clazz, "clazz");
        checkNotNullWithDefaultMessage(ids, "ids");
        // Unknown ids and null elements are skipped silently, so the result can be smaller than
        // ids: {1, 99} with no constant for 99 yields only the constant for 1. The returned
        // EnumSet is mutable.
        var values = EnumSet.noneOf(clazz);
        ids.forEach(id -> {
            withNonNullValue(clazz, id, values::add);
        });
        return values;
    }
}
