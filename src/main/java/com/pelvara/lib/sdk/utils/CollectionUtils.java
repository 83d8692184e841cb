package com.pelvara.lib.sdk.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null-safe collection helpers: a null collection counts as empty.
 */
public class CollectionUtils {

    public interface Converter<F, T> {
        T convert(F o);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean contains(Collection<?> collection, Object item) {
        return collection != null && collection.contains(item);
    }

    /**
     * Adds the items to the target; a null target or null items change nothing.
     */
    public static <T> void addAll(Collection<T> target, Collection<? extends T> items) {
        if (target != null && items != null) {
            target.addAll(items);
        }
    }

    /**
     * Equal when both are empty (null counts as empty) or they hold equal items in the same
     * order.
     */
    public static boolean isEqual(Collection<?> a, Collection<?> b) {
        if (isEmpty(a) || isEmpty(b)) {
            return isEmpty(a) && isEmpty(b);
        }
        return new ArrayList<>(a).equals(new ArrayList<>(b));
    }

    /**
     * A new list with each item converted; null gives an empty list.
     */
    public static <F, T> List<T> map(Collection<F> items, Converter<F, T> converter) {
        List<T> result = new ArrayList<>();
        if (items != null) {
            for (F item : items) {
                result.add(converter.convert(item));
            }
        }
        return result;
    }
}
