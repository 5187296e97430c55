package workout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.annotation.Config;

import data.WorkoutGroup;

/**
 * The saved group order of a daily category, as the category list and the reorder page read it.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class GroupUtilsTest {

    @Test
    public void savedOrderKeepsKnownGroupsAndAppendsNewOnes() {
        // "5" is gone from the category, "2" is new since the order was saved.
        assertFalse(GroupUtils.isSameOrder("0,1,2", "1,5,0"));
        assertArrayEquals(new String[]{"1", "0", "2"}, GroupUtils.mergeOrder("0,1,2", "1,5,0"));
        assertTrue(GroupUtils.isSameOrder("0,1", "1,0"));
    }

    @Test
    public void categoryGroupsAreThoseWithWorkouts() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("7,8", GroupUtils.toOrderString(GroupUtils.getGroups(app, 6)));
        assertTrue(GroupUtils.getGroups(app, 99).isEmpty());
        assertEquals(WorkoutGroup.FACE_YOGA.getId(), GroupUtils.getWorkout(65).getGroupId());
    }
}
