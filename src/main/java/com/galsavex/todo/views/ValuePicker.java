/*
 * Edits a single double with a seek bar, a value label and a unit label, in one of two modes: a
 * 0–1 fraction shown as a percent, or a text size from 10 to 20 sp on a 0–100 bar. setMode has to
 * come first, because the listener and setCurrentValue both branch on mode and do nothing for any
 * other value. A drag by the user turns progress into a value through setCurrentValue, which
 * updates the field, the label and the bar together.
 */
package com.galsavex.todo.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsavex.todo.R;

import java.text.DecimalFormat;

public class ValuePicker extends FrameLayout {

    private double currentValue;

    private TextView valueText, unitText;

    private SeekBar valueSeekBar;

    // 1 = percent, 2 = sp
    private int mode;

    public ValuePicker(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        View valuePicker = inflate(getContext(), R.layout.value_picker, null);
        valueText = (TextView) valuePicker.findViewById(R.id.value_text_view);
        unitText = (TextView) valuePicker.findViewById(R.id.value_unit_text_view);
        valueSeekBar = (SeekBar) valuePicker.findViewById(R.id.value_seek_bar);
        valueSeekBar.setMax(100);
        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setCurrentValue calls setProgress, which calls back here with fromUser false.
                // Without this check, setting 0.374 would be rounded to bar step 37 and stored as
                // 0.37.
                if (fromUser) {
                    switch (mode) {
                        case 1:
                            setCurrentValue(progress / 100d);
                            break;
                        case 2:
                            // Each of the 100 steps is 0.1 sp above 10. For example, progress 35
                            // gives 35 / 100 * 10 + 10 = 13.5 sp.
                            setCurrentValue((progress / (double) valueSeekBar.getMax() * 10d) + 10d);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        addView(valuePicker);
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(double value) {
        currentValue = value;

        switch (mode) {
            case 1:
                // The fraction is rounded to a whole percent for both the label and the bar. For
                // example, 0.374 gives 37.
                int prog = (int) Math.round(value * 100d);
                valueText.setText(String.valueOf(prog));
                valueSeekBar.setProgress(prog);
                break;
            case 2:
                valueText.setText(new DecimalFormat("0.0").format(value));
                // This reverses the drag mapping: 13.5 gives (3.5) * 100 / 10 = 35. Values outside
                // 10–20 are clamped to the bar's range, but the label and field keep the value as
                // given.
                valueSeekBar.setProgress((int) ((value - 10d) * valueSeekBar.getMax() / 10d));
        }
    }

    /**
     * Only the unit label changes here; the current value is not redrawn in the new mode's format.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                unitText.setText("%");
                break;
            case 2:
                unitText.setText("sp");
                break;
        }
    }
}
