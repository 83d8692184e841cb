/*
 * Wraps a TaskCollection of PhotoTask whose removal order is fixed at construction: STACK builds a
 * TaskStack and QUEUE a TaskQueue. Any other argument, which for this two-constant enum can only
 * be null, fails both comparisons and throws IllegalArgumentException.
 */
package com.jallerex.imagedownloader;

import com.jallerex.imagedownloader.collection.TaskCollection;
import com.jallerex.imagedownloader.collection.TaskQueue;
import com.jallerex.imagedownloader.collection.TaskStack;

public final class PhotosQueue {

	final TaskCollection<PhotoTask> tasks;

	public PhotosQueue(PhotosQueue$QueueMethod dequeueMethod) {
		if (dequeueMethod == PhotosQueue$QueueMethod.STACK) {
			tasks = new TaskStack<>();
		} else if (dequeueMethod == PhotosQueue$QueueMethod.QUEUE) {
			tasks = new TaskQueue<>();
		} else {
			throw new IllegalArgumentException("Input a valid dequeue method, See " + PhotosQueue$QueueMethod.class.getName());
		}
	}
}
