/*
 * Builds a vertical list of padding rows, one per side, each with a title, a dp label and a seek
 * bar from 0 to 48. addPaddingPicker adds a row and stores that side's starting padding, its saved
 * progress and its bar. Moving a bar writes the new value into that side's field and label, and
 * the getters return the latest values. syncSeekBars moves each known bar to its saved progress.
 */
package com.galsavex.todo.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsavex.todo.R;
import com.galsavex.todo.utils.FileUtils;

public class PaddingPicker extends LinearLayout {

    /**
     * The padding fields hold each side's current dp value, first from addPaddingPicker and then
     * from its bar. The progress fields are stored once and only read by syncSeekBars.
     */
    private int topPadding, rightPadding, bottomPadding, leftPadding, topProgress, rightProgress, bottomProgress, leftProgress;

    /**
     * A bar stays null until a row for its side is added. Adding a second row for the same side
     * replaces the reference, so syncSeekBars only moves the newest bar, while both bars keep
     * writing the same field.
     */
    private SeekBar leftSeekBar, topSeekBar, rightSeekBar, bottomSeekBar;

    public PaddingPicker(Context context) {
        super(context);

        setOrientation(VERTICAL);

        // The container adds 6 dp above the rows and 12 dp below them, with no side padding.
        setPadding(
                0,
                FileUtils.dpToPx(context, 6),
                0,
                FileUtils.dpToPx(context, 12)
        );
    }

    /**
     * SeekBar.setProgress calls the listener when the value changes, so syncing also overwrites
     * the padding field. For example, a row added with padding 8 and progress 16 reports
     * getLeftPadding() as 16 and shows "16dp" after a sync. Progress above 48 is clamped to 48.
     */
    public void syncSeekBars() {
        if (leftSeekBar != null) {
            leftSeekBar.setProgress(leftProgress);
        }
        if (topSeekBar != null) {
            topSeekBar.setProgress(topProgress);
        }
        if (rightSeekBar != null) {
            rightSeekBar.setProgress(rightProgress);
        }
        if (bottomSeekBar != null) {
            bottomSeekBar.setProgress(bottomProgress);
        }
    }

    /**
     * which: 0 left, 1 top, 2 right, 3 bottom. Any other value still adds a row, but without a
     * title and without being tracked. padding is the starting dp value and the bar position.
     */
    public void addPaddingPicker(final int which, final int padding, int progress) {
        // The row is inflated with no parent, so its root layout params from XML are dropped.
        // addView then gives it LinearLayout's default vertical params.
        View paddingPicker = inflate(getContext(), R.layout.padding_picker, null);

        TextView title = (TextView) paddingPicker.findViewById(R.id.padding_title);
        final TextView value = (TextView) paddingPicker.findViewById(R.id.padding_value);
        SeekBar seekBar = (SeekBar) paddingPicker.findViewById(R.id.padding_seek_bar);
        switch (which) {
            case 0:
                leftPadding = padding;
                leftProgress = progress;
                leftSeekBar = seekBar;
                title.setText(R.string.customize_padding_picker_left);
                break;
            case 1:
                topPadding = padding;
                topProgress = progress;
                topSeekBar = seekBar;
                title.setText(R.string.customize_padding_picker_top);
                break;
            case 2:
                rightPadding = padding;
                rightProgress = progress;
                rightSeekBar = seekBar;
                title.setText(R.string.customize_padding_picker_right);
                break;
            case 3:
                bottomPadding = padding;
                bottomProgress = progress;
                bottomSeekBar = seekBar;
                title.setText(R.string.customize_padding_picker_bottom);
                break;
        }

        value.setText(padding + "dp");
        // The range is 0 to 48 dp. A larger padding puts the bar at 48 but stays as-is in the field
        // and the label until the bar moves.
        seekBar.setMax(48);
        // This setProgress runs before the listener is attached, so it does not call
        // onProgressChanged. The field therefore keeps padding as given, even above 48.
        seekBar.setProgress(padding);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so changes made in code, such as those from
                // syncSeekBars, also update the fields. For a which outside 0 to 3, only the label
                // changes.
                switch (which) {
                    case 0:
                        leftPadding = progress;
                        break;
                    case 1:
                        topPadding = progress;
                        break;
                    case 2:
                        rightPadding = progress;
                        break;
                    case 3:
                        bottomPadding = progress;
                        break;
                }
                value.setText(progress + "dp");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        addView(paddingPicker);
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public int getRightPadding() {
        return rightPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }
}
