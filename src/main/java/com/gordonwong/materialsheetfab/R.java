package com.gordonwong.materialsheetfab;

public final class R {

    public static final class color {
        public static final int dim_overlay = 2131492910;
    }

    public static final class interpolator {
        /**
         * MaterialSheetFab loads this interpolator and shares it between its fab, sheet and overlay animators.
         */
        public static final int msf_interpolator = 2131427328;
    }
}
