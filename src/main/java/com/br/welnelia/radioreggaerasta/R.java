package com.br.welnelia.radioreggaerasta;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131099681;
        public static int ic_launcher_background = 2131099752;
        public static int white = 2131100603;

        private color() {
        }
    }

    public static final class drawable {
        public static int album_placeholder = 2131230840;
        public static int background_fundo = 2131230843;
        public static int ic_exit = 2131230945;
        public static int ic_facebook = 2131230948;
        public static int ic_instagram = 2131230949;
        public static int ic_launcher_background = 2131230951;
        public static int ic_launcher_foreground = 2131230952;
        public static int ic_pause = 2131230961;
        public static int ic_play = 2131230962;
        public static int ic_site = 2131230964;
        public static int ic_whatsapp = 2131230965;
        public static int ic_x = 2131230966;
        public static int ic_youtube = 2131230967;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnExit = 2131361898;
        public static int btnFacebook = 2131361899;
        public static int btnInstagram = 2131361900;
        public static int btnPlayPause = 2131361901;
        public static int btnSite = 2131361902;
        public static int btnWhatsapp = 2131361903;
        public static int btnX = 2131361904;
        public static int btnYoutube = 2131361905;
        public static int guidelineCenter = 2131362071;
        public static int imgAlbum = 2131362087;
        public static int layoutSocial = 2131362101;
        public static int main = 2131362111;
        public static int seekVolume = 2131362267;
        public static int txtAppName = 2131362366;
        public static int txtArtistName = 2131362367;
        public static int txtSongName = 2131362368;
        public static int webViewChat = 2131362369;
        public static int webViewVideo = 2131362370;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131558428;
        public static int activity_studio_live = 2131558429;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131820572;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_RadioReggaeRasta = 2131886199;
        public static int Theme_RadioReggaeRasta = 2131886814;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {
        }
    }
}
