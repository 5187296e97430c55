/*
 * Mutable record of one logging call, filled through setters by EventQueueLogger.m(); only level
 * and logger can be read back through methods here, while the other fields are package-visible.
 */
package app.log;

import app.logging.LogMarker;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.helpers.j_2;

public class LogEvent implements LoggingEvent {

    long timestamp;
    j_2 logger;
    LogLevel level;
    String loggerName;
    List<LogMarker> markers;
    String threadName;
    String message;
    Object[] arguments;
    Throwable throwable;

    /**
     * Null markers are ignored, and the list is created only for the first real marker, with room
     * for two, so events without markers keep markers null.
     */
    public void addMarker(LogMarker marker) {
        if (marker == null) {
            return;
        }
        if (markers == null) {
            markers = new ArrayList<>(2);
        }
        markers.add(marker);
    }

    public LogLevel getLevel() {
        return level;
    }

    public j_2 getLogger() {
        return logger;
    }

    /**
     * The array reference is stored as given, so later changes to it by the caller show in this
     * event.
     */
    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }

    public void setLevel(LogLevel level) {
        this.level = level;
    }

    public void setLogger(j_2 logger) {
        this.logger = logger;
    }

    public void setLoggerName(String name) {
        this.loggerName = name;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
