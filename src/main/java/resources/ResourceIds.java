/*
 * Holds integer resource identifiers as static constants grouped into nested classes.
 * FontFamilyAttrs pairs two attribute id arrays with index constants that give positions within
 * those arrays, and ViewIds lists single integer ids.
 */
package resources;

public final class ResourceIds {

    /**
     * Each index constant names a position in one of the arrays, so FontFamilyFont_font = 3
     * selects the fourth entry of FontFamilyFont.
     */
    public static final class FontFamilyAttrs {
        public static final int[] FontFamily = new int[]{2130968735, 2130968736, 2130968737, 2130968738, 2130968739, 2130968740};
        /**
         * Lookups must go through the index constants, since the order of their names does not
         * follow the array: android_fontWeight is 1 and android_fontStyle is 2.
         */
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130968733, 2130968741, 2130968742};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        /**
         * These six indexes cover positions 0 to 5 of the six-entry FontFamily array, one each, in
         * the order they are listed.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }

    /**
     * Each value here is distinct, and they rise in the order listed, from action_container to
     * title.
     */
    public static final class ViewIds {
        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296273;
        public static final int action_text = 2131296279;
        public static final int actions = 2131296280;
        public static final int async = 2131296286;
        public static final int blocking = 2131296290;
        public static final int chronometer = 2131296304;
        public static final int forever = 2131296364;
        public static final int icon = 2131296369;
        public static final int icon_group = 2131296370;
        public static final int info = 2131296373;
        public static final int italic = 2131296374;
        public static final int line1 = 2131296378;
        public static final int line3 = 2131296379;
        public static final int normal = 2131296391;
        public static final int notification_background = 2131296392;
        public static final int notification_main_column = 2131296393;
        public static final int notification_main_column_container = 2131296394;
        public static final int right_icon = 2131296409;
        public static final int right_side = 2131296410;
        public static final int tag_transition_group = 2131296452;
        public static final int text = 2131296457;
        public static final int text2 = 2131296458;
        public static final int time = 2131296464;
        public static final int title = 2131296465;
    }
}
