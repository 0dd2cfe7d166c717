package com.velderel.bugstick;

public final class R {
    public static final class attr {

        public static final int force_square = 0x7f030080;

        public static final int motion_constraint = 0x7f0300d4;

        public static final int radius = 0x7f0300ee;

        public static final int start_on_first_touch = 0x7f030106;
    }

    public static final class id {
        public static final int Horizontal = 0x7f080003;
        public static final int None = 0x7f080005;
        public static final int Vertical = 0x7f080008;
    }

    public static final class string {
        public static final int app_name = 0x7f0c0020;
    }

    public static final class styleable {
        public static final int Joystick_force_square = 0x00000000;
        public static final int Joystick_motion_constraint = 0x00000001;
        public static final int Joystick_radius = 0x00000002;
        public static final int Joystick_start_on_first_touch = 0x00000003;
        public static final int[] Joystick = { 0x7f030080, 0x7f0300d4, 0x7f0300ee, 0x7f030106 };
    }
}
