/*
 * Runs a timed guided stretching session driven by a WorkoutSession loaded from assets for the
 * type named in the intent. A WeakHandler message loop carries the control flow: message 0 ticks
 * the session, 6 toggles it and then ticks, 5 delivers queued speech, and 10 shows or hides the
 * cover page. Each tick advances the session and compares it with a snapshot from the previous
 * tick. It reacts to step changes and time thresholds with speech, a whistle or tips, and the step
 * modulo 3 picks both the phase and the page shown. Fragment events and results from container
 * screens pause, resume, reset or end the session, and finishing opens a summary container at most
 * once.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bj.ActivityLauncher;
import util.DisplayUtils;
import app.callback.StringCallback;
import app.speech2.TtsManager;
import app.util.AssetTextPicker;
import app.util.FragmentUtils;
import app.util.StepHelper;

import java.util.ArrayList;

import pedometer.steptracker.calorieburner.stepcounter.R;

import pi.CoverFragment;
import pi.PageFragment;
import pi.StretchFragment;
import pi.TrainingFragment;

import steptracker.stepcounter.pedometer.BaseActivity;

import app.widget.WeakHandler;

import xi.WorkoutSession;

public class StretchActivity extends BaseActivity implements PageFragment.Listener, WeakHandler.Callback {
    /**
     * Built once in initWorkout; it stays null when onCreate closes early on a missing intent, and
     * most handlers return early in that case.
     */
    private WorkoutSession workout;
    private WeakHandler<StretchActivity> handler;
    /**
     * Asset type read from the "key_type" extra, -1 when the extra is absent; it is also handed to
     * the stretch page.
     */
    private int workoutType = 0;
    /**
     * The page currently placed in fl_container; back presses and the page name go to it first.
     */
    private PageFragment currentFragment = null;
    private StretchFragment stretchFragment = null;
    private TrainingFragment trainingFragment = null;
    private CoverFragment coverFragment = null;
    /**
     * While true, updateFragments leaves the cover alone even when the session reports running.
     */
    private boolean coverSuppressed = false;

    /**
     * Snapshot of the session from the previous tick, created on the first tick and refreshed with
     * copyFrom at the end of each one; tick compares against it to detect step changes and
     * threshold crossings.
     */
    private WorkoutSession lastWorkout = null;
    /**
     * Delay in ms before the next tick message, refreshed from the session on every tick.
     */
    private int tickDelay = 1000;
    /**
     * Set once finishWorkout has run, so the summary opens only once and onResume closes the
     * activity.
     */
    private boolean finished = false;
    private SoundPool soundPool = null;
    /**
     * Whistle volume, re-read from DisplayUtils before each whistle and also read by the
     * load-complete listener.
     */
    float volume = 0.7f;
    /**
     * Sample id of the loaded whistle; 0 means not loaded yet, so the next whistle starts a load.
     */
    private int soundId = 0;

    protected int getContentLayoutId() {
        return R.layout.activity_titleless_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent there is no type to load, so the activity closes before the handler
        // exists.
        if (intent == null) {
            finish();
            return;
        }
        handler = new WeakHandler<>(this);
        setIntent(intent);
        workoutType = intent.getIntExtra("key_type", -1);
        setContentView(getContentLayoutId());
        setupViews();
        initWorkout();
        setupListeners();
    }

    private void setupViews() {

    }

    private void setupListeners() {

    }

    private void initWorkout() {
        workout = new WorkoutSession(StepHelper.loadItemsFromAssets(this, workoutType, null));

        // Message 6 toggles the session state and starts ticking
        handler.sendEmptyMessage(6);

        // Places the first page right away instead of waiting for the first tick.
        updateFragments();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once finishWorkout has opened the summary, coming back here closes the activity instead
        // of redrawing pages.
        if (finished) {
            finish();
            return;
        }
        if (workout != null) {
            updateFragments();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (workout != null) {
            long remaining = workout.getRemaining();
            // Only a session with time left is paused when the activity leaves the screen.
            if (remaining > 0L) {
                updatePaused(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing drops the loaded sample too, so soundId goes back to 0 and a later whistle
        // would load again.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            soundId = 0;
        }
    }

    @Override
    public void onBackPressed() {
        // The current page gets the first chance to consume back; the default handling runs only
        // when it declines or no page exists.
        if (this.currentFragment == null || !this.currentFragment.handleBack()) {
            super.onBackPressed();
        }
    }

    private boolean isWorkoutRunning() {
        return workout != null && workout.isRunning();
    }

    private void finishWorkout(boolean show) {
        // The finished guard keeps repeated calls from ticks, events and results from opening the
        // summary twice. With show, the summary gets total time in seconds and total steps, e.g. a
        // total time of 65400 gives round(65.4) = 65.
        if (!finished) {
            if (show) {
                TitleLessContainerActivity.startContainer(this, 11, new float[]{Math.round(workout.getTotalTime() * 0.001f), workout.getTotalSteps()});
            }
            finish();
            finished = true;
        }
    }

    private void skipAhead(WorkoutSession workout) {
        // Derives the new remaining time from the current count: a count of 10 gives (10 - 3 - 1)
        // * 1000 - 500 = 5500.
        int count = ((int) workout.getCount() - 3 - 1) * 1000;
        count -= 500;
        workout.setRemaining(count);
    }

    private void startSummaryActivity() {
        // Calls start() on the session, then sends its first and second values followed by every
        // interval as one int array, so two intervals such as 30 and 45 give four elements. The
        // container opens as type 12 under request code 100, which onActivityResult handles.
        this.workout.start();
        ArrayList<Integer> intervals = workout.getIntervals();
        int[] values = new int[(intervals.size() + 2)];
        values[0] = this.workout.getFirstValue();
        values[1] = this.workout.getSecondValue();
        for (int i = 2; i < values.length; i++) {
            values[i] = intervals.get(i - 2);
        }
        TitleLessContainerActivity.startContainerForResult(this, 12, values, 100);
    }

    private void showTip(String text, boolean clearQueue) {
        postTipMessage(text, clearQueue, false);
    }

    private void postTipMessage(String text, boolean clearQueue, boolean immediate) {
        // With clearQueue, pending speech messages are dropped first so this one is next; the two
        // flags travel in arg1 and arg2, the text in obj, and the message runs after 10 ms.
        if (clearQueue) {
            this.handler.removeMessages(5);
        }
        Message message = Message.obtain();
        message.what = 5;
        message.arg1 = clearQueue ? 1 : 0;
        message.arg2 = immediate ? 1 : 0;
        message.obj = text;
        this.handler.sendMessageDelayed(message, 10);
    }

    private void speakMessage(Object obj, int arg1, int arg2) {
        // Anything other than a String in obj is ignored.
        if (obj instanceof String) {
            StepHelper.logOrNotifyOptional(this, (String) obj, arg1 == 1, arg2 == 1, new StringBuilder(""));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 comes from startSummaryActivity: a quit extra ends the session without a
        // summary, otherwise it resumes only when isWorkoutRunning() is true. Request 101 resumes
        // only when the result carries key_resume_workout; other codes go to the superclass.
        if (requestCode == 100) {
            if (data != null && data.getBooleanExtra("workout_quit_workout", false)) {
                finishWorkout(false);
                return;
            } else if (!isWorkoutRunning()) {
                return;
            }
        } else if (requestCode == 101) {
            if (data == null || !data.getBooleanExtra("key_resume_workout", false)) {
                return;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Reached only by the resume paths above; it updates the session state and then hides the
        // cover through message 10.
        setPausedState(false);
    }

    private void togglePause() {
        // When the session reports running, this stops it, removes the cover and, unless flags[0]
        // is set, speaks text 8; otherwise it resumes at the current elapsedRealtime, except while
        // the session reports paused.
        if (workout != null) {
            if (workout.isRunning()) {
                workout.stop();
                showCoverFragment(false);
                if (!StepHelper.getTypeFlags(this, 0)[0]) {
                    StepHelper.logOrNotify(this, AssetTextPicker.pickString(this, -1, 8), false, null);
                }
            } else if (!workout.isPaused()) {
                workout.resume(SystemClock.elapsedRealtime());
            }
        }
    }

    private void setPausedState(boolean paused) {
        // The session changes at once, while the cover follows through message 10, which any
        // showCoverFragment call made before it runs will cancel.
        updatePaused(paused);
        handler.obtainMessage(10, paused).sendToTarget();
    }

    private void updatePaused(boolean paused) {
        // Acts only when isWorkoutRunning() differs from paused, and then flips it: paused true
        // with the session not running calls updateWorkoutState(true), which starts it; when the
        // two match nothing changes.
        boolean running = isWorkoutRunning();
        if ((!running) == paused) {
            updateWorkoutState(!running);
        }
    }

    private void updateFragments() {
        if (workout == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // Skips all fragment work once state is saved; onResume calls this again.
        if (fm.isStateSaved()) {
            return;
        }
        // Pages are created once and reused across steps, each marked as running inside a workout.
        if (stretchFragment == null) {
            stretchFragment = new StretchFragment();
            stretchFragment.initArgs("stretch", workoutType);
            stretchFragment.putArg("in_workout", "1");
        }
        if (trainingFragment == null) {
            trainingFragment = new TrainingFragment();
            trainingFragment.putArg("in_workout", "1");
        }
        // Step modulo 3 picks the page: step 5 gives 2 and the training page, while steps 3 and 4
        // give 0 and 1 and the stretch page.
        boolean isTraining = workout.getStep() % 3 == 2;
        currentFragment = isTraining ? trainingFragment : stretchFragment;
        // A page not yet added is bound to the session and swapped into fl_container; an added
        // page only gets this activity set as its listener again.
        if (!currentFragment.isAdded()) {
            FragmentTransaction ft = fm.beginTransaction();
            if (currentFragment instanceof StretchFragment) {
                stretchFragment.bindSession(workout, true);
            } else if (currentFragment instanceof TrainingFragment) {
                trainingFragment.bindSession(workout, true);
            }
            ft.replace(R.id.fl_container, currentFragment);
            ft.commitAllowingStateLoss();
        } else {
            if (currentFragment instanceof StretchFragment) {
                stretchFragment.setListener(this);
            } else if (currentFragment instanceof TrainingFragment) {
                trainingFragment.setListener(this);
            }
        }

        // The cover is shown on every tick that finds the session running, unless coverSuppressed
        // is set.
        if (workout.isRunning()) {
            if (!coverSuppressed) {
                showCoverFragment(true);
            }
        }
    }

    private void showCoverFragment(boolean show) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        // Drops any queued cover message so an older pending show or hide cannot undo this call.
        handler.removeMessages(10);
        if (coverFragment == null) {
            coverFragment = new CoverFragment();
            coverFragment.putArg("in_workout", "1");
        }
        FragmentTransaction ftc = fm.beginTransaction();
        // The stretch page is told whether the cover is over it, only while it is attached.
        if (stretchFragment != null && stretchFragment.isAdded()) {
            stretchFragment.setCoverShown(show);
            stretchFragment.putArg("in_workout", "1");
        }
        if (show) {
            coverFragment.bindSession(workout);
            ftc.replace(R.id.fl_cover, coverFragment);
        } else {
            FragmentUtils.removeFragment(fm, ftc, R.id.fl_cover);
        }
        ftc.commitAllowingStateLoss();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Periodic tick
            case 0:
                onTick();
                return;
            // Toggle the session state, then tick
            case 6:
                togglePause();
                onTick();
                return;
            // Queued speech
            case 5:
                speakMessage(msg.obj, msg.arg1, msg.arg2);
                return;
            // Show or hide the cover
            case 10:
                if (msg.obj instanceof Boolean) {
                    showCoverFragment(((Boolean) msg.obj));
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void onTick() {
        // Drops any pending tick so ticks sent from message 6, updateWorkoutState and this loop
        // never stack.
        handler.removeMessages(0);
        long currTime = SystemClock.elapsedRealtime();
        // The loop reschedules itself only while tick returns true; otherwise it waits until
        // something sends message 0 or 6 again.
        if (tick(workout, currTime)) {
            updateFragments();
            handler.sendEmptyMessageDelayed(0, tickDelay);
        }
    }

    private boolean tick(WorkoutSession workout, long currTime) {
        // The copy is taken before update, so changes on the first tick are measured against the
        // state at that call.
        if (lastWorkout == null) {
            lastWorkout = workout.copy();
        }
        boolean isRunning = false;
        // In the checks below a set flags[0] blocks all cues, flags[1] gates the ready prompt,
        // counts and step tips, and flags[2] gates the second tip.
        boolean[] flags = StepHelper.getTypeFlags(this, 0);
        // Remaining at or below 0 after the update skips every cue and finishes the workout
        // further down.
        workout.update(currTime);
        if (workout.getRemaining() > 0L) {
            isRunning = true;

            int currStep = workout.getStep();
            int prevStep = lastWorkout.getStep();
            long phaseTime = workout.getPhaseTime();
            long lastPhaseTime = lastWorkout.getPhaseTime();

            if (prevStep != currStep) {
                // On entering a step, phase 0 speaks the ready prompt (an empty string when
                // flags[0] is set or flags[1] clear) and calls skipAhead from the speech callback,
                // phase 1 stops speech and whistles, and phase 2 queues a tip that replaces
                // pending speech.
                int x = currStep % 3;
                if (x == 0) {
                    String message = (flags[0] || !flags[1]) ? "" : getString(R.string.td_ready_to_go);
                    TtsManager.getInstance(this).speakWithCallback(this, message, true, new StringCallback() {
                        @Override
                        public void onMessage(String text) {
                            if (StretchActivity.this.workout != null) {
                                skipAhead(StretchActivity.this.workout);
                            }
                        }
                    });
                } else if (x == 1) {
                    TtsManager.getInstance(this).stopTts();
                    if (!flags[0]) {
                        playWhistle(this);
                    }
                } else {
                    if (!flags[0] && flags[1]) {
                        String tipText = StepHelper.getTipText(this, currStep, workout.getTitleId(), workout.getArg());
                        showTip(tipText, true);
                    }
                }
            } else {
                int currProgress = 0;
                int lastProgress = 0;
                // Within a step, phase 0 tracks the count and phase 1 the progress; phase 2 leaves
                // both at 0, so no number is spoken there.
                int x = currStep % 3;
                if (x == 0) {
                    currProgress = (int) workout.getCount();
                    lastProgress = (int) lastWorkout.getCount();
                } else if (x == 1) {
                    currProgress = workout.getProgress();
                    lastProgress = lastWorkout.getProgress();
                }
                if (x == 1) {
                    // Start speaking the first tip 1.5 seconds in
                    if (phaseTime > 1500 && lastPhaseTime < 1500) {
                        if (!flags[0] && flags[1]) {
                            String tipText = StepHelper.getTipText(this, currStep, workout.getTitleId(), workout.getArg());
                            showTip(tipText, true);
                        }
                    } else if (phaseTime > 8500 && lastPhaseTime < 8500){
                        // Start speaking a second tip 8.5 seconds in
                        if (!flags[0] && flags[2]) {
                            showTip(workout.getSpeech(), false);
                        }
                    }
                } else if (x == 0) {
                    // A count above 4 moves ahead through skipAhead, but not while speech is still
                    // playing.
                    if (currProgress > 4) {
                        // Skip ahead unless speech is still playing
                        if (!TtsManager.isSpeaking()) {
                            skipAhead(workout);
                        }
                    }
                }

                // A number is spoken only on the tick where the value changes to 1, 2 or 3, so a
                // countdown of 4, 3, 2 speaks "3" and then "2".
                if (currProgress != lastProgress) {
                    if (currProgress == 1 || currProgress == 2 || currProgress == 3) {
                        if (!flags[0] && flags[1]) {
                            TtsManager.getInstance(this).speakSimple(this, String.valueOf(currProgress), true);
                        }
                    }
                }
            }
        }
        tickDelay = workout.getTickDelay();
        // Copying after the cues keeps the next tick comparing against this tick's values.
        lastWorkout.copyFrom(workout);
        if (!isRunning) {
            finishWorkout(true);
        }
        // True only while time remains and the session does not report running, the condition
        // onTick needs to keep ticking.
        return !workout.isRunning() && isRunning;
    }

    private void playWhistle(Context context) {
        volume = DisplayUtils.getVolume(context);
        if (soundPool == null) {
            // API 21 and later use SoundPool.Builder with media usage and music content, older
            // versions the legacy constructor on the music stream; both allow 7 streams.
            if (Build.VERSION.SDK_INT >= 21) {
                SoundPool.Builder builder = new SoundPool.Builder().setMaxStreams(7);
                builder.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                soundPool = builder.build();
            } else {
                soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
            }
        }
        // The first call loads the whistle and plays it once loading completes, storing its sample
        // id; later calls play the stored sample at once. Until the first load completes soundId
        // stays 0, so each call in that window starts another load.
        if (soundId == 0) {
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundId = sampleId;
                    float v = volume;
                    int play = soundPool.play(soundId, v, v, 1, 0, 1f);
                    Log.d("ResultActivity", "sound play return " + play);
                }
            });
            soundPool.load(context, R.raw.td_whistle, 1);
        } else {
            float v = volume;
            int play = soundPool.play(soundId, v, v, 1, 0, 1.0f);
            Log.d("ResultActivity", "sound play again return " + play);
        }
    }

    public void updateWorkoutState(boolean starting) {
        if (workout == null) {
            return;
        }
        // Pending ticks are cleared here and a fresh one is sent after 20 ms, so the new state is
        // picked up quickly.
        handler.removeMessages(0);

        int msg;
        if (starting) {
            workout.start();
            msg = 7;
        } else {
            // Stopping also clears the shared StepHelper.tipsMuted flag.
            StepHelper.tipsMuted = false;
            workout.stop();
            msg = 8;
        }
        // Starting announces text 7 and stopping text 8; a found text replaces any queued speech,
        // but is spoken only when flags[0] is clear.
        String messageString = AssetTextPicker.pickString(this, -1, msg);
        if (messageString != null) {
            handler.removeMessages(5);
            if (!StepHelper.getTypeFlags(this, 0)[0]) {
                showTip(messageString, false);
            }
        }
        handler.sendEmptyMessageDelayed(0, 20);
    }

    @Override
    public void onFragmentEvent(PageFragment.Event event) {
        // Event codes sent by the page fragments
        switch (event.type) {
            case 4097:
                // event.data must be a non-null Boolean here, since it is unboxed directly.
                setPausedState((Boolean) event.data);
                break;
            case 4105:
                // Resumes first, then resets the session.
                setPausedState(false);
                if (workout != null) {
                    workout.reset();
                }
                break;
            case 4099:
                finishWorkout(true);
                break;
            case 4104:
                startSummaryActivity();
                break;
            case 4103:
                applyStopState((Boolean) event.data);
                break;
            default:
                break;
        }
    }

    private void applyStopState(boolean on) {
        if (workout != null) {
            // If the session has no time left once the flag is set, the workout ends with a
            // summary.
            workout.setStopped(on);
            if (workout.getRemaining() <= 0) {
                finishWorkout(true);
            }
        }
    }

    @Override
    public String getPageName() {
        return currentFragment != null ? currentFragment.getScreenName() : "StretchActivity";
    }

    public static void startStretchActivity(Context context, int type, Object obj) {
        Intent intent = new Intent(context, StretchActivity.class);
        // The type goes under "key_type", which onCreate reads.
        intent.putExtra("key_type", type);
        ActivityLauncher.launch(context, intent);
    }
}
