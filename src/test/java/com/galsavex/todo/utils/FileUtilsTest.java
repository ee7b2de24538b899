/*
 * Checks FileUtils.isValidFileName against names that should pass and names that should be
 * rejected, running under Robolectric.
 */
package com.galsavex.todo.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /** Empty names, a leading dot and any of / \ : * ? " < > | or tab are rejected; other names pass. */
    @Test
    public void isValidFileNameRules() {
        assertTrue(FileUtils.isValidFileName("Stuff-20240131-235959"));
        assertTrue(FileUtils.isValidFileName("my backup.v2"));
        assertFalse(FileUtils.isValidFileName(""));
        assertFalse(FileUtils.isValidFileName(".hidden"));
        // Each forbidden character is put between two letters, and the assertion message is that
        // name, so a failure shows which character got through.
        for (char c : "/\\:*?\"<>|\t".toCharArray()) {
            assertFalse("a" + c + "b", FileUtils.isValidFileName("a" + c + "b"));
        }
    }
}
