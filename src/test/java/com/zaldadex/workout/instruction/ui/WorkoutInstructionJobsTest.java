/*
 * Drives WorkoutDownloadInsActivity through Robolectric with a WorkoutData passed as the
 * workout_data extra, laying out its list by hand. It checks the rows, the bottom button's text
 * and state, and the lock overlay as the user clicks and as download and unlock events arrive on
 * the default EventBus. Downloads cannot complete here, so the cases follow the fallback paths.
 * Two more cases unpack a crafted archive with ZipExtractor and bind InstructionAdapter directly
 * for timed and counted rows.
 */
package com.zaldadex.workout.instruction.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;
import com.zaldadex.workout.instruction.adapter.InstructionAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.action.ActionCache;
import app.support.ZipExtractor;
import pedometer.steptracker.calorieburner.stepcounter.R;
import unnamed.UnlockWorkoutEvent;
import unnamed.WorkoutDownloadEvent;
import unnamed.WorkoutData;
import workoutdata.DownloadUtils;

/** The workout-instruction library (job E6): a workout's action list, its download and its lock. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class WorkoutInstructionJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds workout 77 with a time of 450 and the single entry 3 in its sports list, marked
     * available and locked unless unlocked is true; setup() takes the activity through create,
     * start and resume before the list is laid out.
     */
    private WorkoutDownloadInsActivity open(boolean unlocked) {
        WorkoutData data = new WorkoutData();
        data.setId(77L);
        data.setTime(450);
        data.setSportsDataList(Arrays.asList(3));
        data.setAvailable(true);
        data.setUnlocked(unlocked);
        Intent intent = new Intent(app, WorkoutDownloadInsActivity.class).putExtra("workout_data", data);
        WorkoutDownloadInsActivity activity = Robolectric.buildActivity(WorkoutDownloadInsActivity.class, intent).setup().get();
        layOut(activity.getRecyclerView());
        return activity;
    }

    /**
     * RecyclerView creates and binds rows only during layout, so it is measured and laid out in a
     * tall 1080 × 4000 px frame, where every row the cases read exists and getChildAt(i) is
     * adapter position i.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the bottom button shows the text, for up to 5 s. */
    private static void waitForButton(WorkoutDownloadInsActivity activity, String expected) throws InterruptedException {
        // Stops early once the text matches; on timeout it returns quietly, and the caller's
        // assertion reports the failure.
        for (int i = 0; i < 100 && !expected.equals(text(activity.getWindow().getDecorView(), R.id.bottom_btn_text)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aWorkoutNotDownloadedListsNumberedRowsAndOffersTheDownload() {
        WorkoutDownloadInsActivity activity = open(true);
        RecyclerView list = activity.getRecyclerView();

        assertEquals(4, list.getAdapter().getItemCount());
        // 450 s shows as 7 min: the 7.5 minutes are cut to whole minutes, and the entry 3 gives
        // three exercises after the header row.
        assertEquals("7 min \u2022 3 exercises", text(list.getChildAt(0), R.id.recycler_title_tv));
        // Before the download, the rows carry numbered names and hide their time; INVISIBLE keeps
        // the row's space, where GONE would not.
        assertEquals("Exercise 1", text(list.getChildAt(1), R.id.action_name));
        assertEquals("Exercise 3", text(list.getChildAt(3), R.id.action_name));
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.action_time).getVisibility());
        assertEquals("Download", text(activity.getWindow().getDecorView(), R.id.bottom_btn_text));
        assertEquals(View.GONE, activity.findViewById(R.id.lock_layout).getVisibility());
    }

    @Test
    public void aFailedDownloadGoesBackToTheDownloadButton() throws InterruptedException {
        WorkoutDownloadInsActivity activity = open(true);
        // The click switches the button to Downloading at once, before any network work ends.
        activity.findViewById(R.id.bottom_btn_layout).performClick();
        assertEquals("Downloading", text(activity.getWindow().getDecorView(), R.id.bottom_btn_text));

        // The download cannot succeed here, so once its failure reaches the main looper the button
        // must fall back to Download, with state STATE_START and a hidden progress view.
        waitForButton(activity, "Download");
        assertEquals("Download", text(activity.getWindow().getDecorView(), R.id.bottom_btn_text));
        assertEquals(WorkoutDownloadInsActivity.STATE_START, activity.getDownloadState());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
    }

    @Test
    public void aFinishedDownloadThatDoesNotLoadOffersTheDownloadAgain() throws InterruptedException {
        WorkoutDownloadInsActivity activity = open(true);
        // A finished-download event for this workout id arrives through the default EventBus; a
        // fixed 1 s of sleeping and idling lets the activity try to load the workout, which fails.
        EventBus.getDefault().post(new WorkoutDownloadEvent(77L, 3));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Back in STATE_START, the button must start a new download when clicked.
        assertEquals(WorkoutDownloadInsActivity.STATE_START, activity.getDownloadState());
        activity.findViewById(R.id.bottom_btn_layout).performClick();
        assertEquals("Downloading", text(activity.getWindow().getDecorView(), R.id.bottom_btn_text));
    }

    @Test
    public void aLockedWorkoutDownloadsOnlyOnceUnlocked() {
        WorkoutDownloadInsActivity activity = open(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lock_layout).getVisibility());

        // Clicking unlock alone leaves everything as it was: the overlay and the Download text
        // stay until an unlock event comes in.
        activity.findViewById(R.id.btn_unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lock_layout).getVisibility());
        assertEquals("Download", text(activity.getWindow().getDecorView(), R.id.bottom_btn_text));

        // The checks follow without idling, so the event is handled inside post; a successful
        // unlock hides the overlay and starts the download at once.
        EventBus.getDefault().post(new UnlockWorkoutEvent(true));
        assertEquals(View.GONE, activity.findViewById(R.id.lock_layout).getVisibility());
        assertEquals("Downloading", text(activity.getWindow().getDecorView(), R.id.bottom_btn_text));
    }

    /**
     * A downloaded workout archive is unpacked into daily/ID.tmp as DownloadUtils does (here the
     * download itself can't succeed: no server). An entry whose name climbs to a sibling folder is
     * refused before that folder is made.
     */
    @Test
    public void anEntryThatClimbsOutOfTheUnpackFolderIsRefusedBeforeAnyFolderIsMade() throws Exception {
        // The parent of workout 77's folder is the daily folder, which holds both the archive and
        // the unpack folder.
        File daily = DownloadUtils.getWorkoutDir(app, 77L).getParentFile();
        daily.mkdirs();
        File zip = new File(daily, "77.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry name resolves to daily/77.other/a.txt, beside 77.tmp rather than inside
            // it.
            out.putNextEntry(new ZipEntry("../77.other/a.txt"));
            out.write('a');
            out.closeEntry();
        }
        // A one-slot array lets the anonymous listener store the error, since captured locals must
        // be effectively final.
        final Exception[] error = new Exception[1];
        new ZipExtractor(zip.getAbsolutePath(), new File(daily, "77.tmp").getAbsolutePath(), new ZipExtractor.ExtractListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(Exception e) {
                error[0] = e;
            }
        }).extract();

        // The checks come straight after extract(), so the error must already be reported and the
        // sibling folder never created.
        assertNotNull(error[0]);
        assertFalse(new File(daily, "77.other").exists());
    }

    @Test
    public void actionRowsShowSecondsOrRepeatsByUnit() {
        // Unit s shows the time as seconds (30 s), and unit rep shows it as a count (x12).
        ActionListVo timed = new ActionListVo();
        timed.actionId = 1;
        timed.time = 30;
        timed.unit = "s";
        ActionListVo counted = new ActionListVo();
        counted.actionId = 2;
        counted.time = 12;
        counted.unit = "rep";
        Map<Integer, ActionCache> actions = new HashMap<>();
        for (String name : new String[]{"Plank", "Squat"}) {
            ActionCache action = new ActionCache();
            // Ids come from the map size before each put, so Plank gets 1 and Squat gets 2,
            // matching the two actionId values.
            action.id = actions.size() + 1;
            action.name = name;
            actions.put(action.id, action);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(host));
        // WorkoutVo takes id 5, the two rows and the action map, and each row's name is found in
        // the map by its actionId.
        list.setAdapter(new InstructionAdapter(new WorkoutVo(5L, Arrays.asList(timed, counted), null, actions)));
        layOut(list);

        assertEquals("Plank", text(list.getChildAt(0), R.id.action_name));
        assertEquals("30 s", text(list.getChildAt(0), R.id.action_time));
        assertEquals("Squat", text(list.getChildAt(1), R.id.action_name));
        assertEquals("x12", text(list.getChildAt(1), R.id.action_time));
    }
}
