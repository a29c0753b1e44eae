/*
 * Logger subclass whose info, debug, warn and error overrides have empty bodies, so nothing sent
 * through it is printed.
 */
package com.zendalia.data.core;

/**
 * 不输出任何日志的Logger
 */
public class NoOpLogger extends Logger {

	@Override
	public void info(String msg) {
	}

	@Override
	public void debug(String msg) {
	}

	@Override
	public void warn(String msg) {
	}

	@Override
	public void error(String msg) {
	}

	@Override
	public void error(String msg, Throwable ex) {
	}

	@Override
	public void warn(String msg, Throwable ex) {
	}
}
