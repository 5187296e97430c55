package com.cylalor.workouthelper.widget;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.cylalor.workouthelper.vo.ActionFrames;

import app.player.image.ImagePlayer;

/**
 * Plays an action's frames in an ImageView the owner already has (a list row's): start shows the
 * first frame and loops the rest until paused; release stops it for good. The tag names the owner
 * in the log.
 */
public class ActionPlayer {
    private final ImagePlayer player;
    private final String tag;
    private ActionFrames actionFrames;

    public ActionPlayer(Context context, ImageView imageView, String tag) {
        this.tag = tag;
        this.player = new ImagePlayer(context);
        this.player.attachImageView(imageView);
    }

    public void setActionFrames(ActionFrames actionFrames) {
        this.actionFrames = actionFrames;
    }

    public void start() {
        if (actionFrames != null) {
            player.setFrames(actionFrames);
        }
    }

    public void setPaused(boolean paused) {
        player.setPaused(paused);
    }

    public void release() {
        Log.v(tag, "release");
        player.stop(false);
    }
}
