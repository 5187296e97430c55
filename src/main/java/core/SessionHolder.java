/*
 * Holds one process-wide LogSink: create replaces the stored holder on every call, and getSession
 * returns its sink or throws IllegalStateException if create has not run or was given null.
 */
package core;

import app.base.StringDecoder;
import logging.LogSink;

public class SessionHolder {

  private static SessionHolder instance;
  private static final byte[] LOCK = new byte[0];

  private final LogSink session;

  public SessionHolder(LogSink session) {
    this.session = session;
  }

  public static LogSink getSession() {
    if (instance == null || instance.session == null) {
      throw new IllegalStateException(
          StringDecoder.decode("", ""));
    }
    return instance.session;
  }

  public static SessionHolder create(LogSink session) {
    instance = new SessionHolder(session);
    return instance;
  }
}
