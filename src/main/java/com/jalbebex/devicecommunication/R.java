package com.jalbebex.devicecommunication;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f020119;
    }
    public static final class string {
        public static final int ScanCam_3=0x7f0d003c;
		public static final int menu_settings = 0x7f0d02cb;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0e0000;

        /**
         * Application theme.
         */
        public static final int AppTheme = 0x7f0e0001;
    }
}
