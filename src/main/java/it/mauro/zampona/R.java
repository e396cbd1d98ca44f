package it.mauro.zampona;

public final class R {
    public static final class attr {
        public static final int animation=0x7f010002;
        public static final int banner_type=0x7f010001;
        public static final int canShowMR=0x7f010004;
        public static final int placementType=0x7f010003;
        public static final int test_mode=0x7f010000;
    }
    public static final class drawable {
        public static final int button=0x7f020000;
        public static final int gatto2=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int push_icon=0x7f020003;
        public static final int sundroid=0x7f020004;
    }
    public static final class id {
        public static final int buttonA=0x7f070007;
        public static final int buttonB=0x7f070008;
        public static final int buttonC=0x7f070009;
        public static final int buttonD=0x7f07000a;
        public static final int buttonE=0x7f070000;
        public static final int buttonF=0x7f070001;
        public static final int buttonG=0x7f070002;
        public static final int buttonH=0x7f070003;
        public static final int buttonI=0x7f070006;
        public static final int buttonS=0x7f07000b;
        public static final int buttonU=0x7f07000c;
        public static final int buttonV=0x7f07000d;
        public static final int buttonX=0x7f070004;
        public static final int buttonZ=0x7f070005;
        public static final int menu_settings=0x7f07000e;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class menu {
        public static final int activity_main=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int hello_world=0x7f040001;
        public static final int menu_settings=0x7f040002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
    public static final class styleable {
        public static final int[] AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int AdView_animation = 2;
        public static final int AdView_banner_type = 1;
        public static final int AdView_canShowMR = 4;
        public static final int AdView_placementType = 3;
        public static final int AdView_test_mode = 0;
    }
}
