package hu.lorrevan.common.base;

/**
 * Represents an operation on three input arguments that returns no result.
 * <p>
 * This is the three-arity specialization of Consumer.
 *
 * @see java.util.function.Consumer
 * @see TriFunction
 * @see java.util.function.BiConsumer
 */
@FunctionalInterface
public interface TriConsumer<T, U, V> {

    /**
     * @param arg1 Argument number #1.
     * @param arg2 argument number #2.
     * @param arg3 argument number #3.
     */
    void accept(T arg1, U arg2, V arg3);
}
