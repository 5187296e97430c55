package app.countdown;

import events.CountdownEvent;
import app.cache.EventBus;

public class EventPoster {
    public static void postCountdownEvent() {
        EventBus.getDefault().post(new CountdownEvent());
    }
}
