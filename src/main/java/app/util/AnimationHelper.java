/*
 * Builds view animations with ObjectAnimator and AnimatorSet, and reads one global system setting.
 * createSequenceAnimator returns a 700 ms rise from 0 to 1 followed by a 300 ms fall back to 0.
 * createCombinedAnimator plays that same pair alongside a 1000 ms eased third animation. shake
 * returns a separate horizontal jitter. None of these methods starts the animators it returns; the
 * caller must start them.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import app.base.StringDecoder;

/**
 * 动画辅助类
 */
public class AnimationHelper {

    /**
     * 创建组合动画：先后执行的两段动画与第三段动画同时播放
     *
     * @param flingContainer 要动画的视图容器
     * @param endValue 第三段动画的结束值
     * @param offset 第三段动画起始值的偏移量
     * @return AnimatorSet 动画集
     */
    public static AnimatorSet createCombinedAnimator(View flingContainer, float endValue, float offset) {
        // Which view property each animator drives is the name StringDecoder returns at run time.
        // The forward leg runs for 700 ms and the backward leg for 300 ms.
        ObjectAnimator forwardAnimator = ObjectAnimator.ofFloat(flingContainer, StringDecoder.decode("", ""), new float[] { 0.0F, 1.0F }).setDuration(700L);
        ObjectAnimator backwardAnimator = ObjectAnimator.ofFloat(flingContainer, StringDecoder.decode("", ""), new float[] { 1.0F, 0.0F }).setDuration(300L);
        // 缓动插值器
        Interpolator easeInterpolator = androidx.core.view.animation.PathInterpolatorCompat.create(0.07F, 0.9F, 0.8F, 0.3F);

        // The start value is half of endValue minus offset. For example, endValue 200 and offset
        // 20 give a move from 80 to 200 over 1000 ms.
        Animator objectAnimator = ObjectAnimator.ofFloat(
                flingContainer, StringDecoder.decode("", ""),
                new float[] { endValue / 2.0F - offset, endValue }
        ).setDuration(1000L);
        objectAnimator.setInterpolator(easeInterpolator);

        AnimatorSet sequenceSet = new AnimatorSet();
        sequenceSet.playSequentially(forwardAnimator, backwardAnimator);
        // An interpolator set on an AnimatorSet applies to its child animations. Only the two
        // sequence legs become linear; objectAnimator is outside this set and keeps its eased
        // curve.
        sequenceSet.setInterpolator(new LinearInterpolator());

        // 组合所有动画
        AnimatorSet animatorSet = new AnimatorSet();
        // Both branches start at the same moment. The sequence lasts 700 + 300 = 1000 ms, which
        // matches the third animator, so all of them finish together.
        animatorSet.playTogether(sequenceSet, objectAnimator);

        return animatorSet;
    }

    /**
     * 创建先 0→1 再 1→0 的顺序动画
     *
     * @param flingContainer 要动画的视图容器
     * @return AnimatorSet 动画集
     */
    public static AnimatorSet createSequenceAnimator(View flingContainer) {
        ObjectAnimator forwardAnimator = ObjectAnimator.ofFloat(flingContainer, StringDecoder.decode("", ""), new float[] { 0.0F, 1.0F }).setDuration(700L);
        ObjectAnimator backwardAnimator = ObjectAnimator.ofFloat(flingContainer, StringDecoder.decode("", ""), new float[] { 1.0F, 0.0F }).setDuration(300L);

        // 组合动画
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(forwardAnimator, backwardAnimator);
        animatorSet.setInterpolator(new LinearInterpolator());

        return animatorSet;
    }

    /**
     * 检查系统全局设置中的浮点值是否为 0
     *
     * @param context 上下文
     * @return true 表示设置值为 0，读取失败时返回 false
     */
    public static boolean isGlobalFloatSettingZero(Context context) {
        try {
            float settingValue = Settings.Global.getFloat(context.getContentResolver(),
                    StringDecoder.decode("", ""));
            // The check is an exact float comparison, so only a stored 0 counts. If the setting is
            // absent or cannot be read, the exception is caught and the method returns false.
            return settingValue == 0.0F;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Horizontal shake of a view (a refused input), decaying over half a second.
     */
    public static ObjectAnimator shake(View view) {
        // Offsets are in pixels and shrink by 8 on each swing: 24, 16, 8, then back to 0. The
        // keyframes are spread evenly over 500 ms.
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0F, 24F, -24F, 16F, -16F, 8F, -8F, 0F).setDuration(500L);
    }
}
