/*
 * Keeps one process-wide, insertion-ordered record of activities in a lazily created deque, with
 * the most recently pushed activity at the tail, plus a separate map of true/false flags per
 * activity. Callers push an activity when it appears and remove it when it goes. getTopActivity
 * reads the tail, while containsActivity and finishActivities scan for an exact runtime class, and
 * each scan drops any null entries it meets. remove is the only method that clears an activity's
 * flag, so a flag set by markActive or markInactive stays until remove is called for that
 * activity.
 */
package app.util;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.jetbrains.annotations.NotNull;

import app.base.StringDecoder;

public class ActivityStack {

    /**
     * Created on the first push, so every reader checks it for null and treats the stack as empty
     * until then.
     */
    private ConcurrentLinkedDeque<Activity> activities;
    private final HashMap<Activity, Boolean> activityFlags = new HashMap<>();

    private ActivityStack() {
    }

    /**
     * The holder class is loaded on the first call, so the single instance is created lazily, and
     * class initialisation guarantees that creation happens once.
     */
    public static ActivityStack getInstance() {
        return InstanceHolder.instance;
    }

    private void logDebug(String message) {
        Log.d(StringDecoder.decode("", ""), message);
    }

    public void push(Activity activity) {
        if (activities == null) {
            activities = new ConcurrentLinkedDeque<>();
        }
        activities.add(activity);
    }

    public void removeNullActivities() {
        if (activities != null) {
            // Removing through the iterator during the scan is allowed because this deque's
            // iterators are weakly consistent and never throw ConcurrentModificationException.
            Iterator<Activity> iterator = activities.iterator();
            while (iterator.hasNext()) {
                Activity next = iterator.next();
                if (next == null) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Matches by exact class equality, so an instance of a subclass of clazz does not count; it
     * returns at the first match, leaving any nulls past that point in place.
     */
    public boolean containsActivity(Class<?> clazz) {
        if (activities != null && activities.size() > 0) {
            Iterator<Activity> iterator = activities.iterator();
            while (iterator.hasNext()) {
                Activity next = iterator.next();
                if (next == null) {
                    iterator.remove();
                    continue;
                }

                // 打印activity栈信息
                if (StepUtils.isNotRestricted()) {
                    logDebug(next.getClass().getSimpleName());
                }

                if (next.getClass().equals(clazz)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each matching entry is removed before it is finished, so every instance of the class leaves
     * the stack even when finish throws; the exception is printed and the loop goes on.
     */
    public void finishActivities(Class<?> clazz) {
        if (activities != null) {
            Iterator<Activity> iterator = activities.iterator();
            while (iterator.hasNext()) {
                Activity next = iterator.next();
                if (next == null) {
                    iterator.remove();
                    continue;
                }
                if (next.getClass().equals(clazz)) {
                    try {
                        iterator.remove();
                        next.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Nulls are purged first so that peekLast cannot hand back a null tail; the result is null
     * when nothing was ever pushed or every entry has been removed.
     */
    public Activity getTopActivity() {
        removeNullActivities();
        if (activities == null || activities.isEmpty()) {
            return null;
        } else {
            return activities.peekLast();
        }
    }

    public void markInactive(@NotNull Activity activity) {
        // Flags are keyed by the activity object and overwrite any earlier value; they do not
        // depend on whether the activity is on the stack.
        activityFlags.put(activity, false);
    }

    public void markActive(@NotNull Activity activity) {
        activityFlags.put(activity, true);
    }

    /**
     * Compares by reference, so only that exact instance is removed, including every copy if it
     * was pushed more than once; a null argument does nothing.
     */
    public void remove(Activity activity) {
        if (activity != null) {
            activityFlags.remove(activity);
        }

        if (activity != null && activities != null) {
            Iterator<Activity> iterator = activities.iterator();
            while (iterator.hasNext()) {
                Activity target = iterator.next();
                if (target == null) {
                    iterator.remove();
                    continue;
                }
                if (target == activity) {
                    iterator.remove();
                }
            }
        }
    }

    private static final class InstanceHolder {
        static final ActivityStack instance = new ActivityStack();
    }
}
