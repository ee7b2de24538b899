/*
 * Checks how CustomizeSettings' staged public fields relate to its customize_preferences store:
 * hasChanges compares the two, and save, before and after setFlavor("free"), writes nothing.
 */
package com.galsavex.todo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomizeSettingsTest {

    /** Defaults match an empty store; hasChanges compares staged fields with stored values; save writes nothing here. */
    @Test
    public void stagedSettingsAgainstStore() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = app.getSharedPreferences("customize_preferences", Context.MODE_PRIVATE);
        CustomizeSettings settings = new CustomizeSettings(app);
        assertFalse(settings.hasChanges());
        settings.applyDefaults();
        assertFalse(settings.hasChanges());

        preferences.edit().putFloat("background_transparency", 0.5f).putInt("task_padding_left", 30).commit();
        assertTrue(settings.hasChanges());
        // This object was made before the write, so it still reports 0.27, not the stored 0.5.
        assertEquals(0.27f, settings.getBackgroundTransparency(), 0);
        // A new object reads the stored 30.
        assertEquals(30, new CustomizeSettings(app).getTaskPaddingLeft());
        settings.backgroundTransparency = 0.5f;
        assertTrue(settings.hasChanges());
        // -2 counts as matching the stored padding: hasChanges turns false and the getter returns
        // 30.
        settings.taskPaddingLeft = -2;
        assertFalse(settings.hasChanges());
        assertEquals(30, settings.getTaskPaddingLeft());

        settings.taskFontBold = 1;
        settings.save();
        settings.setFlavor("free");
        settings.save();
        // Still only the two entries written above.
        assertEquals(2, preferences.getAll().size());
        assertTrue(settings.hasChanges());
    }
}
