/*
 * Maps every element of an array or collection through a function into a new list, set or map,
 * keeping the source order.
 */
package hu.lorrevan.common.base;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * Additional utility functions for collections.
 */
public final class Collections3 {
    private Collections3() {
    }

    @Nonnull
    public static <T, R> ImmutableList<R> immutableListOf(@Nonnull T[] array, @Nonnull Function<? super T, ? extends R> function) {
        Preconditions2.checkNotNullWithDefaultMessage(array, "array");
        Preconditions2.checkNotNullWithDefaultMessage(function, "function");
        return Arrays.stream(array).map(function).collect(ImmutableList.toImmutableList());
    }

    @Nonnull
    public static <T, R> List<R> listOf(@Nonnull T[] array, @Nonnull Function<? super T, ? extends R> function) {
        return immutableListOf(array, function);
    }

    @Nonnull
    public static <T, R> Set<R> setOf(@Nonnull Collection<T> collection, @Nonnull Function<? super T, ? extends R> function) {
        Preconditions2.checkNotNullWithDefaultMessage(collection, "collection");
        Preconditions2.checkNotNullWithDefaultMessage(function, "function");
        return collection.stream().map(function).collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Keys each element by keyFunction; two elements with the same key throw
     * IllegalArgumentException.
     */
    @Nonnull
    public static <K, V> Map<K, V> mapOfValues(@Nonnull V[] values, @Nonnull Function<? super V, K> keyFunction) {
        Preconditions2.checkNotNullWithDefaultMessage(values, "values");
        Preconditions2.checkNotNullWithDefaultMessage(keyFunction, "keyFunction");
        return Maps.uniqueIndex(Arrays.asList(values), keyFunction::apply);
    }
}
