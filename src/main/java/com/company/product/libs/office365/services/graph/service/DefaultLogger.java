/*
 * Adapts the Microsoft Graph SDK's ILogger interface onto three SLF4J loggers, putting a fixed
 * prefix on each message. Debug text goes to the dump logger, error messages go to the main
 * logger, and stack traces go to the exception logger. The single debugMode flag both gates debug
 * output and decides the level reported back to the SDK.
 */
package com.company.product.libs.office365.services.graph.service;

import com.microsoft.graph.logger.ILogger;
import com.microsoft.graph.logger.LoggerLevel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

import org.slf4j.Logger;

public class DefaultLogger implements ILogger {
    private static final String PREFIX = "lib-office365-java: ";

    private final Logger logger;
    private final Logger dumpLogger;
    private final Logger exceptionLogger;
    private boolean debugMode;

    public DefaultLogger(Logger logger, Logger dumpLogger, Logger exceptionLogger, boolean debugMode) {
        this.logger = logger;
        this.dumpLogger = dumpLogger;
        this.exceptionLogger = exceptionLogger;
        this.debugMode = debugMode;
    }

    @Override
    public void setLoggingLevel(LoggerLevel level) {
        logger.info(PREFIX + "setting logging level to " + level);
        // Only DEBUG switches debug output on; any other level, including null (which
        // Objects.equals handles), switches it off.
        this.debugMode = Objects.equals(LoggerLevel.DEBUG, level);
    }

    @Override
    public LoggerLevel getLoggingLevel() {
        // Every non-debug setting is reported as ERROR, so a level set through setLoggingLevel may
        // not read back unchanged.
        return this.debugMode ? LoggerLevel.DEBUG : LoggerLevel.ERROR;
    }

    /**
     * Builds a tag of the form "SimpleClassName[method] - line" from the stack frame at index 4.
     * Index 0 is the getStackTrace frame, so the tag depends on how many calls sit between the
     * logging site and here.
     */
    private String getTag() {
        try {
            StringBuilder sb = new StringBuilder();
            int callerStackDepth = 4;
            String className = Thread.currentThread().getStackTrace()[callerStackDepth].getClassName();
            sb.append(className.substring(className.lastIndexOf('.') + 1));
            sb.append("[").append(Thread.currentThread().getStackTrace()[callerStackDepth].getMethodName());
            sb.append("] - ");
            sb.append(Thread.currentThread().getStackTrace()[callerStackDepth].getLineNumber());
            return sb.toString();
        } catch (Exception ex) {
            logException(ex);
            return "";
        }
    }

    @Override
    public void logDebug(String message) {
        if (debugMode) {
            // 这里使用 dumpLogger 而不是 logger
            // dumpLogger 可以和别的 logger 独立控制输出
            dumpLogger.info(PREFIX + message);
        }
    }

    @Override
    public void logError(String message, Throwable throwable) {
        logger.error(PREFIX + getTag() + message);
        // The stack trace goes to a separate logger, so error lines and traces can be routed
        // independently.
        logException(throwable);
    }

    /**
     * 输出异常栈日志
     */
    private void logException(Throwable t) {
        // The whole trace is rendered into a string so it becomes one log event. If that fails,
        // only the message goes to stderr, and any further failure is swallowed so logging never
        // throws. For a null throwable, both steps fail and nothing is written.
        try {
            StringWriter out = new StringWriter();
            t.printStackTrace(new PrintWriter(out));
            exceptionLogger.error(out.toString());
        } catch (Throwable t1) {
            try {
                System.err.println(t.getMessage());
            } catch (Throwable t2) { }
        }
    }
}
