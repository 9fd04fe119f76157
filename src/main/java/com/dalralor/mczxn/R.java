package com.dalralor.mczxn;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg_progress=0x7f020000;
        public static final int bg_progress_inner=0x7f020001;
        public static final int button=0x7f020002;
        public static final int button_normal=0x7f020003;
        public static final int button_pressed=0x7f020004;
        public static final int download_progress=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int image1=0x7f020007;
        public static final int image2=0x7f020008;
        public static final int image3=0x7f020009;
        public static final int login_bg=0x7f02000a;
        public static final int welcome=0x7f02000b;
    }
    public static final class id {
        public static final int button_download_cancel=0x7f05000a;
        public static final int button_download_ok=0x7f050009;
        public static final int game_gl_surfaceview=0x7f05000c;
        public static final int image_bottom_view=0x7f050004;
        public static final int image_top_view=0x7f050003;
        public static final int image_view=0x7f050000;
        public static final int layout_loading_notify=0x7f050008;
        public static final int progressbar_loading_resource=0x7f050006;
        public static final int show_image_view=0x7f05000d;
        public static final int show_textview_image_content=0x7f05000e;
        public static final int test_button=0x7f050011;
        public static final int test_button1=0x7f050012;
        public static final int test_edittext=0x7f050010;
        public static final int textField=0x7f05000b;
        public static final int textview_image_content=0x7f050001;
        public static final int textview_loading_content=0x7f050007;
        public static final int textview_title=0x7f050005;
        public static final int textview_yanchilibao=0x7f050002;
        public static final int welcome_text_view=0x7f05000f;
    }
    public static final class layout {
        public static final int act_main=0x7f030000;
        public static final int game_demo=0x7f030001;
    }
    public static final class string {
        public static final int app_dpi=0x7f040001;
        public static final int app_name=0x7f040000;
        public static final int label_0=0x7f040003;
        public static final int label_1=0x7f040004;
        public static final int label_10=0x7f04000d;
        public static final int label_11=0x7f04000e;
        public static final int label_12=0x7f04000f;
        public static final int label_13=0x7f040010;
        public static final int label_14=0x7f040011;
        public static final int label_15=0x7f040012;
        public static final int label_16=0x7f040013;
        public static final int label_17=0x7f040014;
        public static final int label_18=0x7f040015;
        public static final int label_19=0x7f040016;
        public static final int label_2=0x7f040005;
        public static final int label_20=0x7f040017;
        public static final int label_21=0x7f040018;
        public static final int label_22=0x7f040019;
        public static final int label_23=0x7f04001a;
        public static final int label_24=0x7f04001b;
        public static final int label_25=0x7f04001c;
        public static final int label_26=0x7f04001d;
        public static final int label_27=0x7f04001e;
        public static final int label_28=0x7f04001f;
        public static final int label_29=0x7f040020;
        public static final int label_3=0x7f040006;
        public static final int label_30=0x7f040021;
        public static final int label_31=0x7f040022;
        public static final int label_32=0x7f040023;
        public static final int label_33=0x7f040024;
        public static final int label_34=0x7f040025;
        public static final int label_35=0x7f040026;
        public static final int label_36=0x7f040027;
        public static final int label_37=0x7f040028;
        public static final int label_38=0x7f040029;
        public static final int label_39=0x7f04002a;
        public static final int label_4=0x7f040007;
        public static final int label_40=0x7f04002b;
        public static final int label_5=0x7f040008;
        public static final int label_6=0x7f040009;
        public static final int label_7=0x7f04000a;
        public static final int label_8=0x7f04000b;
        public static final int label_9=0x7f04000c;
        public static final int tip_empty_account=0x7f040002;
    }
}
