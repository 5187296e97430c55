/*
 * Finishes an AnnounceTask: when the reported text matches the stored message ignoring case, it
 * clears the parent's busy flag and calls the task's listener, if set.
 */
package app.countdown;

import app.callback.StringCallback;

class AnnounceCallback implements StringCallback {

    final AnnounceTask task;
    final String message;

    AnnounceCallback(AnnounceTask task, String message) {
        this.task = task;
        this.message = message;
    }

    public void onMessage(String text) {
        if (TextMatcher.sameText(message, text)) {
            task.parent.busy = false;
            if (task.completionListener != null) task.completionListener.onComplete();
        }
    }
}
