/*
 * Static helpers that combine, compare and default optionals and nullable boxed values. Each
 * binary min or max over OptionalLong treats an empty side as absent rather than as a value and
 * returns the other side, so the result is empty only when both inputs are. The nullable helpers
 * split between the merge variants, which keep whichever side is present, and nullableOp, which
 * needs both. Non-null arguments are checked up front with Preconditions2, which throws a
 * NullPointerException naming the parameter.
 */
package hu.lorrevan.common.base;

import com.google.common.collect.Comparators;

import java.time.Duration;
import java.util.Arrays;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.function.BinaryOperator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Additional utility functions for java.util.Optional.
 */
public final class OptionalUtils {
    private OptionalUtils() {
    }

    /**
     * On equal values the second argument is returned. For example, min(of(4), empty) gives of(4),
     * and min(of(4), of(4)) gives value2.
     */
    public static OptionalLong min(@Nonnull OptionalLong value1, @Nonnull OptionalLong value2) {
        Preconditions2.checkNotNullWithDefaultMessage(value1, "value1");
        Preconditions2.checkNotNullWithDefaultMessage(value2, "value2");

        if (!value1.isPresent()) {
            return value2;
        }
        if (!value2.isPresent()) {
            return value1;
        }
        if (value1.getAsLong() < value2.getAsLong()) {
            return value1;
        }
        return value2;
    }

    public static OptionalLong min(
            @Nonnull OptionalLong value1,
            @Nonnull OptionalLong value2,
            @Nonnull OptionalLong value3) {
        Preconditions2.checkNotNullWithDefaultMessage(value1, "value1");
        Preconditions2.checkNotNullWithDefaultMessage(value2, "value2");
        Preconditions2.checkNotNullWithDefaultMessage(value3, "value3");
        // Folds right to left. For example, min(of(7), empty, of(2)) first reduces empty and of(2)
        // to of(2), then compares that with of(7) to give of(2); the result is empty only when all
        // three are.
        return min(value1, min(value2, value3));
    }

    /**
     * Empty stays empty, and a present value is shifted, so of(5) with add -8 gives of(-3). The
     * sum uses plain long arithmetic, so it wraps past Long.MAX_VALUE.
     */
    public static OptionalLong add(@Nonnull OptionalLong base, long add) {
        Preconditions2.checkNotNullWithDefaultMessage(base, "base");
        if (!base.isPresent()) {
            return OptionalLong.empty();
        }
        return OptionalLong.of(base.getAsLong() + add);
    }

    /**
     * Mirrors the two-argument min, including returning value2 on a tie.
     */
    public static OptionalLong max(@Nonnull OptionalLong value1, @Nonnull OptionalLong value2) {
        Preconditions2.checkNotNullWithDefaultMessage(value1, "value1");
        Preconditions2.checkNotNullWithDefaultMessage(value2, "value2");

        if (!value1.isPresent()) {
            return value2;
        }
        if (!value2.isPresent()) {
            return value1;
        }
        if (value1.getAsLong() > value2.getAsLong()) {
            return value1;
        }
        return value2;
    }

    /**
     * Unlike the OptionalLong overloads, the plain long always takes part, so the result is never
     * empty: empty with 9 gives 9.
     */
    public static long min(@Nonnull OptionalLong value1, long value2) {
        Preconditions2.checkNotNullWithDefaultMessage(value1, "value1");

        if (!value1.isPresent()) {
            return value2;
        }
        return Math.min(value1.getAsLong(), value2);
    }

    public static long max(@Nonnull OptionalLong value1, long value2) {
        Preconditions2.checkNotNullWithDefaultMessage(value1, "value1");

        if (!value1.isPresent()) {
            return value2;
        }
        return Math.max(value1.getAsLong(), value2);
    }

    public static OptionalLong ofNullable(@Nullable Long l) {
        if (l == null) {
            return OptionalLong.empty();
        }
        return OptionalLong.of(l);
    }

    public static OptionalInt ofNullable(@Nullable Integer i) {
        if (i == null) {
            return OptionalInt.empty();
        }
        return OptionalInt.of(i);
    }

    /**
     * Keeps whichever side is non-null and calls mergeFunction only when both are; both null gives
     * null.
     */
    @Nullable
    public static <T> T nullableMerge(@Nullable T one,
                                      @Nullable T two,
                                      @Nonnull BinaryOperator<T> mergeFunction) {
        Preconditions2.checkNotNullWithDefaultMessage(mergeFunction, "mergeFunction");
        if (one == null) {
            return two;
        }
        if (two == null) {
            return one;
        }
        return mergeFunction.apply(one, two);
    }

    /**
     * Strict counterpart of nullableMerge: any null operand makes the result null and the function
     * is skipped.
     */
    @Nullable
    public static <T> T nullableOp(@Nullable T one,
                                   @Nullable T two,
                                   @Nonnull BinaryOperator<T> function) {
        Preconditions2.checkNotNullWithDefaultMessage(function, "function");
        if (one == null) {
            return null;
        }
        if (two == null) {
            return null;
        }
        return function.apply(one, two);
    }

    @Nonnull
    public static <T> Optional<T> merge(@Nonnull Optional<T> one,
                                        @Nonnull Optional<T> two,
                                        @Nonnull BinaryOperator<T> mergeFunction) {
        Preconditions2.checkNotNullWithDefaultMessage(one, "one");
        Preconditions2.checkNotNullWithDefaultMessage(two, "two");
        Preconditions2.checkNotNullWithDefaultMessage(mergeFunction, "mergeFunction");
        if (!one.isPresent()) {
            return two;
        }
        if (!two.isPresent()) {
            return one;
        }
        // Optional.of throws NullPointerException if mergeFunction returns null.
        return Optional.of(mergeFunction.apply(one.get(), two.get()));
    }

    /**
     * defaultValue is checked only when object is null, so a null default goes unnoticed while
     * object is non-null.
     */
    @Nonnull
    public static <T> T toNonnull(@Nullable T object, @Nonnull T defaultValue) {
        return (object != null) ? object :
                Preconditions2.checkNotNullWithDefaultMessage(defaultValue, "defaultValue");
    }

    /**
     * Unboxes object only after the null test, which avoids the NullPointerException a direct
     * unbox would raise.
     */
    public static double toNonnull(@Nullable Double object, double defaultValue) {
        return (object != null) ? object : defaultValue;
    }

    public static float toNonnull(@Nullable Float object, float defaultValue) {
        return (object != null) ? object : defaultValue;
    }

    public static int toNonnull(@Nullable Integer object, int defaultValue) {
        return (object != null) ? object : defaultValue;
    }

    public static long toNonnull(@Nullable Long object, long defaultValue) {
        return (object != null) ? object : defaultValue;
    }

    /**
     * With no arguments anyPresent is false and allPresent is true, so anyEmpty() is false and
     * allEmpty() is true.
     */
    public static boolean anyPresent(@Nonnull Optional<?>... optionals) {
        Preconditions2.checkNotNullWithDefaultMessage(optionals, "optionals");
        return Arrays.stream(optionals).anyMatch(Optional::isPresent);
    }

    public static boolean allPresent(@Nonnull Optional<?>... optionals) {
        Preconditions2.checkNotNullWithDefaultMessage(optionals, "optionals");
        return Arrays.stream(optionals).allMatch(Optional::isPresent);
    }

    public static boolean anyEmpty(@Nonnull Optional<?>... optionals) {
        Preconditions2.checkNotNullWithDefaultMessage(optionals, "optionals");
        return !allPresent(optionals);
    }

    public static boolean allEmpty(@Nonnull Optional<?>... optionals) {
        Preconditions2.checkNotNullWithDefaultMessage(optionals, "optionals");
        return !anyPresent(optionals);
    }

    public static String toString(@Nonnull OptionalLong optional, @Nonnull String defaultValue) {
        Preconditions2.checkNotNullWithDefaultMessage(optional, "optional");
        Preconditions2.checkNotNullWithDefaultMessage(defaultValue, "defaultValue");
        if (!optional.isPresent()) {
            return defaultValue;
        }
        return Long.toString(optional.getAsLong());
    }

    @Nonnull
    public static Duration max(@Nonnull Duration durationOne,
                               @Nonnull Optional<Duration> optionalDurationTwo) {
        Preconditions2.checkNotNullWithDefaultMessage(durationOne, "durationOne");
        Preconditions2.checkNotNullWithDefaultMessage(optionalDurationTwo, "optionalDurationTwo");

        // An empty second value leaves durationOne as the result.
        if (!optionalDurationTwo.isPresent()) {
            return durationOne;
        }
        final Duration durationTwo = optionalDurationTwo.get();
        return Comparators.max(durationOne, durationTwo);
    }
}
