package com.example.yyimgclearnerlibrary;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int activity_clear = 2131427398;

        private layout() {
        }
    }

    public static final class id {
        public static final int btnClearMask = 2131230870;
        public static final int btnInpaint = 2131230871;
        public static final int btnUndo = 2131230872;
        public static final int bottomButtons = 2131230834;
        public static final int brushSizeBar = 2131230842;
        public static final int drawMaskView = 2131230976;
        public static final int progressBar = 2131231398;
        public static final int progressContainer = 2131231399;
        public static final int seekBarBrushSize = 2131231449;
        public static final int tvBrushSize = 2131231582;
        public static final int tvProgress = 2131231583;

        private id() {
        }
    }

    public static final class drawable {
        public static final int bg_button = 2131165351;
        public static final int bg_progress = 2131165355;
        public static final int ic_launcher_foreground = 2131165472;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558404;
        public static final int ic_launcher_round = 2131558405;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755038;
        public static final int back = 2131755040;
        public static final int brush_size = 2131755048;
        public static final int clear_mask = 2131755054;
        public static final int image_saved = 2131755105;
        public static final int inpaint_failed = 2131755106;
        public static final int inpaint_success = 2131755107;
        public static final int model_load_failed = 2131755162;
        public static final int model_loading = 2131755163;
        public static final int no_image_selected = 2131755228;
        public static final int no_mask_drawn = 2131755229;
        public static final int permission_denied = 2131755240;
        public static final int processing = 2131755247;
        public static final int save_image = 2131755254;
        public static final int select_image = 2131755259;
        public static final int share_image = 2131755270;
        public static final int start_inpaint = 2131755274;

        private string() {
        }
    }

    public static final class color {
        public static final int accent = 2131034144;
        public static final int black = 2131034182;
        public static final int colorAccent = 2131034202;
        public static final int colorPrimary = 2131034205;
        public static final int colorPrimaryDark = 2131034206;
        public static final int gray = 2131034271;
        public static final int gray_light = 2131034273;
        public static final int mask_color = 2131034715;
        public static final int red = 2131034952;
        public static final int transparent = 2131034995;
        public static final int white = 2131035010;

        private color() {
        }
    }

    public static final class style {
        public static final int Theme_ImageInpainting = 2131821164;

        private style() {
        }
    }
}
