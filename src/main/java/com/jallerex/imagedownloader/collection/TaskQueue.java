/*
 * Appends at the tail and takes from the head, so tasks come out in the order they were added.
 */
package com.jallerex.imagedownloader.collection;

import java.util.LinkedList;

/**
 * First in, first out: the oldest task is served next.
 */
public class TaskQueue<T> implements TaskCollection<T> {

    private final LinkedList<T> tasks = new LinkedList<T>();

    @Override
    public void add(T task) {
        tasks.addLast(task);
    }

    @Override
    public T next() {
        // pollFirst returns null on an empty list, as next promises.
        return tasks.pollFirst();
    }

    @Override
    public boolean isEmpty() {
        return tasks.isEmpty();
    }

    @Override
    public void clear() {
        tasks.clear();
    }
}
