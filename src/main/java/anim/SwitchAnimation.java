package anim;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** The slide between two pages of the exercise screen: direction 1 moves to the left, else to the right. */
public class SwitchAnimation {
    public static Animation create(int direction, boolean enter, long duration) {
        float side = direction == 1 ? 1f : -1f;
        float from = enter ? side : 0f;
        float to = enter ? 0f : -side;
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from,
                Animation.RELATIVE_TO_PARENT, to, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(duration);
        return animation;
    }
}
