/*
 * Pairs a ColorWheel with a hex text field and keeps the two in step. Each touch on the wheel
 * rewrites the field from the wheel's color, and typing a parseable color into the field sets the
 * wheel. Only the wheel holds the color: getColor reads it, and setColor writes it and then
 * refreshes the text.
 */
package com.galsavex.todo.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.galsavex.todo.R;

public class ColorPicker extends FrameLayout {

    private ColorWheel colorWheel;
    private EditText hexEditText;

    public ColorPicker(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.color_picker, null);

        colorWheel = (ColorWheel) view.findViewById(R.id.color_wheel);
        colorWheel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updateHexText();
                // Returning false lets the wheel's own onTouchEvent still receive the touch and
                // move its selection.
                return false;
            }
        });

        hexEditText = (EditText) view.findViewById(R.id.hex_edit_text);
        hexEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The nested setText runs this watcher again with the prefixed text, which then
                // passes the check; typing F into an empty field yields #F.
                if (!s.toString().startsWith("#")) {
                    hexEditText.setText("#" + s);
                }

                // Keeps the cursor at the end of the text after the prefix has been inserted.
                hexEditText.setSelection(hexEditText.getText().length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Partial input such as #FF0 fails to parse and is ignored, and an unchanged color
                // is skipped so text written from the wheel is not fed back into it.
                int color = 0;
                boolean success = true;
                try {
                    color = Color.parseColor(s.toString());
                } catch (Exception e) {
                    success = false;
                }

                if (success && color != getColor()) {
                    colorWheel.setColor(color);
                }
            }
        });

        addView(view);
    }

    private void updateHexText() {
        // Masking drops the alpha byte, so 0xFF3366CC is shown as #3366CC with exactly six digits.
        hexEditText.setText(String.format("#%06X", (0xFFFFFF & getColor())));
    }

    public int getColor() {
        return colorWheel.getColor();
    }

    public void setColor(int color) {
        colorWheel.setColor(color);
        updateHexText();
    }
}
