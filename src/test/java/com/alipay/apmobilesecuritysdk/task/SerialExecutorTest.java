/*
 * Checks SerialExecutor under Robolectric. Tasks submitted back to back must run in submission
 * order on a thread other than the caller's, and a task that throws must not stop the next one.
 * Each task records its name and thread id and counts down a latch, which the test waits on with a
 * timeout.
 */
package com.alipay.apmobilesecuritysdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerialExecutorTest {

	/**
	 * Records "name@threadId" so the test can split on '@' and check both the run order and which
	 * thread ran the task.
	 */
	private static Runnable record(final List<String> ran, final String name, final CountDownLatch done) {
		return new Runnable() {
			@Override
			public void run() {
				ran.add(name + "@" + Thread.currentThread().getId());
				done.countDown();
			}
		};
	}

	@Test
	public void runsTasksInOrderOffCallerThread() throws Exception {
		SerialExecutor executor = new SerialExecutor();
		List<String> ran = new CopyOnWriteArrayList<String>();
		CountDownLatch done = new CountDownLatch(3);
		for (String name : new String[] { "a", "b", "c" }) {
			executor.execute(record(ran, name, done));
		}
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(3, ran.size());
		for (int i = 0; i < 3; i++) {
			String[] task = ran.get(i).split("@");
			assertEquals("abc".substring(i, i + 1), task[0]);
			// The recorded thread id must differ from the test thread's id, which shows the task
			// did not run inline in execute.
			assertFalse(task[1].equals(String.valueOf(Thread.currentThread().getId())));
		}
	}

	@Test
	public void taskThatThrowsDoesNotStopTheNext() throws Exception {
		SerialExecutor executor = new SerialExecutor();
		List<String> ran = new CopyOnWriteArrayList<String>();
		CountDownLatch done = new CountDownLatch(1);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("task failed");
			}
		});
		executor.execute(record(ran, "after", done));
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// Only the second task recorded an entry, because the first one threw before it could add
		// anything.
		assertEquals(1, ran.size());
	}
}
