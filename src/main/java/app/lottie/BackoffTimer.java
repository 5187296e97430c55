package app.lottie;

import android.os.SystemClock;

/**
 * 退避计数器
 *
 * 原理：
 * - 每次调用 nextDelay() 时，延迟时间递增（mode == 1 时翻倍，否则加上 step）
 * - 当延迟超过最大延迟时，取最大延迟
 */
public class BackoffTimer {
    // 当前延迟时间
    private long currentDelay;
    // 最大延迟时间
    private final int maxDelay;
    private final int step;
    private final int mode;

    // 上次尝试回调的时间
    private long lastCallTime = 0L;
    // 上次执行操作的时间
    private long lastAttemptTime = 0L;

    public BackoffTimer(int step, int maxDelay, int mode) {
        this.mode = mode;
        this.step = step;
        this.maxDelay = maxDelay;
        this.currentDelay = step;
    }

    /**
     * 获取下一个延迟时间
     * mode == 1 时：指数增长（currentDelay *= 2）；
     * 其他模式时：线性增长（currentDelay += step）。
     * 当延迟超过最大值时，跳出增长
     * @return 当前的延迟时间（毫秒）
     */
    public long nextDelay() {
        if (mode == 1) {
            currentDelay *= 2;
        } else {
            currentDelay += step;
        }

        if (currentDelay > maxDelay) {
            currentDelay = maxDelay;
        }
        return currentDelay;
    }

    /**
     * 判断是否可以继续执行
     * @return true 如果距上一次调用已超过退避延迟时间，或距上次执行已超过 delay；false 否则
     */
    public boolean shouldProceed(long delay) {
        long now = SystemClock.elapsedRealtime();

        // 是否已经超过指数退避的等待时间
        boolean shouldProceed = now > lastCallTime + nextDelay();
        lastCallTime = now;

        if (!shouldProceed) {
            reset(); // 重置退避计时器
            // 距上次执行未超过 delay
            if(now < lastAttemptTime + delay){
                return false;
            }
        }

        lastAttemptTime = now;
        return true;
    }

    /**
     * 重置计时器
     * 将当前延迟时间恢复为初始间隔，允许重新开始退避计数
     */
    public void reset() {
        currentDelay = step;
    }
}
