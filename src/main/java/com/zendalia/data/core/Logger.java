/*
 * Per-tag wrappers around android.util.Log, kept in a synchronized Hashtable so each tag maps to
 * one shared Logger. All output depends on the package-private static flag enabled, which starts
 * false, so nothing is logged until code in this package sets it.
 */
package com.zendalia.data.core;

import android.util.Log;

import java.util.Hashtable;

public class Logger {
	private static final Hashtable<String, Logger> instances = new Hashtable<String, Logger>();
	static boolean enabled = false;
	private static NoOpLogger noOpLogger = null;

	private String tag;

	protected Logger() {
	}

	private Logger(String tag) {
		this.tag = tag;
	}

	/**
	 * The first call for a tag creates and caches its Logger; later calls return that same object.
	 */
	public synchronized static Logger getInstance(String tag) {
		if (!instances.containsKey(tag)) {
			instances.put(tag, new Logger(tag));
			return instances.get(tag);
		} else if (instances.containsKey(tag)) {
			return instances.get(tag);
		} else {
			if (noOpLogger == null) {
				noOpLogger = new NoOpLogger();
			}

			return noOpLogger;
		}

	}

	public static boolean isEnabled() {
		return enabled;
	}

	public void info(String msg) {
		if (enabled)
			Log.i(tag, msg);
	}

	public void debug(String msg) {

		if (enabled)
			Log.d(tag, msg);
	}

	public void warn(String msg) {

		if (enabled)
			Log.w(tag, msg);
	}

	public void error(String msg) {

		if (enabled)
			Log.e(tag, msg);
	}

	public void error(String msg, Throwable ex) {

		if (enabled)
			Log.e(tag, msg, ex);
	}

	public void warn(String msg, Throwable ex) {

		if (enabled)
			Log.w(tag, msg, ex);
	}

}
