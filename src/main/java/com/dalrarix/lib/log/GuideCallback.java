/*
 * Callback contract through which a guide flow reports its lifecycle stages to the caller.
 */
package com.dalrarix.lib.log;

public interface GuideCallback {
    public void onShow();

    public void onClose();

    public void onSettingsOpened();

    public void onFinished();
}
