/*
 * Makes offer and remove act as a stack: offer pushes at the head and remove takes from the head,
 * so the newest element leaves first.
 */
package com.pelvara.oa.sdk.datastructure.deque;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 后进-先出的阻塞型双向队列的实现
 */
public class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {

	private static final long serialVersionUID = -4114786347960826192L;

	@Override
	public boolean offer(T e) {
		return super.offerFirst(e);
	}

	@Override
	public T remove() {
		return super.removeFirst();
	}
}
