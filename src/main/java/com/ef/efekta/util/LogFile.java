package com.ef.efekta.util;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.filter.ThresholdFilter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import java.io.File;

import org.slf4j.LoggerFactory;

/**
 * Helper class for wiring logger to a file
 */
public class LogFile {
    /**
     * Built and configured in the constructor but writes nothing until start() is called.
     */
    private FileAppender<ILoggingEvent> appender;

    public LogFile(File logFile, String level) {

        // Logback must be the SLF4J binding: the factory and loggers are cast to logback types
        // below.
        appender = new FileAppender<ILoggingEvent>();

        // configure LoggerContext
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        appender.setContext(context);

        // configure FileAppender
        appender.setFile(logFile.getAbsolutePath());

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
        // Encoder and filter are started here; the appender itself is started only by start().
        encoder.start();

        appender.setEncoder(encoder);

        ThresholdFilter thresholdFilter = new ThresholdFilter();
        // ThresholdFilter will filter out all events below level, it should not be set to INFO if debug logs are expected!
        thresholdFilter.setContext(context);
        // The level is given by name, such as "DEBUG".
        thresholdFilter.setLevel(level);
        thresholdFilter.start();

        appender.addFilter(thresholdFilter);
        // The file is truncated when the appender starts rather than appended to.
        appender.setAppend(false);
    }

    /**
     * Attach this log file to logger with class as name
     *
     * @param clazz
     */
    public void attachLogger(Class clazz) {
        Logger logger = (Logger) LoggerFactory.getLogger(clazz);
        // Events from this logger and its child loggers reach the file.
        logger.addAppender(appender);
    }

    /**
     * Attach this log file to logger with given name
     *
     * @param name
     */
    public void attachLogger(String name) {
        Logger logger = (Logger) LoggerFactory.getLogger(name);
        logger.addAppender(appender);
    }

    /**
     * Start the appender at the end of configuring it
     */
    public void start() {
        appender.start();
    }
}
