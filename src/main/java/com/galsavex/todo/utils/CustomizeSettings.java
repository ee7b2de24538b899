/*
 * Keeps widget appearance settings as an edit buffer over a private SharedPreferences file,
 * customize_preferences. Each public field holds -2 until assigned, meaning no pending value. Each
 * getter returns the pending field if there is one, otherwise the stored preference, otherwise a
 * built-in default. applyDefaults fills every field with those defaults, hasChanges reports
 * whether any pending field differs from storage, and save writes the pending fields back. The
 * defaults appear in applyDefaults, the getters and hasChanges, and the keys in the getters,
 * hasChanges and save, so each copy must change together.
 */
package com.galsavex.todo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galsavex.todo.R;

public class CustomizeSettings {
    /**
     * A separate named file, distinct from the default shared preferences that Automator reads.
     */
    private SharedPreferences preferences;

    // Settings
    public int backgroundColor = -2;
    /**
     * -2 is the unset marker for every field, the float ones included. Because it is the marker,
     * no setting can ever hold the value -2 itself.
     */
    public float backgroundTransparency = -2;
    public int roundedCorners = -2;
    public float categoryFontSize = -2;
    public int categoryFontColor = -2;
    public float taskFontSize = -2;
    public int taskFontColor = -2;
    public int widgetPaddingTop = -2;
    public int widgetPaddingBottom = -2;
    public int categoryPaddingLeft = -2;
    public int categoryPaddingTop = -2;
    public int categoryPaddingRight = -2;
    public int categoryPaddingBottom = -2;
    public int taskPaddingLeft = -2;
    public int taskPaddingTop = -2;
    public int taskPaddingRight = -2;
    public int taskPaddingBottom = -2;
    /**
     * Consulted only by save; stays null unless setFlavor is called.
     */
    private String flavor;

    /**
     * Style values: the typefaces are indexes for getFontFamily, and bold, italic and capitalized
     * are ints whose defaults are 1 or 0.
     */
    public int categoryFontTypeface = -2;
    public int categoryFontBold = -2;
    public int categoryFontItalic = -2;
    public int categoryFontCapitalized = -2;
    public int taskFontTypeface = -2;
    public int taskFontBold = -2;
    public int taskFontItalic = -2;

    /**
     * Only binds the preferences file. Every field starts at -2, so a new instance reads purely
     * from storage until fields are assigned.
     */
    public CustomizeSettings(Context context) {
        this.preferences = context.getSharedPreferences("customize_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Sets every field to the same literals the getters fall back to. Afterwards hasChanges is
     * true wherever storage holds something else, and a save writes these values.
     */
    public void applyDefaults() {
        backgroundColor = 0xff000000;
        backgroundTransparency = 0.27f;
        roundedCorners = 0;
        categoryFontSize = 16.5f;
        categoryFontColor = 0xffffffff;
        categoryFontTypeface = 2;
        categoryFontBold = 1;
        categoryFontItalic = 0;
        categoryFontCapitalized = 1;
        taskFontSize = 14.5f;
        taskFontColor = 0xffeeeeee;
        taskFontTypeface = 3;
        taskFontBold = 0;
        taskFontItalic = 0;
        widgetPaddingTop = 16;
        widgetPaddingBottom = 16;
        categoryPaddingLeft = 24;
        categoryPaddingTop = 5;
        categoryPaddingRight = 24;
        categoryPaddingBottom = 5;
        taskPaddingLeft = 24;
        taskPaddingTop = 5;
        taskPaddingRight = 24;
        taskPaddingBottom = 5;
    }

    /**
     * Each getter uses the same lookup: the pending field when it is not -2, else the value stored
     * under its key, else the literal default here. Example: with no edit and nothing stored,
     * getBackgroundTransparency returns 0.27.
     */
    public int getBackgroundColor() {
        return backgroundColor != -2 ? backgroundColor : preferences.getInt("background_color", 0xff000000);
    }

    public float getBackgroundTransparency() {
        return backgroundTransparency != -2 ? backgroundTransparency : preferences.getFloat("background_transparency", 0.27f);
    }

    public int getRoundedCorners() {
        return roundedCorners != -2 ? roundedCorners : preferences.getInt("rounded_corners", 0);
    }

    /**
     * Maps a corner level to a drawable: 1, 2 and 3 pick small, medium and large, and any other
     * value, including the default 0, picks the disabled drawable. It does not read the settings
     * itself, so callers pass in getRoundedCorners().
     */
    public int getRoundedCornersDrawable(int level) {
        switch (level) {
            case 1:
                return R.drawable.rounded_corners_small;
            case 2:
                return R.drawable.rounded_corners_medium;
            case 3:
                return R.drawable.rounded_corners_large;
            default:
                return R.drawable.rounded_corners_disabled;
        }
    }

    public float getCategoryFontSize() {
        return categoryFontSize != -2 ? categoryFontSize : preferences.getFloat("category_font_size", 16.5f);
    }

    public int getCategoryFontColor() {
        return categoryFontColor != -2 ? categoryFontColor : preferences.getInt("category_font_color", 0xffffffff);
    }

    public int getCategoryFontTypeface() {
        // The category default, 2, maps to sans-serif through getFontFamily.
        return categoryFontTypeface != -2 ? categoryFontTypeface : preferences.getInt("key_category_font_style_typeface", 2 /* Regular */);
    }

    /**
     * Maps a typeface index from 0 to 12 to a font family name; any other index falls through and
     * returns the empty initial string.
     */
    public String getFontFamily(int value) {
        String font = "";

        switch (value) {
            case 0: // Condensed
                font = "sans-serif-condensed";
                break;
            case 1: // Medium
                font = "sans-serif-medium";
                break;
            case 2: // Regular
                font = "sans-serif";
                break;
            case 3: // Light
                font = "sans-serif-light";
                break;
            case 4: // Thin
                font = "sans-serif-thin";
                break;
            case 5: // Black
                font = "sans-serif-black";
                break;
            case 6: // Condensed Light
                font = "sans-serif-condensed-light";
                break;
            case 7: // Serif
                font = "serif";
                break;
            case 8: // Monospace
                font = "monospace";
                break;
            case 9: // Serif Monospace
                font = "serif-monospace";
                break;
            case 10: // Casual
                font = "casual";
                break;
            case 11: // Cursive
                font = "cursive";
                break;
            case 12: // Small Caps
                font = "sans-serif-smallcaps";
                break;
        }

        return font;
    }

    public int getCategoryFontBold() {
        return categoryFontBold != -2 ? categoryFontBold : preferences.getInt("key_category_font_style_bold", 1);
    }

    public int getCategoryFontItalic() {
        return categoryFontItalic != -2 ? categoryFontItalic : preferences.getInt("key_category_font_style_italic", 0);
    }

    public int getCategoryFontCapitalized() {
        return categoryFontCapitalized != -2 ? categoryFontCapitalized : preferences.getInt("key_category_font_style_capitalized", 1);
    }

    public float getTaskFontSize() {
        return taskFontSize != -2 ? taskFontSize : preferences.getFloat("task_font_size", 14.5f);
    }

    public int getTaskFontColor() {
        return taskFontColor != -2 ? taskFontColor : preferences.getInt("task_font_color", 0xffeeeeee);
    }

    public int getTaskFontTypeface() {
        // The task default, 3, maps to sans-serif-light through getFontFamily.
        return taskFontTypeface != -2 ? taskFontTypeface : preferences.getInt("key_task_font_style_typeface", 3 /* Light */);
    }

    public int getTaskFontBold() {
        return taskFontBold != -2 ? taskFontBold : preferences.getInt("key_task_font_style_bold", 0);
    }

    public int getTaskFontItalic() {
        return taskFontItalic != -2 ? taskFontItalic : preferences.getInt("key_task_font_style_italic", 0);
    }

    public int getWidgetPaddingTop() {
        return widgetPaddingTop != -2 ? widgetPaddingTop : preferences.getInt("widget_padding_top", 16);
    }

    public int getWidgetPaddingBottom() {
        return widgetPaddingBottom != -2 ? widgetPaddingBottom : preferences.getInt("widget_padding_bottom", 16);
    }

    public int getCategoryPaddingLeft() {
        return categoryPaddingLeft != -2 ? categoryPaddingLeft : preferences.getInt("category_padding_left", 24);
    }

    public int getCategoryPaddingTop() {
        return categoryPaddingTop != -2 ? categoryPaddingTop : preferences.getInt("category_padding_top", 5);
    }

    public int getCategoryPaddingRight() {
        return categoryPaddingRight != -2 ? categoryPaddingRight : preferences.getInt("category_padding_right", 24);
    }

    public int getCategoryPaddingBottom() {
        return categoryPaddingBottom != -2 ? categoryPaddingBottom : preferences.getInt("category_padding_bottom", 5);
    }

    public int getTaskPaddingLeft() {
        return taskPaddingLeft != -2 ? taskPaddingLeft : preferences.getInt("task_padding_left", 24);
    }

    public int getTaskPaddingTop() {
        return taskPaddingTop != -2 ? taskPaddingTop : preferences.getInt("task_padding_top", 5);
    }

    public int getTaskPaddingRight() {
        return taskPaddingRight != -2 ? taskPaddingRight : preferences.getInt("task_padding_right", 24);
    }

    public int getTaskPaddingBottom() {
        return taskPaddingBottom != -2 ? taskPaddingBottom : preferences.getInt("task_padding_bottom", 5);
    }

    /**
     * Affects only save, where a flavor containing m.a is one of its two write conditions.
     */
    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    /**
     * True when at least one field is set and differs from its stored value, judged against the
     * same defaults the getters use. A pending value equal to storage is not a change: setting
     * taskFontSize to 14.5 with nothing stored gives false. Floats are compared with exact
     * inequality.
     */
    public boolean hasChanges() {
        return (backgroundColor != -2 && backgroundColor != preferences.getInt("background_color", 0xff000000))
                || (backgroundTransparency != -2 && backgroundTransparency != preferences.getFloat("background_transparency", 0.27f))
                || (roundedCorners != -2 && roundedCorners != preferences.getInt("rounded_corners", 0))
                || (categoryFontSize != -2 && categoryFontSize != preferences.getFloat("category_font_size", 16.5f))
                || (categoryFontColor != -2 && categoryFontColor != preferences.getInt("category_font_color", 0xffffffff))
                || (categoryFontTypeface != -2 && categoryFontTypeface != preferences.getInt("key_category_font_style_typeface", 2))
                || (categoryFontBold != -2 && categoryFontBold != preferences.getInt("key_category_font_style_bold", 1))
                || (categoryFontItalic != -2 && categoryFontItalic != preferences.getInt("key_category_font_style_italic", 0))
                || (categoryFontCapitalized != -2 && categoryFontCapitalized != preferences.getInt("key_category_font_style_capitalized", 1))
                || (taskFontSize != -2 && taskFontSize != preferences.getFloat("task_font_size", 14.5f))
                || (taskFontColor != -2 && taskFontColor != preferences.getInt("task_font_color", 0xffeeeeee))
                || (taskFontTypeface != -2 && taskFontTypeface != preferences.getInt("key_task_font_style_typeface", 3))
                || (taskFontBold != -2 && taskFontBold != preferences.getInt("key_task_font_style_bold", 0))
                || (taskFontItalic != -2 && taskFontItalic != preferences.getInt("key_task_font_style_italic", 0))
                || (widgetPaddingTop != -2 && widgetPaddingTop != preferences.getInt("widget_padding_top", 16))
                || (widgetPaddingBottom != -2 && widgetPaddingBottom != preferences.getInt("widget_padding_bottom", 16))
                || (categoryPaddingLeft != -2 && categoryPaddingLeft != preferences.getInt("category_padding_left", 24))
                || (categoryPaddingTop != -2 && categoryPaddingTop != preferences.getInt("category_padding_top", 5))
                || (categoryPaddingRight != -2 && categoryPaddingRight != preferences.getInt("category_padding_right", 24))
                || (categoryPaddingBottom != -2 && categoryPaddingBottom != preferences.getInt("category_padding_bottom", 5))
                || (taskPaddingLeft != -2 && taskPaddingLeft != preferences.getInt("task_padding_left", 24))
                || (taskPaddingTop != -2 && taskPaddingTop != preferences.getInt("task_padding_top", 5))
                || (taskPaddingRight != -2 && taskPaddingRight != preferences.getInt("task_padding_right", 24))
                || (taskPaddingBottom != -2 && taskPaddingBottom != preferences.getInt("task_padding_bottom", 5));
    }

    /**
     * Writes only the fields that are set, leaving other keys as they were. Fields are not reset
     * to -2 afterwards, so the getters keep returning the pending values.
     */
    public void save() {
        // Nothing is written unless Build.PRODUCT is exactly oxygen or the flavor given to
        // setFlavor contains m.a; otherwise storage is left unchanged.
        if (Build.PRODUCT.equals("oxygen") || (flavor != null && flavor.contains("m.a"))) {
            SharedPreferences.Editor editor = preferences.edit();

            // Each put below sits behind the same -2 test, so an unset field keeps its stored
            // value or default.
            if (backgroundColor != -2) {
                editor.putInt("background_color", backgroundColor);
            }

            if (backgroundTransparency != -2) {
                editor.putFloat("background_transparency", backgroundTransparency);
            }

            if (roundedCorners != -2) {
                editor.putInt("rounded_corners", roundedCorners);
            }

            // Sizes and transparency are written with putFloat to match their getFloat reads; an
            // int stored under those keys would make the reads throw ClassCastException.
            if (categoryFontSize != -2) {
                editor.putFloat("category_font_size", categoryFontSize);
            }

            if (categoryFontColor != -2) {
                editor.putInt("category_font_color", categoryFontColor);
            }

            if (categoryFontTypeface != -2) {
                editor.putInt("key_category_font_style_typeface", categoryFontTypeface);
            }

            if (categoryFontBold != -2) {
                editor.putInt("key_category_font_style_bold", categoryFontBold);
            }

            if (categoryFontItalic != -2) {
                editor.putInt("key_category_font_style_italic", categoryFontItalic);
            }

            if (categoryFontCapitalized != -2) {
                editor.putInt("key_category_font_style_capitalized", categoryFontCapitalized);
            }

            if (taskFontSize != -2) {
                editor.putFloat("task_font_size", taskFontSize);
            }

            if (taskFontColor != -2) {
                editor.putInt("task_font_color", taskFontColor);
            }

            if (taskFontTypeface != -2) {
                editor.putInt("key_task_font_style_typeface", taskFontTypeface);
            }

            if (taskFontBold != -2) {
                editor.putInt("key_task_font_style_bold", taskFontBold);
            }

            if (taskFontItalic != -2) {
                editor.putInt("key_task_font_style_italic", taskFontItalic);
            }

            if (widgetPaddingTop != -2) {
                editor.putInt("widget_padding_top", widgetPaddingTop);
            }

            if (widgetPaddingBottom != -2) {
                editor.putInt("widget_padding_bottom", widgetPaddingBottom);
            }

            if (categoryPaddingLeft != -2) {
                editor.putInt("category_padding_left", categoryPaddingLeft);
            }

            if (categoryPaddingTop != -2) {
                editor.putInt("category_padding_top", categoryPaddingTop);
            }

            if (categoryPaddingRight != -2) {
                editor.putInt("category_padding_right", categoryPaddingRight);
            }

            if (categoryPaddingBottom != -2) {
                editor.putInt("category_padding_bottom", categoryPaddingBottom);
            }

            if (taskPaddingLeft != -2) {
                editor.putInt("task_padding_left", taskPaddingLeft);
            }

            if (taskPaddingTop != -2) {
                editor.putInt("task_padding_top", taskPaddingTop);
            }

            if (taskPaddingRight != -2) {
                editor.putInt("task_padding_right", taskPaddingRight);
            }

            if (taskPaddingBottom != -2) {
                editor.putInt("task_padding_bottom", taskPaddingBottom);
            }

            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background, so later getters see the new values immediately.
            editor.apply();
        }
    }
}
