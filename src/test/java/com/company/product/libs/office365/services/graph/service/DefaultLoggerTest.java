/*
 * Checks that DefaultLogger sends each kind of output to its own slf4j logger. Each logger records
 * into its own queue, so every assertion sees which logger received what, taking events off in the
 * order they were logged.
 */
package com.company.product.libs.office365.services.graph.service;

import com.microsoft.graph.logger.LoggerLevel;
import org.junit.jupiter.api.Test;
import org.slf4j.event.EventRecordingLogger;
import org.slf4j.event.SubstituteLoggingEvent;
import org.slf4j.helpers.SubstituteLogger;

import java.util.ArrayDeque;
import java.util.Queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DefaultLoggerTest {
    private final Queue<SubstituteLoggingEvent> messages = new ArrayDeque<>();
    private final Queue<SubstituteLoggingEvent> dumps = new ArrayDeque<>();
    private final Queue<SubstituteLoggingEvent> exceptions = new ArrayDeque<>();
    /**
     * Arguments are the message, dump and exception loggers, in that order.
     */
    private final DefaultLogger logger = new DefaultLogger(recorder(messages), recorder(dumps), recorder(exceptions), false);

    private static EventRecordingLogger recorder(Queue<SubstituteLoggingEvent> events) {
        // EventRecordingLogger adds every call as an event to the given queue, which the tests
        // then read.
        return new EventRecordingLogger(new SubstituteLogger("test", events, false), events);
    }

    @Test
    void logErrorSendsMessageAndStackTraceToTheirLoggers() {
        logger.logError("request failed", new IllegalStateException("boom"));
        String message = messages.remove().getMessage();
        assertTrue(message.startsWith("lib-office365-java: ") && message.endsWith("request failed"), message);
        String trace = exceptions.remove().getMessage();
        // The trace arrives as text: the exception's toString line followed by tab-indented "at"
        // frames.
        assertTrue(trace.startsWith("java.lang.IllegalStateException: boom") && trace.contains("\tat "), trace);
    }

    @Test
    void logDebugReachesTheDumpLoggerOnlyAtDebugLevel() {
        // With the fourth constructor argument false, the starting level drops debug output.
        logger.logDebug("hidden");
        assertTrue(dumps.isEmpty());
        logger.setLoggingLevel(LoggerLevel.DEBUG);
        assertEquals(LoggerLevel.DEBUG, logger.getLoggingLevel());
        logger.logDebug("shown");
        assertEquals("lib-office365-java: shown", dumps.remove().getMessage());
        // Switching back to ERROR stops debug output again, so the level is read on each call.
        logger.setLoggingLevel(LoggerLevel.ERROR);
        assertEquals(LoggerLevel.ERROR, logger.getLoggingLevel());
        logger.logDebug("hidden again");
        assertTrue(dumps.isEmpty());
    }
}
