package com.lorroren.app;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 0x7f05006e;
        private color() {}
    }

    public static final class drawable {
        public static int lorroren_mascot = 0x7f07007c;
        public static int ic_notification = 0x7f0700b0;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        private mipmap() {}
    }

    public static final class style {
        public static int Theme_Lorroren = 0x7f100226;
        private style() {}
    }

    public static final class string {
        public static int admob_app_id           = 0x7f0f001b;
        public static int admob_banner_unit_id   = 0x7f0f001c;
        public static int admob_interstitial_unit_id = 0x7f0f001d;
        private string() {}
    }
}
