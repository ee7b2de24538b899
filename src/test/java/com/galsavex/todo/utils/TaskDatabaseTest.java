/*
 * Checks that TaskDatabase keeps category positions dense, from 0 with no gap, across a delete and
 * a restore, using the categories a new database returns under Robolectric.
 */
package com.galsavex.todo.utils;

import static org.junit.Assert.assertEquals;

import app.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskDatabaseTest {

    /**
     * Deleting renumbers the positions from 0 without a gap; restoring puts the category back at its
     * old place with its old id and renumbers again.
     */
    @Test
    public void deleteAndRestoreCategoryRenumber() {
        TaskDatabase db = new TaskDatabase(RuntimeEnvironment.getApplication());
        // Index 1 is the second category; the test expects it to be Tomorrow, and expects Someday
        // to move up to index 1 once it is gone.
        Category tomorrow = db.getCategories().get(1);
        db.deleteCategory(tomorrow);
        List<Category> left = db.getCategories();
        assertEquals(3, left.size());
        for (int i = 0; i < left.size(); i++) {
            assertEquals(i, left.get(i).position);
        }
        assertEquals("Someday", left.get(1).title);

        // The same Category object that was deleted is passed back, so its id and title are what
        // the restore must bring back at index 1.
        db.restoreCategory(tomorrow);
        List<Category> restored = db.getCategories();
        assertEquals(tomorrow.id, restored.get(1).id);
        assertEquals("Tomorrow", restored.get(1).title);
        for (int i = 0; i < restored.size(); i++) {
            assertEquals(i, restored.get(i).position);
        }
    }
}
