/*
 * Holds fixed integer resource identifiers in nested constant classes: attribute IDs in Attr,
 * style IDs in StyleRes, and in Styleable, attribute arrays paired with index constants that give
 * each attribute's position within its array. Each Styleable array entry that also appears in Attr
 * uses the same value, so an index constant points at that attribute; for example
 * CoordinatorLayout holds keylines then statusBarBackground, matching CoordinatorLayout_keylines =
 * 0 and CoordinatorLayout_statusBarBackground = 1.
 */
package resources2;

public final class ResourceIds {
    public static final class Attr {
        public final static int coordinatorLayoutStyle = 0x7f040075;
        public final static int keylines = 0x7f0400c0;
        public final static int statusBarBackground = 0x7f040116;
        public final static int layout_anchor = 0x7f0400c3;
        public final static int layout_anchorGravity = 0x7f0400c4;
        public final static int layout_behavior = 0x7f0400c5;
        public final static int layout_dodgeInsetEdges = 0x7f0400c8;
        public final static int layout_insetEdge = 0x7f0400c9;
        public final static int layout_keyline = 0x7f0400ca;
        public final static int font = 0x7f04009d;
        public final static int fontProviderAuthority = 0x7f04009f;
        public final static int fontProviderCerts = 0x7f0400a0;
        public final static int fontProviderFetchStrategy = 0x7f0400a1;
        public final static int fontProviderFetchTimeout = 0x7f0400a2;
        public final static int fontProviderPackage = 0x7f0400a3;
        public final static int fontProviderQuery = 0x7f0400a4;
        public final static int fontStyle = 0x7f0400a5;
        public final static int fontWeight = 0x7f0400a6;
    }

    public static final class StyleRes {
        public final static int Widget_Support_CoordinatorLayout = 0x7f10017f;
        public final static int Widget_Compat_NotificationActionContainer = 0x7f100172;
        public final static int TextAppearance_Compat_Notification_Title = 0x7f1000fc;
        public final static int TextAppearance_Compat_Notification = 0x7f1000f4;
        public final static int TextAppearance_Compat_Notification_Info = 0x7f1000f5;
        public final static int TextAppearance_Compat_Notification_Line2 = 0x7f1000f7;
        public final static int TextAppearance_Compat_Notification_Time = 0x7f1000fa;
        public final static int Widget_Compat_NotificationActionText = 0x7f100173;
    }

    public static final class Styleable {
        /**
         * Entries run fontProviderAuthority, Certs, FetchStrategy, FetchTimeout, Package, Query,
         * the same order as the FontFamily_ index constants 0 to 5 below.
         */
        public final static int[] FontFamily = {0x7f04009f, 0x7f0400a0, 0x7f0400a1, 0x7f0400a2, 0x7f0400a3, 0x7f0400a4};
        /**
         * Its first three entries are not Attr values; the FontFamilyFont_android_ constants name
         * positions 0 to 2, and font, fontStyle and fontWeight sit at 3 to 5.
         */
        public final static int[] FontFamilyFont = {0x1010532, 0x1010533, 0x101053f, 0x7f04009d, 0x7f0400a5, 0x7f0400a6};
        public final static int CoordinatorLayout_statusBarBackground = 1;
        public final static int[] CoordinatorLayout = {0x7f0400c0, 0x7f040116};
        public final static int CoordinatorLayout_keylines = 0;
        /**
         * Position 0 is named by CoordinatorLayout_Layout_android_layout_gravity and is not an
         * Attr value; positions 1 to 6 follow layout_anchor through layout_keyline as listed in
         * Attr.
         */
        public final static int[] CoordinatorLayout_Layout = {0x10100b3, 0x7f0400c3, 0x7f0400c4, 0x7f0400c5, 0x7f0400c8, 0x7f0400c9, 0x7f0400ca};
        public final static int CoordinatorLayout_Layout_layout_anchor = 1;
        public final static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public final static int CoordinatorLayout_Layout_layout_behavior = 3;
        public final static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public final static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public final static int CoordinatorLayout_Layout_layout_keyline = 6;
        public final static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        /**
         * Index constants here are not declared in array order, so each must be matched to its
         * array by value, not by where it sits in this class.
         */
        public final static int FontFamilyFont_android_fontStyle = 2;
        public final static int FontFamilyFont_fontWeight = 5;
        public final static int FontFamilyFont_android_fontWeight = 1;
        public final static int FontFamilyFont_font = 3;
        public final static int FontFamilyFont_android_font = 0;
        public final static int FontFamilyFont_fontStyle = 4;
        public final static int FontFamily_fontProviderPackage = 4;
        public final static int FontFamily_fontProviderAuthority = 0;
        public final static int FontFamily_fontProviderCerts = 1;
        public final static int FontFamily_fontProviderFetchTimeout = 3;
        public final static int FontFamily_fontProviderQuery = 5;
        public final static int FontFamily_fontProviderFetchStrategy = 2;
    }
}
