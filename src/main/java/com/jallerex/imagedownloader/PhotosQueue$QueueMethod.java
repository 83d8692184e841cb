package com.jallerex.imagedownloader;

/**
 * A stack is a Last-In-First-Out (LIFO) data structure <br>
 * where the most recently added task is the next one to be serviced.
 * <p>
 * A queue is a First-In-First-Out (FIFO) data structure.
 * 
 */
public enum PhotosQueue$QueueMethod {
	/**
	 * PhotosQueue accepts only these two values.
	 */
	STACK, QUEUE
}
