package com.seldenix.mpfp.lib;

public final class R {

    public static final class drawable {
        public static final int failure = 2130837584;
        public static final int hourglass_icon = 2130837607;
        public static final int ic_delete = 2130837610;
        public static final int ic_launcher = 2130837611;
        public static final int is_elected = 2130837631;
    }

    public static final class string {
        public static final int app_name = 2131034112;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
    }
}
