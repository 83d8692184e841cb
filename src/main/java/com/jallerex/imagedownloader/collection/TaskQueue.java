package com.jallerex.imagedownloader.collection;

public class TaskQueue {
}
