package id.arus.keuangan;

/**
 * R class untuk ARUS APK.
 * File ini mendefinisikan resource reference yang dibutuhkan.
 */
public final class R {

    private R() {}

    public static final class style {
        public static int ArusTheme = 0x7F0C0000;
        private style() {}
    }

    public static final class color {
        public static int aruss_lilac_light = 0x7F040003;
        public static int aruss_lilac_mid   = 0x7F040004;
        public static int aruss_lilac_dark  = 0x7F040002;
        private color() {}
    }

    public static final class drawable {
        public static int ic_arus          = 0x7F060017;
        public static int aruss_foreground = 0x7F060001;
        public static int aruss_background = 0x7F060000;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_aruss = 0x7F0A0000;
        private mipmap() {}
    }
}
