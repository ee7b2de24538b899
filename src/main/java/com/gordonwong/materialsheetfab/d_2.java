package com.gordonwong.materialsheetfab;

public final class d_2 {

    public static final class b_2 {
        public static final int dim_overlay = 2131492910;
    }

    public static final class a_2 {
        /**
         * b_2 loads this interpolator and shares it between its fab, sheet and overlay animators.
         */
        public static final int msf_interpolator = 2131427328;
    }
}
