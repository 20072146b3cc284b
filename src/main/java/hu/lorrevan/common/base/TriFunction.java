package hu.lorrevan.common.base;

/**
 * Represents a function that accepts three arguments and produces a result.
 * This is the three-arity specialization of Function.
 *
 * @see java.util.function.Function
 * @see TriConsumer
 * @see java.util.function.BiFunction
 */
@FunctionalInterface
public interface TriFunction<T, U, V, R> {

    /**
     * Applies this function to the given arguments.
     *
     * @param arg1 Argument number #1.
     * @param arg2 argument number #2.
     * @param arg3 argument number #3.
     * @return the function result
     */
    R apply(T arg1, U arg2, V arg3);
}
