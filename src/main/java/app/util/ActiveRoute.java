package app.util;

import app.timeline2.Session;

/** The workout session being recorded now, if any; its day is read from here, not from the database. */
public class ActiveRoute {
    private static final ActiveRoute INSTANCE = new ActiveRoute();
    private Session currentSession;

    public static ActiveRoute getInstance() {
        return INSTANCE;
    }

    public Session getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(Session session) {
        currentSession = session;
    }
}
