package com.jallerex.imagedownloader.collection;

public class TaskCollection<T> {
}
