/*
 * Records each call that reaches m() as a filled-in LogEvent and appends it to a Queue supplied by
 * the caller, who shares that queue with whatever reads it. The boolean overrides all return true.
 */
package app.log;

import app.logging.LogMarker;

import java.util.Queue;

import org.slf4j.helpers.d_2;
import org.slf4j.helpers.j_2;

public class EventQueueLogger extends d_2 {

    private static final long serialVersionUID = -176083308134819629L;

    j_2 logger;
    String loggerName;
    Queue<LogEvent> events;

    public EventQueueLogger(j_2 logger, Queue<LogEvent> events) {
        this.logger = logger;
        // The name is read once here and reused for every event and by l().
        this.loggerName = logger.k();
        this.events = events;
    }

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean c() {
        return true;
    }

    @Override
    public boolean d() {
        return true;
    }

    @Override
    public boolean g() {
        return true;
    }

    @Override
    public String l() {
        return loggerName;
    }

    @Override
    protected void m(LogLevel level,
                     LogMarker marker, String msg, Object[] argArray,
                     Throwable t) {
        LogEvent log = new LogEvent();
        log.setTimestamp(System.currentTimeMillis());
        log.setLevel(level);
        log.setLogger(logger);
        log.setLoggerName(loggerName);
        if (marker != null) {
            log.addMarker(marker);
        }

        log.setMessage(msg);
        // The thread name is taken when the call is made, so each event keeps the thread that
        // produced it.
        log.setThreadName(Thread.currentThread().getName());
        log.setArguments(argArray);
        log.setThrowable(t);

        // Queue.add() is used, so a bounded queue that is full throws IllegalStateException
        // instead of dropping the event.
        events.add(log);
    }
}
