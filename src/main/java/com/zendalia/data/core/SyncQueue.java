/*
 * A FIFO queue guarded by its own monitor: put appends and wakes one waiter, and take blocks until
 * an item is available. removeMatching drops every item a Filter accepts. drainFrom moves every
 * item of another queue into this one while holding both queues' locks.
 */
package com.zendalia.data.core;

import java.util.ArrayList;

public class SyncQueue<T> {

	private final ArrayList<T> items = new ArrayList<T>();

	/**
	 * If interrupted while waiting, take restores the interrupt flag and returns null when the
	 * queue is still empty.
	 */
	public synchronized T take() {
		while (items.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}

		if (items.isEmpty()) {
			return null;
		}

		T item = items.get(0);
		items.remove(0);
		return item;

	}

	public synchronized void removeMatching(Filter<T> filter) {
		if (filter == null) {
			return;
		}
		ArrayList<T> toBeRemoved = new ArrayList<T>();

		for (T item : items) {
			if (filter.matches(item)) {
				toBeRemoved.add(item);
			}
		}

		if (toBeRemoved.size() > 0) {
			for (T t : toBeRemoved) {
				items.remove(t);
			}
		}
	}

	/**
	 * 抽取所有其他队列的数据到本队列
	 * 
	 * @param other
	 */
	public synchronized void drainFrom(SyncQueue<T> other) {
		synchronized (other) {
			for (int i = other.size() - 1; i >= 0; i--) {
				items.add(other.take());
			}
		}
		notify();
	}

	public synchronized void put(T item) {
		items.add(item);
		notify();
	}

	public int size() {
		return items.size();
	}

	public synchronized void clear() {
		items.clear();
		notify();
	}
}
