package app.event;

/**
 * An EventBus event that asks the exercise screen (BaseExerciseActivity.onSwitchFragEvent) to
 * switch its page; each subclass names the switch.
 */
public class FragmentEvent {
}
