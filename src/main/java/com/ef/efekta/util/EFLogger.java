package com.ef.efekta.util;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper over SLF4J in two forms: static methods that take a tag on every call, and instance
 * methods bound to one logger fixed at construction.
 */
public class EFLogger {

	/**
	 * Tag-to-logger cache; only read and written inside the synchronized getLogger.
	 */
	private static HashMap<String,Logger> loggers = new HashMap<String,Logger>();

	private Logger logger;

	/**
	 * Get static logger or create a new one if none exist for this tag
	 * @param tag logger tag
	 * @return the existing or newly created logger
	 */
	private static synchronized Logger getLogger(String tag) {

		// Synchronized so two threads asking for a new tag at once do not both create and store a
		// logger; each tag maps to one logger.
		Logger result = loggers.get(tag);

		if(result == null) {
			result = LoggerFactory.getLogger(tag);
			loggers.put(tag, result);
		}

		return result;
	}

	/**
	 * Description: Send a error log message
	 * @param tag - Used to identify the source of a log message.
	 * @param msg - The message you would like logged.
	 */
	public static void e(String tag, String msg) {
		getLogger(tag).error(msg);
	}

	/**
	 * Description: Sends an error log message and log the exception.
	 * @param tag - Used to identify the source of a log message.
	 * @param msg - The message you would like logged.
	 * @param th - An exception to log
	 */
	public static void e(String tag, String msg, Throwable th) {
		getLogger(tag).error(msg, th);
	}

	/**
	 * Description: Send a warning log message
	 * @param tag - Used to identify the source of a log message.
	 * @param msg - The message you would like logged.
	 */
	public static void w(String tag, String msg) {
		getLogger(tag).warn(msg);
	}

	/**
	 * Description: Sends a warning log message and log the exception.
	 * @param tag - Used to identify the source of a log message.
	 * @param msg - The message you would like logged.
	 * @param th - An exception to log
	 */
	public static void w(String tag, String msg, Throwable th) {
		getLogger(tag).warn(msg, th);
	}

	/**
	 * Description: Send an informational log message
	 * @param tag - Used to identify the source of a log message.
	 * @param msg - The message you would like logged.
	 */
	public static void i(String tag, String msg) {
		getLogger(tag).info(msg);
	}

	/**
	 * Sends a debug log message
	 * @param tag - Used to identify the source of a log msg
	 * @param msg - The message you would like logged
	 */
	public static void d(String tag, String msg) {
		getLogger(tag).debug(msg);
	}

	/**
	 * Sends a debug log message and exception
	 * @param tag - Used to identify the source of a log msg
	 * @param msg - The message you would like logged
	 * @param th - An exception to log
	 */
	public static void d(String tag, String msg, Throwable th) {
		getLogger(tag).debug(msg, th);
	}

	/**
	 * Sends a debug log message and exception
	 * @param tag - Used to identify the source of a log msg
	 * @param th - An exception to log
	 */
	public static void d(String tag, Throwable th) {
		// The tag itself is logged as the message text alongside the throwable.
		getLogger(tag).debug(tag, th);
	}

	/**
	 * Description: Send a verbose log message
	 * @param tag - Used to identify the source of a log msg
	 * @param msg - The message you would like logged
	 */
	public static void v(String tag, String msg) {
		// Verbose maps to the SLF4J trace level.
		getLogger(tag).trace(msg);
	}

	/*
	 * Instance methods follow, even though they have the same name as the class methods
	 * The class methods have to be overloaded to include the tag, this instance ones don't
	 */

	public EFLogger(Class<?> clazz) {
		// Named after the class's fully qualified name, so it falls under package-level loggers
		// such as "com.ef.efekta".
		logger = LoggerFactory.getLogger(clazz);
	}

	public EFLogger(String name) {
		logger = LoggerFactory.getLogger(name);
	}

	public void trace(String msg) {
		logger.trace(msg);
	}

	public void trace(String msg, Object o) {
		logger.trace(msg, o);
	}

	public void trace(String msg, Object o1, Object o2) {
		logger.trace(msg, o1, o2);
	}

	/**
	 * With one or two arguments Java picks the fixed-arity overloads above; this varargs form is
	 * used for three or more, or an explicit array.
	 */
	public void trace(String msg, Object... o) {
		logger.trace(msg, o);
	}

	/**
	 * A Throwable argument selects this overload, so the stack trace is logged instead of being
	 * formatted into a placeholder.
	 */
	public void trace(String msg, Throwable t) {
		logger.trace(msg, t);
	}

	public void debug(String msg) {
		logger.debug(msg);
	}

	public void debug(String msg, Object o) {
		logger.debug(msg, o);
	}

	public void debug(String msg, Object o1, Object o2) {
		logger.debug(msg, o1, o2);
	}

	public void debug(String msg, Object... o) {
		logger.debug(msg, o);
	}

	public void debug(String msg, Throwable t) {
		logger.debug(msg, t);
	}

	public void info(String msg) {
		logger.info(msg);
	}

	public void info(String msg, Object o) {
		logger.info(msg, o);
	}

	public void info(String msg, Object o1, Object o2) {
		logger.info(msg, o1, o2);
	}

	public void info(String msg, Object... o) {
		logger.info(msg, o);
	}

	public void info(String msg, Throwable t) {
		logger.info(msg, t);
	}

	public void warn(String msg) {
		logger.warn(msg);
	}

	public void warn(String msg, Object o) {
		logger.warn(msg, o);
	}

	public void warn(String msg, Object... o) {
		logger.warn(msg, o);
	}

	public void warn(String msg, Object o1, Object o2) {
		logger.warn(msg, o1, o2);
	}

	public void warn(String msg, Throwable t) {
		logger.warn(msg, t);
	}

	public void error(String msg) {
		logger.error(msg);
	}

	public void error(String msg, Object o) {
		logger.error(msg, o);
	}

	public void error(String msg, Object o1, Object o2) {
		logger.error(msg, o1, o2);
	}

	public void error(String msg, Object... o) {
		logger.error(msg, o);
	}

	public void error(String msg, Throwable t) {
		logger.error(msg, t);
	}

	public String getName() {
		return logger.getName();
	}
}
