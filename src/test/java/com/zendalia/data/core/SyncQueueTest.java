/*
 * Checks SyncQueue as plain JUnit. take blocks until a put and returns items first in, first out,
 * and an interrupted take returns null. removeMatching drops the items its filter matches and does
 * nothing for a null filter. drainFrom moves another queue's items to the end.
 */
package com.zendalia.data.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SyncQueueTest {

	@Test
	public void takeBlocksUntilPutAndKeepsOrder() throws Exception {
		final SyncQueue<String> queue = new SyncQueue<String>();
		Thread producer = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The delay makes the main thread reach take on an empty queue first, so take
					// has to block.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				queue.put("a");
				queue.put("b");
			}
		});
		producer.start();
		assertEquals("a", queue.take());
		assertEquals("b", queue.take());
		producer.join();
	}

	@Test
	public void interruptStopsWaitingTake() throws Exception {
		final SyncQueue<String> queue = new SyncQueue<String>();
		// The array starts as "none", so a null afterwards shows that take returned null after the
		// interrupt.
		final String[] taken = { "none" };
		Thread consumer = new Thread(new Runnable() {
			@Override
			public void run() {
				taken[0] = queue.take();
			}
		});
		consumer.start();
		Thread.sleep(100);
		consumer.interrupt();
		consumer.join(2000);
		assertFalse(consumer.isAlive());
		assertNull(taken[0]);
	}

	@Test
	public void removesMatchingDrainsAndClears() {
		SyncQueue<Integer> queue = new SyncQueue<Integer>();
		for (int i = 1; i <= 4; i++) {
			queue.put(i);
		}
		queue.removeMatching(null);
		assertEquals(4, queue.size());
		queue.removeMatching(new Filter<Integer>() {
			@Override
			public boolean matches(Integer item) {
				return item % 2 == 0;
			}
		});
		assertEquals(2, queue.size());

		SyncQueue<Integer> other = new SyncQueue<Integer>();
		other.put(5);
		other.put(6);
		queue.drainFrom(other);
		assertEquals(0, other.size());
		assertEquals(Integer.valueOf(1), queue.take());
		assertEquals(Integer.valueOf(3), queue.take());
		// 5 comes after 1 and 3, so drainFrom appended the other queue's items at the tail.
		assertEquals(Integer.valueOf(5), queue.take());

		queue.clear();
		assertEquals(0, queue.size());
	}
}
