/*
 * Pushes at the head and takes from the head, so the task added last comes out first.
 */
package com.jallerex.imagedownloader.collection;

import java.util.LinkedList;

/**
 * Last in, first out: the newest task is served next.
 */
public class TaskStack<T> implements TaskCollection<T> {

    private final LinkedList<T> tasks = new LinkedList<T>();

    @Override
    public void add(T task) {
        // Adding at the head puts this task before all older ones; after add A then add B, next
        // gives B, then A.
        tasks.addFirst(task);
    }

    @Override
    public T next() {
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
