package com.talvelor.shop;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int talvelor_amber = 2131034198;
        public static int talvelor_ink = 2131034199;
        public static int talvelor_navy = 2131034200;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_stat_talvelor = 2131165298;
        public static int talvelor_bell = 2131165312;
        public static int talvelor_check = 2131165313;
        public static int social_ig = 2131165314;
        public static int social_sc = 2131165315;
        public static int social_tt = 2131165316;
        public static int social_wa = 2131165317;
        public static int social_x = 2131165318;
    }

    public static final class font {
        private font() {}

        public static int alexandria_black = 2131230720;
        public static int alexandria_bold = 2131230721;
        public static int alexandria_extra_bold = 2131230722;
        public static int alexandria_medium = 2131230723;
        public static int alexandria_regular = 2131230724;
        public static int alexandria_semi_bold = 2131230725;
        public static int plex_bold = 2131230726;
        public static int plex_medium = 2131230727;
        public static int plex_regular = 2131230728;
        public static int plex_semi_bold = 2131230729;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
    }

    public static final class raw {
        private raw() {}

        public static int chime = 2131623936;
        public static int ring = 2131623937;
        public static int urgent = 2131623938;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131689500;
    }

    public static final class style {
        private style() {}

        public static int Theme_Talvelor = 2131755279;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2131886080;
    }
}
