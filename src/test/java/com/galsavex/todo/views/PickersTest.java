/*
 * Checks the picker views: ColorPicker with its hex field and ColorWheel, ValuePicker in percent
 * and sp modes, PaddingPicker's per-side bars, and FontStylePicker's typeface radios and style
 * boxes. Each test builds a picker from the application context, lays it out by hand with measure
 * and layout, and feeds input through synthetic touches, an input connection or performClick. The
 * helpers at the end turn a percentage into a seek-bar x position, build exact measure specs and
 * compare colours in HSV within set tolerances.
 */
package com.galsavex.todo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsavex.todo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Hex text follows setColor; typed valid hex moves the wheel; on a 400 px wheel the disc (r 116) sets hue/saturation, the right ring (r 136-168) value. */
    @Test
    public void colorPicker() {
        ColorPicker picker = new ColorPicker(app);
        EditText hex = picker.findViewById(R.id.hex_edit_text);
        ColorWheel wheel = picker.findViewById(R.id.color_wheel);
        // The alpha byte is dropped: hex shows RGB only, and getColor returns the colour fully
        // opaque.
        picker.setColor(0x803366CC);
        assertEquals("#3366CC", hex.getText().toString());
        assertEquals(0xFF3366CC, picker.getColor());
        // A five-digit hex and one with non-hex letters both leave the colour as it was.
        for (String bad : new String[]{"#00FF0", "#GGGGGG"}) {
            type(hex, bad);
            assertEquals(0xFF3366CC, picker.getColor());
        }
        // Hex typed without # is accepted and shown with one added.
        type(hex, "00ff00");
        assertEquals("#00ff00", hex.getText().toString());
        assertEquals(0xFF00FF00, picker.getColor());

        wheel.measure(exactly(400), exactly(400));
        wheel.layout(0, 0, 400, 400);
        // The centre is (200, 200); x 258 is 58 px to the right, half the 116 px disc radius,
        // giving hue 180 at saturation 0.5 and full value.
        touch(wheel, MotionEvent.ACTION_DOWN, 258, 200);
        touch(wheel, MotionEvent.ACTION_UP, 258, 200);
        assertHsv(picker.getColor(), 180, 0.5f, 1);
        assertEquals(picker.getColor(), Color.parseColor(hex.getText().toString()));
        // x 350 is 150 px right of the centre, inside the 136 to 168 ring, and sets value 0.5
        // there.
        touch(wheel, MotionEvent.ACTION_DOWN, 350, 200);
        assertHsv(picker.getColor(), 180, 0.5f, 0.5f);
        // (306, 94) is again 150 px from the centre, now 45 degrees above the right; the ongoing
        // ring drag sets value 0.25.
        touch(wheel, MotionEvent.ACTION_MOVE, 306, 94);
        assertHsv(picker.getColor(), 180, 0.5f, 0.25f);
        int color = picker.getColor();
        // A DOWN 150 px left of the centre, then one 125 px right of it, between disc and ring,
        // leaves the colour unchanged.
        touch(wheel, MotionEvent.ACTION_DOWN, 50, 200);
        touch(wheel, MotionEvent.ACTION_DOWN, 325, 200);
        assertEquals(color, picker.getColor());
        // Drawn at 400 px first, so the 200 px draw below follows a real resize.
        wheel.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));

        // Shrunk to 200 px, every ring and pointer is drawn inside the new size.
        wheel.measure(exactly(200), exactly(200));
        wheel.layout(0, 0, 200, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        wheel.draw(canvas);
        RectF bounds = new RectF();
        // Every path the canvas recorded must fit within 0 to 200 on both axes.
        for (int i = 0; i < shadowOf(canvas).getPathPaintHistoryCount(); i++) {
            shadowOf(canvas).getDrawnPath(i).computeBounds(bounds, true);
            assertTrue(bounds.toString(), new RectF(0, 0, 200, 200).contains(bounds));
        }
    }

    /** Percent and sp modes map value to bar and a user's bar touch back to value. */
    @Test
    public void valuePicker() {
        ValuePicker picker = new ValuePicker(app);
        TextView value = picker.findViewById(R.id.value_text_view);
        TextView unit = picker.findViewById(R.id.value_unit_text_view);
        SeekBar bar = picker.findViewById(R.id.value_seek_bar);
        layout(picker);
        // Mode 1 is percent: 0.42 shows as 42 with bar progress 42.
        picker.setMode(1);
        picker.setCurrentValue(0.42);
        assertEquals("%", unit.getText().toString());
        assertEquals("42", value.getText().toString());
        assertEquals(42, bar.getProgress());
        // A touch at 60% of the track sets the value to 0.6.
        drag(bar, 60);
        assertEquals(0.6, picker.getCurrentValue(), 1e-9);
        assertEquals("60", value.getText().toString());

        picker.setMode(2);
        // Mode 2 is sp: 13.57 is shown rounded to one decimal and puts the bar at 35.
        picker.setCurrentValue(13.57);
        assertEquals("sp", unit.getText().toString());
        assertEquals("13.6", value.getText().toString());
        assertEquals(35, bar.getProgress());
        // The set value is kept exactly; only the text and the bar are rounded.
        assertEquals(13.57, picker.getCurrentValue(), 1e-9);
        drag(bar, 80);
        // A touch at 80% maps back to exactly 18.0 sp.
        assertEquals(18.0, picker.getCurrentValue(), 1e-9);
        assertEquals("18.0", value.getText().toString());
    }

    /** Each added side tracks its bar in dp; syncSeekBars puts the added values back. */
    @Test
    public void paddingPicker() {
        PaddingPicker picker = new PaddingPicker(app);
        // The first argument picks the side: the checks below show 0 as left, 1 as top and 3 as
        // bottom; no right side is added, so getRightPadding stays 0.
        picker.addPaddingPicker(0, 10, 10);
        picker.addPaddingPicker(1, 60, 60);
        picker.addPaddingPicker(3, 5, 5);
        assertEquals(3, picker.getChildCount());
        layout(picker);
        View left = picker.getChildAt(0);
        SeekBar leftBar = left.findViewById(R.id.padding_seek_bar);
        TextView leftValue = left.findViewById(R.id.padding_value);
        assertEquals("Left padding", ((TextView) left.findViewById(R.id.padding_title)).getText().toString());
        assertEquals("10dp", leftValue.getText().toString());
        assertEquals(60, picker.getTopPadding());
        // The top bar shows 48 for an added 60 while getTopPadding still returns 60, because the
        // bars end at 48.
        assertEquals(48, ((SeekBar) picker.getChildAt(1).findViewById(R.id.padding_seek_bar)).getProgress());

        drag(leftBar, 50);
        drag((SeekBar) picker.getChildAt(2).findViewById(R.id.padding_seek_bar), 100);
        // Bars run from 0 to 48 dp, so the left bar at 50% gives 24 and the bottom bar at 100%
        // gives 48.
        assertEquals(24, picker.getLeftPadding());
        assertEquals("24dp", leftValue.getText().toString());
        assertEquals(48, picker.getBottomPadding());
        assertEquals(0, picker.getRightPadding());

        // syncSeekBars moves the bars back to the added values, and the getters and text follow:
        // left 10, bottom 5.
        picker.syncSeekBars();
        assertEquals(10, leftBar.getProgress());
        assertEquals(10, picker.getLeftPadding());
        assertEquals("10dp", leftValue.getText().toString());
        assertEquals(5, picker.getBottomPadding());
    }

    /** Radio buttons map to typeface codes 0-12 both ways; style boxes; capitalized shown on demand; scroll to checked. */
    @Test
    public void fontStylePicker() {
        FontStylePicker picker = new FontStylePicker(app);
        RadioGroup group = picker.findViewById(R.id.typeface_radio_group);
        // Thirteen radio buttons for typeface codes 0 to 12; clicking button i gives code i, and
        // setting code 12 - i checks button 12 - i.
        assertEquals(13, group.getChildCount());
        for (int i = 0; i < 13; i++) {
            group.getChildAt(i).performClick();
            assertEquals(i, picker.getTypeface());
            picker.setTypeface(12 - i);
            assertEquals(group.getChildAt(12 - i).getId(), group.getCheckedRadioButtonId());
            assertEquals(12 - i, picker.getTypeface());
        }
        // Code 20 is outside the buttons: getTypeface still returns 20 while the first button is
        // checked.
        picker.setTypeface(20);
        assertEquals(20, picker.getTypeface());
        assertEquals(group.getChildAt(0).getId(), group.getCheckedRadioButtonId());

        CheckBox bold = picker.findViewById(R.id.font_style_bold);
        CheckBox italic = picker.findViewById(R.id.font_style_italic);
        View capitalized = picker.findViewById(R.id.font_style_capitalized);
        // Each checkbox and its setter agree both ways: a click reads back as 1 through the
        // getter, and a setter call updates the box.
        bold.performClick();
        picker.setItalic(1);
        assertEquals(1, picker.getBold());
        assertTrue(italic.isChecked());
        italic.performClick();
        picker.setBold(0);
        assertEquals(0, picker.getItalic());
        assertFalse(bold.isChecked());
        // The capitalized box stays hidden until showCapitalizedOption is called.
        assertEquals(View.GONE, capitalized.getVisibility());
        picker.showCapitalizedOption();
        assertEquals(View.VISIBLE, capitalized.getVisibility());
        capitalized.performClick();
        assertEquals(1, picker.getCapitalized());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Putting the picker into an activity gives the scroll view a real layout.
        activity.setContentView(picker);
        ScrollView scroll = picker.findViewById(R.id.typeface_scroll_view);
        // Scrolling to typeface 7 puts its button at the top of the scroll view; asking for 9
        // afterwards leaves the scroll where it is.
        scrollTo(picker, 7);
        int serifTop = group.getChildAt(7).getTop();
        assertTrue(serifTop > 0);
        assertEquals(serifTop, scroll.getScrollY());
        scrollTo(picker, 9);
        assertEquals(serifTop, scroll.getScrollY());
    }

    private static void scrollTo(FontStylePicker picker, int typeface) {
        picker.setTypeface(typeface);
        picker.scrollToCheckedTypeface();
        // Runs what the scroll request queued on the main looper before the caller checks the
        // position.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hue must match within 1 degree, saturation and value within 0.01.
     */
    private static void assertHsv(int color, float h, float s, float v) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        assertEquals(h, hsv[0], 1);
        assertEquals(s, hsv[1], 0.01);
        assertEquals(v, hsv[2], 0.01);
    }

    private static void type(EditText edit, String text) {
        // Selects the whole text and commits the new text through an input connection, the way a
        // keyboard replaces it.
        InputConnection ic = edit.onCreateInputConnection(new EditorInfo());
        ic.setSelection(0, edit.length());
        ic.commitText(text, 1);
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    private static void layout(View view) {
        // A fixed 600 px width and an unbounded height, so the view measures to its own height.
        view.measure(exactly(600), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 600, view.getMeasuredHeight());
    }

    private static void drag(SeekBar bar, int percent) {
        // x is the point at the given percent of the track between the left and right padding; for
        // a 600 px bar with 20 px padding on each side, 50% gives 20 + 0.5 × 560 = 300.
        float x = bar.getPaddingLeft() + percent / 100f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    private static void touch(View view, int action, float x, float y) {
        // Both times are 0, so each touch stands alone, with no clock between down and up.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
