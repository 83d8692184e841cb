package com.pelvara.lib.sdk.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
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

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * True when index is a position of the list.
     */
    public static boolean isValidIndex(List<?> list, int index) {
        return list != null && index >= 0 && index < list.size();
    }

    /**
     * Inserts at the index, or appends when the index is past the end; a null list is ignored.
     */
    public static <T> void insert(List<T> list, int index, T item) {
        if (list != null) {
            list.add(Math.max(0, Math.min(index, list.size())), item);
        }
    }

    public static <T> T removeAt(List<T> list, int index) {
        return isValidIndex(list, index) ? list.remove(index) : null;
    }

    /**
     * Moves the item at from to position to, shifting the items between.
     */
    public static <T> void move(List<T> list, int from, int to) {
        if (isValidIndex(list, from) && isValidIndex(list, to)) {
            list.add(to, list.remove(from));
        }
    }

    /**
     * The same list without its null items; null gives an empty list.
     */
    public static <T> List<T> removeNulls(List<T> list) {
        if (list == null) {
            return new ArrayList<>();
        }
        for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
            if (it.next() == null) {
                it.remove();
            }
        }
        return list;
    }

    /**
     * The items of a that the comparator finds equal (0) to some item of b.
     */
    public static <A, B> List<A> intersect(Collection<A> a, Collection<B> b, Comparator<Object> comparator) {
        List<A> result = new ArrayList<>();
        if (a == null || b == null) {
            return result;
        }
        for (A item : a) {
            for (B other : b) {
                if (comparator.compare(item, other) == 0) {
                    result.add(item);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Every key whose value equals the value.
     */
    public static <K, V> List<K> getKeysForValue(Map<K, V> map, V value) {
        List<K> keys = new ArrayList<>();
        if (map != null) {
            for (Map.Entry<K, V> entry : map.entrySet()) {
                if (value == null ? entry.getValue() == null : value.equals(entry.getValue())) {
                    keys.add(entry.getKey());
                }
            }
        }
        return keys;
    }

    /**
     * Null items become 0.
     */
    public static long[] toPrimitive(Long[] values) {
        long[] result = new long[values == null ? 0 : values.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = values[i] == null ? 0 : values[i];
        }
        return result;
    }

    public static long[] toLongArray(Collection<Long> values) {
        return toPrimitive(values == null ? null : values.toArray(new Long[0]));
    }

    public static Long[] toObject(long[] values) {
        Long[] result = new Long[values == null ? 0 : values.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = values[i];
        }
        return result;
    }

    /**
     * A new list with the same items; null gives null.
     */
    public static <T> List<T> copyList(List<T> list) {
        return list == null ? null : new ArrayList<>(list);
    }

    public static ArrayList<Long> toList(long[] values) {
        ArrayList<Long> list = new ArrayList<>();
        if (values != null) {
            for (long value : values) {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * A new ArrayList with the items; null gives an empty list.
     */
    public static <T> ArrayList<T> toList(Collection<T> items) {
        return items == null ? new ArrayList<T>() : new ArrayList<>(items);
    }

    public static <T> ArrayList<T> toList(T[] values) {
        ArrayList<T> list = new ArrayList<>();
        if (values != null) {
            java.util.Collections.addAll(list, values);
        }
        return list;
    }
}
