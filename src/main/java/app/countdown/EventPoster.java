/*
 * Posts a new CountdownEvent, built with no arguments, to the default EventBus.
 */
package app.countdown;

import app.event.CountdownEvent;
import org.greenrobot.eventbus.EventBus;

public class EventPoster {
    public static void postCountdownEvent() {
        EventBus.getDefault().post(new CountdownEvent());
    }
}
