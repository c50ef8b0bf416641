package com.qw.soul;

public final class R {
    private R() {}
    
    public static final class string {
        public static final int permission_calender = 0x7f0f013b;
        public static final int permission_call = 0x7f0f013c;
        public static final int permission_camera = 0x7f0f013d;
        public static final int permission_contact = 0x7f0f013e;
        public static final int permission_jump_failed = 0x7f0f013f;
        public static final int permission_location = 0x7f0f0140;
        public static final int permission_microphone = 0x7f0f0141;
        public static final int permission_phone_status = 0x7f0f0142;
        public static final int permission_sensor = 0x7f0f0143;
        public static final int permission_sms = 0x7f0f0144;
        public static final int permission_storage = 0x7f0f0145;
        public static final int permission_undefined = 0x7f0f0146;
        
        private string() {}
    }
}
