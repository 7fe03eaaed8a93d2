package com.DrameRo;

public final class R {
    
    public static final class string {
		public static final int app_name = 0x7f06003d;
        public static final int hello_world = 0x7f0600ad;
        public static final int menu_settings = 0x7f0600bc;
    }
    
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a0004;

		public static final int AppTheme = 0x7f0a0083;
    }
}
