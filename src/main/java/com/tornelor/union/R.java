package com.tornelor.union;

public final class R {
	public static final class string {
		public static final int core_name =0x7f040000;
		public static final int app_name=0x7f040002;
		public static final int message_push_action =0x7f040001;
		public static final int hint =0x7f040003;
	    public static final int network_error =0x7f040004;
	    public static final int open_network_setting =0x7f040005;
	    public static final int unkown_error =0x7f040006;
	    public static final int exit_game=0x7f040007;
	    public static final int check_version_error=0x7f040008;
	    public static final int sdk_init_error =0x7f040009;
	    public static final int please_install_new_apk =0x7f04000a;
	    public static final int reconnect =0x7f04000b;
	    public static final int restart_game =0x7f04000c;
	}
	
	public static final class layout {
        public static final int dialog_input=0x7f030000;
    }
	
    public static final class drawable {
        public static final int app_icon = 0x7f020000;
    }
    
	public static final class style {
		public static final int AppBaseTheme=0x7f050000;
		public static final int AppTheme=0x7f050001;
	}
	
    public static final class id {
        public static final int layout_root =0x7f060000;
        public static final int layout_content =0x7f060001;
        public static final int edit_input = 0x7f060002;
        public static final int btn_ok = 0x7f060003;
    }
    
    
    public static final class attr {
    }
}
