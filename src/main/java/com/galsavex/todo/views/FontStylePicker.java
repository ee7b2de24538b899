/*
 * Inflates a panel with a typeface radio group and bold, italic and capitalized check boxes, and
 * mirrors each choice into an int field: the typeface as an index from 0 to 12, and each style as
 * 1 when checked and 0 otherwise. Listeners on the widgets write the fields as the user changes
 * them. Setters write a field and update its widget, whose listener then stores the same value
 * again. Getters only return the fields, so they reflect the last user change or setter call.
 */
package com.galsavex.todo.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.galsavex.todo.R;

public class FontStylePicker extends FrameLayout {

    private ScrollView scrollView;
    private RadioGroup typefaceGroup;
    private CheckBox boldCheckBox;
    private CheckBox italicCheckBox;
    private CheckBox capitalizedCheckBox;

    /**
     * Index into the fixed typeface list; it stays 0 until the group listener or setTypeface sets
     * it.
     */
    private int typeface;
    /**
     * Style flags are stored as 1 for on and 0 for off, matching the check box state.
     */
    private int bold;
    private int italic;
    private int capitalized;

    public FontStylePicker(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflating with a null root builds the panel on its own; addView at the end attaches it
        // to this frame.
        View view = inflate(getContext(), R.layout.font_style_picker, null);

        scrollView = (ScrollView) view.findViewById(R.id.typeface_scroll_view);

        typefaceGroup = (RadioGroup) view.findViewById(R.id.typeface_radio_group);

        boldCheckBox = (CheckBox) view.findViewById(R.id.font_style_bold);

        italicCheckBox = (CheckBox) view.findViewById(R.id.font_style_italic);

        capitalizedCheckBox = (CheckBox) view.findViewById(R.id.font_style_capitalized);

        typefaceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id maps to one index, and setTypeface holds the reverse table, so the
                // two must stay in step; an unlisted id leaves the previous index in place.
                switch (checkedId) {
                    case R.id.typeface_condensed:
                        typeface = 0;
                        break;

                    case R.id.typeface_medium:
                        typeface = 1;
                        break;

                    case R.id.typeface_normal:
                        typeface = 2;
                        break;

                    case R.id.typeface_light:
                        typeface = 3;
                        break;

                    case R.id.typeface_thin:
                        typeface = 4;
                        break;

                    case R.id.typeface_black:
                        typeface = 5;
                        break;

                    case R.id.typeface_condensed_light:
                        typeface = 6;
                        break;

                    case R.id.typeface_serif:
                        typeface = 7;
                        break;

                    case R.id.typeface_monospace:
                        typeface = 8;
                        break;

                    case R.id.typeface_serif_monospace:
                        typeface = 9;
                        break;

                    case R.id.typeface_casual:
                        typeface = 10;
                        break;

                    case R.id.typeface_cursive:
                        typeface = 11;
                        break;

                    case R.id.typeface_gothic:
                        typeface = 12;
                        break;

                }

            }
        });

        boldCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                bold = isChecked ? 1 : 0;
            }
        });

        italicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                italic = isChecked ? 1 : 0;
            }
        });

        capitalizedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) { capitalized = isChecked ? 1: 0; }
        });

        addView(view);
    }

    /**
     * Makes the capitalized check box visible; its starting visibility comes from the inflated
     * layout.
     */
    public void showCapitalizedOption() { capitalizedCheckBox.setVisibility(VISIBLE); }

    public void scrollToCheckedTypeface() {
        // Posted so it runs after the pending layout, when button positions and scroll bounds are
        // known. It expects a checked button, and it scrolls that button to the top only if part
        // of the button lies outside the visible rectangle.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                Rect scrollBounds = new Rect();
                // The drawing rect is the visible region in scroll coordinates, so it moves with
                // the scroll position.
                scrollView.getDrawingRect(scrollBounds);

                RadioButton checkedButton = (RadioButton) findViewById(typefaceGroup.getCheckedRadioButtonId());
                float top = checkedButton.getY();
                float bottom = top + checkedButton.getHeight();
                if (top < scrollBounds.top || bottom > scrollBounds.bottom) {
                    scrollView.scrollTo(0, checkedButton.getTop());
                }
            }
        });
    }

    public int getBold() { return bold; }

    public int getCapitalized() { return capitalized; }

    public int getItalic() { return italic; }

    public int getTypeface() { return typeface; }

    /**
     * Any value other than 1 unchecks the box. If that changes the box's state, its listener then
     * rewrites the field to 0, so setBold(2) on a checked box leaves bold at 0.
     */
    public void setBold(int bold) {
        this.bold = bold;
        this.boldCheckBox.setChecked(bold == 1);
    }

    /**
     * Same rule as setBold, applied to the capitalized flag.
     */
    public void setCapitalized(int capitalize) {
        this.capitalized = capitalize;
        this.capitalizedCheckBox.setChecked(capitalize == 1);
    }

    public void setItalic(int italic) {
        this.italic = italic;
        this.italicCheckBox.setChecked(italic == 1);
    }

    /**
     * The field is stored first, and then the matching button is checked, which fires the group
     * listener with the same index; values outside 0 to 12 keep the field but leave the group's
     * checked button unchanged.
     */
    public void setTypeface(int typeface) {
        this.typeface = typeface;
        switch (typeface) {
            case 0:
                typefaceGroup.check(R.id.typeface_condensed);
                break;

            case 1:
                typefaceGroup.check(R.id.typeface_medium);
                break;

            case 2:
                typefaceGroup.check(R.id.typeface_normal);
                break;

            case 3:
                typefaceGroup.check(R.id.typeface_light);
                break;

            case 4:
                typefaceGroup.check(R.id.typeface_thin);
                break;

            case 5:
                typefaceGroup.check(R.id.typeface_black);
                break;

            case 6:
                typefaceGroup.check(R.id.typeface_condensed_light);
                break;

            case 7:
                typefaceGroup.check(R.id.typeface_serif);
                break;

            case 8:
                typefaceGroup.check(R.id.typeface_monospace);
                break;

            case 9:
                typefaceGroup.check(R.id.typeface_serif_monospace);
                break;

            case 10:
                typefaceGroup.check(R.id.typeface_casual);
                break;

            case 11:
                typefaceGroup.check(R.id.typeface_cursive);
                break;

            case 12:
                typefaceGroup.check(R.id.typeface_gothic);
                break;

        }
    }
}
