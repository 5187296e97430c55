package app.countdown;

import org.greenrobot.eventbus.EventBus;

import app.event.CountdownEvent;

/** Goes back from the action's detail page to the workout page it covers. */
public class WorkoutLauncher {
    public static void launch() {
        EventBus.getDefault().post(new CountdownEvent());
    }
}
