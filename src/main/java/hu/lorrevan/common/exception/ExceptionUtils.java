/*
 * Searches a throwable and its chain of causes, the throwable itself first, for a given type,
 * optionally with a given message.
 */
package hu.lorrevan.common.exception;

import com.google.common.base.Throwables;

import java.util.Objects;

import javax.annotation.Nullable;

public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    public static boolean containsCause(@Nullable Throwable throwable, Class<? extends Throwable> causeClass) {
        return containsCauseWithMessage(throwable, causeClass, null, false);
    }

    /**
     * The message must equal the cause's message exactly.
     */
    public static boolean containsCauseWithMessage(@Nullable Throwable throwable, Class<? extends Throwable> causeClass,
                                                   @Nullable String message) {
        return containsCauseWithMessage(throwable, causeClass, message, true);
    }

    private static boolean containsCauseWithMessage(@Nullable Throwable throwable, Class<? extends Throwable> causeClass,
                                                    @Nullable String message, boolean checkMessage) {
        if (throwable == null) {
            return false;
        }
        for (Throwable cause : Throwables.getCausalChain(throwable)) {
            if (causeClass.isInstance(cause) && (!checkMessage || Objects.equals(message, cause.getMessage()))) {
                return true;
            }
        }
        return false;
    }
}
