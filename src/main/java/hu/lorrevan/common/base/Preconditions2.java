/*
 * Argument and state checks that throw on bad input and otherwise return the checked value, so a
 * call can sit inline in an assignment. The WithDefaultMessage variants build their message from
 * the given name, while the checkNotBlank pair delegates to Guava's checkArgument. Blankness is
 * decided by StringUtils, which treats null, empty and whitespace-only strings alike.
 */
package hu.lorrevan.common.base;

import com.google.common.base.Preconditions;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Additional utility functions for Preconditions.
 */
public class Preconditions2 {
    private Preconditions2() {
    }

    public static String checkNotBlank(String inputString,
                                       Object errorMessage) {
        // Guava's checkArgument throws IllegalArgumentException, turning errorMessage into text
        // with String.valueOf.
        Preconditions.checkArgument(StringUtils.isNotBlank(inputString), errorMessage);
        return inputString;
    }

    public static String checkNotBlank(String inputString,
                                       @Nullable String errorMessageTemplate,
                                       @Nullable Object... errorMessageArgs) {
        Preconditions.checkArgument(StringUtils.isNotBlank(inputString),
                errorMessageTemplate, errorMessageArgs);
        return inputString;
    }

    public static int checkPort(int port) {
        // Accepts 1 through 65535; 0 and 65536 both fail with the port in the message.
        Preconditions.checkArgument(0 < port && port < 65536, "invalid port number: %s", port);
        return port;
    }

    @Nonnull
    public static <T> T checkNotNullWithDefaultMessage(
            T reference,
            String referenceName) {
        if (reference == null) {
            throw new NullPointerException(referenceName + " cannot be null");
        }
        return reference;
    }

    @Nonnull
    public static <T> Collection<T> checkNotEmptyWithDefaultMessage(
            Collection<T> reference,
            String referenceName) {
        // Null is tested first, so null yields NullPointerException and an empty collection yields
        // IllegalArgumentException.
        if (reference == null) {
            throw new NullPointerException(referenceName + " cannot be null");
        }
        if (reference.isEmpty()) {
            throw new IllegalArgumentException(referenceName + " cannot be empty");
        }
        return reference;
    }

    @Nonnull
    public static String checkNotBlankWithDefaultMessage(
            String inputString,
            @Nullable String inputStringName) {
        // A null inputStringName still works and yields the message "null cannot be blank".
        if (StringUtils.isBlank(inputString)) {
            throw new IllegalArgumentException(inputStringName + " cannot be blank");
        }
        return inputString;
    }

    @Nonnull
    public static <T> T checkNotNullReturned(
            T reference,
            @Nonnull String returnName) {
        // Throws IllegalStateException rather than NullPointerException, with a message naming the
        // returned value.
        if (reference == null) {
            throw new IllegalStateException("Returned invalid null value for " + returnName);
        }
        return reference;
    }

    @Nonnull
    public static <T> T checkTypeWithDefaultMessage(
            @Nullable Object object,
            @Nonnull Class<T> clazz) {
        // isInstance is false for null, so null fails with "null is not instance of ..." instead
        // of passing through the cast.
        if (!clazz.isInstance(object)) {
            throw new ClassCastException(object + " is not instance of " + clazz.getName());
        }
        return clazz.cast(object);
    }

    public static double checkNotNegativeWithDefaultMessage(
            double value,
            @Nonnull String argumentName) {
        // The name is validated before the value, so a blank name fails even when the value is
        // valid.
        checkNotBlankWithDefaultMessage(argumentName, "argumentName");

        // -0.0 passes, since it does not compare below zero.
        if (value < 0) {
            throw new IllegalArgumentException(argumentName + " cannot be negative");
        }
        return value;
    }

    public static int checkNotNegativeWithDefaultMessage(
            int value,
            @Nonnull String argumentName) {
        checkNotBlankWithDefaultMessage(argumentName, "argumentName");

        if (value < 0) {
            throw new IllegalArgumentException(argumentName + " cannot be negative");
        }
        return value;
    }

    @Nonnull
    public static <T> T checkSetWithDefaultMessage(@Nullable T reference,
                                                   @Nonnull String referenceName) {
        // Same null test as checkNotNullWithDefaultMessage, but it throws IllegalStateException
        // with a "must be set" message.
        if (reference == null) {
            throw new IllegalStateException(referenceName + " must be set");
        }
        return reference;
    }

    public static <T> void checkNotNullWithDefaultMessageNonReturned(T reference,
                                                                     @Nonnull String referenceName) {
        // Like checkNotNullWithDefaultMessage, but it also rejects a blank name and returns
        // nothing.
        checkNotBlankWithDefaultMessage(referenceName, "referenceName");
        if (reference == null) {
            throw new NullPointerException(referenceName + " cannot be null");
        }
    }
}
