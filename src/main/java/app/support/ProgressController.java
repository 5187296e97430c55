/*
 * Turns timed ticks and real progress reports into one 0–100 value sent to a ProgressListener.
 * Ticks run on a Handler bound to opHandler's looper: message 0, queued by start, climbs to 20
 * while no real progress has arrived, and message 1, queued by beginFinishing, climbs another 20
 * points. updateProgressFraction and setProgressScaled map real values onto higher bands and halt
 * the ticks, and complete clears all messages and reports 100.
 */
package app.support;

import android.os.Handler;
import android.os.Message;

public class ProgressController {
    private ProgressListener listener;
    private boolean fastMode = false;
    /**
     * Ticks of message 0 continue only while this is false; start clears it, while pause and both
     * progress updates set it, so a real update stops the ramp.
     */
    private boolean running = true;
    private boolean finishing = false;
    private int progress = 0;
    private Handler handler;

    public ProgressController(Handler opHandler, ProgressListener listener) {
        this.listener = listener;
        this.handler = new Handler(opHandler.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: {
                        // ramp up to 20 over three ticks while waiting
                        int count = 3;
                        if (msg.arg1 <= count && !isRunning()) {
                            if (msg.arg1 <= 0) {
                                setProgress(0);
                            } else {
                                setProgress((int) (((float) msg.arg1 / count) * 20));
                            }
                            Message message = new Message();
                            message.what = 0;
                            message.arg1 = msg.arg1 + 1;
                            if (getHandler() != null) {
                                getHandler().sendMessageDelayed(message, 1000);
                            }

                        } else {
                            pause();
                        }
                    }
                    break;
                    case 1: {
                        // Fires every 500 ms up to arg1 6; in fast mode arg1 3 gives 20 + 10 = 30
                        // and arg1 6 gives 40. It is not rescheduled once finishing is cleared.
                        int count = 6;
                        if (msg.arg1 <= count && isFinishing()) {
                            if (msg.arg1 <= 0) {
                                setProgress(isFastMode() ? 20 : 0);
                            } else {
                                setProgress(isFastMode() ? 20 + (int) (((float) msg.arg1 / count) * 20) : (int) (((float) msg.arg1 / count) * 20));
                            }
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = msg.arg1 + 1;
                            if (getHandler() != null) {
                                getHandler().sendMessageDelayed(message, 500);
                            }
                        }
                    }
                    break;
                }

            }
        };
    }

    private boolean isFastMode() {
        return fastMode;
    }

    private boolean isRunning() {
        return running;
    }

    private boolean isFinishing() {
        return finishing;
    }

    private Handler getHandler() {
        return handler;
    }

    private void setProgress(int progress) {
        // Negative values are dropped and values above 100 are clamped.
        if (progress >= 0) {
            if (progress > 100) {
                progress = 100;
            }
            this.progress = progress;
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
    }

    public synchronized void complete() {
        if (handler != null) {
            // Passing null removes every pending tick of both kinds before the final 100 is
            // reported.
            handler.removeCallbacksAndMessages(null);
        }
        setProgress(100);

    }

    public synchronized void pause(){
        running = true;
        setProgress(20);
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    public int getProgress() {
        return progress;
    }

    public synchronized void start() {
        running = false;
        fastMode = true;
        Message message = new Message();
        message.what = 0;
        message.arg1 = 1 ;
        if (handler != null) {
            handler.sendMessageDelayed(message, 1000);
        }
    }

    public synchronized void beginFinishing(){
        finishing = true;
        Message message = new Message();
        message.what = 1;
        message.arg1 = 1 ;
        if (handler != null) {
            handler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * Any call, even with a non-positive fraction, stops the message 0 ramp, and a pending
     * finishing tick is removed.
     */
    public synchronized void updateProgressFraction(float progress){
        running = true;
        if (progress <= 0) {
            return;
        }
        if (this.finishing) {
            this.finishing = false;
            if (handler != null) {
                handler.removeMessages(1);
            }
        }
        // Fast mode maps p to 40 + 40p, otherwise 20 + 60p: p 0.5 gives 60 or 50, and p 1 gives 80
        // in both.
        setProgress((int) ((isFastMode() ? 20 : 0) + (isFastMode() ? 40 : 60) * progress + 20));
    }

    public synchronized void setProgressScaled(float value){
        running = true;
        finishing = false;
        if (value < 0) {
            return;
        }
        // Maps v to 80 + 20v: 0.5 gives 90, and values above 1 are clamped to 100. With finishing
        // cleared, a pending message 1 does nothing and is not rescheduled.
        setProgress((int) (20 * value + 100 - 20));

    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

}
