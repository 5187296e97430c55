package com.peppa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cylalor.workouthelper.vo.ActionFrames;

import app.player.image.BasePlayer;

/**
 * The view that shows an action's animation. The animation is drawn by a BasePlayer (image
 * frames or Lottie), which puts its own views into this one.
 */
public class ActionPlayView extends FrameLayout {

    private BasePlayer player;

    public ActionPlayView(Context context) {
        super(context);
    }

    public ActionPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the player that draws into this view; null detaches the current one.
     */
    public void setPlayer(BasePlayer player) {
        this.player = player;
        if (player != null) {
            player.attachView(this);
        }
    }

    public BasePlayer getPlayer() {
        return player;
    }

    /** Releases the player. */
    public void a() {
        if (player != null) {
            player.release();
        }
    }

    public void release() {
        a();
    }

    public void stop() {
        c();
    }

    /** Whether the player is playing. */
    public boolean b() {
        return player != null && player.isPlaying();
    }

    /** Pauses the player. */
    public void c() {
        if (player != null) {
            player.pause();
        }
    }

    /** Plays the given frames from the first one. */
    public void d(ActionFrames frames) {
        if (player != null) {
            player.setFrames(frames);
        }
    }

    /** Resumes the player. */
    public void e() {
        if (player != null) {
            player.resume();
        }
    }
}
