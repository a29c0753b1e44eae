/*
 * Checks that Logger.getInstance returns one shared logger per tag, and that the logger writes to
 * Android's log only while the static Logger.enabled is true. tearDown resets the flag so it does
 * not carry over into other tests.
 */
package com.zendalia.data.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

	@After
	public void tearDown() {
		Logger.enabled = false;
	}

	@Test
	public void logsUnderItsTagOnlyWhenEnabled() {
		Logger log = Logger.getInstance("LoggerTest");
		assertSame(log, Logger.getInstance("LoggerTest"));

		log.info("hidden");
		// Logging is off by default, so nothing appears under the tag yet.
		assertTrue(ShadowLog.getLogsForTag("LoggerTest").isEmpty());

		Logger.enabled = true;
		log.warn("shown");
		assertEquals(1, ShadowLog.getLogsForTag("LoggerTest").size());
		assertEquals("shown", ShadowLog.getLogsForTag("LoggerTest").get(0).msg);
	}
}
