/*
 * Passes weight-update callbacks to a MessageHandler: a skip sends empty message 3 when a handler
 * exists, and an applied update goes to AppSettings.processWeightUpdate with the handler, which
 * may be null.
 */
package app.util;

import android.content.Context;

import app.dialog4.MessageHandler;
import app.dialog4.WeightUpdateListener;

class HandlerListener implements WeightUpdateListener {
    final MessageHandler messageHandler;

    HandlerListener(MessageHandler handler) {
        this.messageHandler = handler;
    }
    @Override
    public void onSkipped(Context context, boolean isSet) {
        if (messageHandler != null)
            messageHandler.sendEmptyMessage(3);
    }
    @Override
    public void onApplied(Context context, boolean isSet) {
        AppSettings.processWeightUpdate(context, messageHandler, isSet);
    }
}
