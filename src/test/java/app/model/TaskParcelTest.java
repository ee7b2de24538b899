/*
 * Checks that a Task written to an Android Parcel under Robolectric and read back keeps each field
 * the test sets, with its nested Category, and that a missing category stays null.
 */
package app.model;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskParcelTest {

    private static Task roundTrip(Task task) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(task, 0);
        // Rewinds to the start; writing leaves the position at the end, where reading would find
        // nothing.
        parcel.setDataPosition(0);
        Task copy = parcel.readParcelable(Task.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    /** A task and its category survive a parcel round trip; a task without a category keeps it null. */
    @Test
    public void taskAndCategoryRoundTrip() {
        Task task = new Task();
        task.id = 42;
        task.text = "Report";
        // Outside int range, so a long truncated to int would fail the check.
        task.position = -1234567890123L;
        task.completed = true;
        task.category = new Category();
        task.category.id = 7;
        task.category.title = "Work";
        task.category.position = 2;
        // The high bit makes this int negative, so sign handling is covered too.
        task.category.color = 0xff123456;
        task.category.hidden = true;
        Task copy = roundTrip(task);
        assertEquals(42, copy.id);
        assertEquals("Report", copy.text);
        assertEquals(-1234567890123L, copy.position);
        assertTrue(copy.completed);
        assertEquals(7, copy.category.id);
        assertEquals("Work", copy.category.title);
        assertEquals(2, copy.category.position);
        assertEquals(0xff123456, copy.category.color);
        assertTrue(copy.category.hidden);

        task.category = null;
        assertNull(roundTrip(task).category);
    }
}
