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
        parcel.setDataPosition(0);
        Task copy = parcel.readParcelable(Task.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    /** A task and its category survive a parcel round trip; a task without a category keeps it null. */
    @Test
    public void taskAndCategoryRoundTrip() {
        Task task = new Task();
        task.priority = 42;
        task.text = "Report";
        task.dueDate = -1234567890123L;
        task.completed = true;
        task.category = new Category();
        task.category.position = 7;
        task.category.title = "Work";
        task.category.itemCount = 2;
        task.category.sortOrder = 0xff123456;
        task.category.hidden = true;
        Task copy = roundTrip(task);
        assertEquals(42, copy.priority);
        assertEquals("Report", copy.text);
        assertEquals(-1234567890123L, copy.dueDate);
        assertTrue(copy.completed);
        assertEquals(7, copy.category.position);
        assertEquals("Work", copy.category.title);
        assertEquals(2, copy.category.itemCount);
        assertEquals(0xff123456, copy.category.sortOrder);
        assertTrue(copy.category.hidden);

        task.category = null;
        assertNull(roundTrip(task).category);
    }
}
