package com.jallerex.imagedownloader.collection;

/**
 * Pending tasks; the collection decides which one is served next.
 */
public interface TaskCollection<T> {

    void add(T task);

    /**
     * Takes the next task to serve, or null when there is none.
     */
    T next();

    boolean isEmpty();

    void clear();
}
