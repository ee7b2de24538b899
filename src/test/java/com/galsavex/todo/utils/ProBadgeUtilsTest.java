/*
 * Checks how ProBadgeUtils marks the PRO badge: highlightProBadge styles each badge found in a
 * text, getAppNameWithBadge returns plain text, and getStyledAppName returns the same text with
 * its badge styled. assertBadges is the shared check on span count, placement and size.
 */
package com.galsavex.todo.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProBadgeUtilsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Every badge in a text, and the badge of the styled app name, is superscript at half size; the plain name has none. */
    @Test
    public void badgeStyling() {
        // In "Get PRO now. PRO!" the two badges start at index 4 and index 13.
        assertBadges((Spanned) ProBadgeUtils.highlightProBadge(app, "Get PRO now. PRO!"), 4, 13);
        assertBadges((Spanned) ProBadgeUtils.highlightProBadge(app, "Nothing here"));
        assertEquals("Stuff PRO", ProBadgeUtils.getAppNameWithBadge(app));
        CharSequence styled = ProBadgeUtils.getStyledAppName(app);
        assertEquals("Stuff PRO", styled.toString());
        // Index 6 is where PRO starts after "Stuff ".
        assertBadges((Spanned) styled, 6);
    }

    /**
     * Expects exactly one superscript span and one size span for each start, each covering three
     * characters (the length of PRO) at half size; with no starts, the text must carry neither
     * kind of span.
     */
    private static void assertBadges(Spanned text, int... starts) {
        SuperscriptSpan[] superscripts = text.getSpans(0, text.length(), SuperscriptSpan.class);
        RelativeSizeSpan[] sizes = text.getSpans(0, text.length(), RelativeSizeSpan.class);
        assertEquals(starts.length, superscripts.length);
        assertEquals(starts.length, sizes.length);
        // The two span arrays are paired by index with starts, so starts must be listed in the
        // order getSpans returns the spans.
        for (int i = 0; i < starts.length; i++) {
            assertEquals(starts[i], text.getSpanStart(superscripts[i]));
            assertEquals(starts[i] + 3, text.getSpanEnd(superscripts[i]));
            assertEquals(starts[i], text.getSpanStart(sizes[i]));
            assertEquals(starts[i] + 3, text.getSpanEnd(sizes[i]));
            assertEquals(0.5f, sizes[i].getSizeChange(), 0);
        }
    }
}
