/*
 * Builds text that shows the pro_badge string as a half-size superscript, either inside a given
 * string or after the app name.
 */
package com.galsavex.todo.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import com.galsavex.todo.R;

public class ProBadgeUtils {
    /**
     * Marks each occurrence of the badge text with superscript and half-size spans. The search
     * resumes one character past each match start, so overlapping occurrences are marked too.
     */
    public static CharSequence highlightProBadge(Context context, String source) {
        Spannable spannable = new SpannableString(source);
        String target = context.getString(R.string.pro_badge);
        int index = source.indexOf(target);

        while (index >= 0) {
            final SuperscriptSpan superscriptSpan = new SuperscriptSpan();
            spannable.setSpan(superscriptSpan, index, index + target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(0.5f), index, index + target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = source.indexOf(target, index + 1);
        }

        return spannable;
    }

    /**
     * A plain-text variant with no spans: the app name and badge joined by one space.
     */
    public static String getAppNameWithBadge(Context context) {
        return context.getString(R.string.app_name) + " " + context.getString(R.string.pro_badge);
    }

    /**
     * Styles only the badge, then joins the name, a space and the badge with TextUtils.concat,
     * which keeps the spans.
     */
    public static CharSequence getStyledAppName(Context context) {
        SpannableString appName = new SpannableString(context.getString(R.string.app_name));
        SpannableString proBadge = new SpannableString(context.getString(R.string.pro_badge));

        SuperscriptSpan superscriptSpan = new SuperscriptSpan();
        proBadge.setSpan(superscriptSpan, 0, proBadge.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        proBadge.setSpan(new RelativeSizeSpan(0.5f), 0, proBadge.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return TextUtils.concat(appName, " ", proBadge);
    }
}
