/*
 * Tests one queue element; SyncQueue.removeMatching drops the items for which matches returns
 * true.
 */
package com.zendalia.data.core;

/**
 * 队列元素过滤器
 */
public interface Filter<T> {
	boolean matches(T item);
}
