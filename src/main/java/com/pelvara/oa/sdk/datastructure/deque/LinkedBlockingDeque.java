package com.pelvara.oa.sdk.datastructure.deque;

public class LinkedBlockingDeque<T> {
}
