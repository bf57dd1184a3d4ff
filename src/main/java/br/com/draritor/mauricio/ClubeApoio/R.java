package br.com.draritor.mauricio.ClubeApoio;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int cdv_background_color = 0x7f05002f;
        public static int cdv_splashscreen_background = 0x7f050030;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_cdv_splashscreen = 0x7f070078;
        public static int screen = 0x7f070089;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0c0000;
    }

    public static final class string {
        private string() {}

        public static int activity_name = 0x7f0e001b;
        public static int app_name = 0x7f0e001d;
        public static int default_web_client_id = 0x7f0e0039;
        public static int firebase_database_url = 0x7f0e0040;
        public static int gcm_defaultSenderId = 0x7f0e0041;
        public static int google_api_key = 0x7f0e0042;
        public static int google_app_id = 0x7f0e0043;
        public static int google_crash_reporting_api_key = 0x7f0e0044;
        public static int google_storage_bucket = 0x7f0e0045;
        public static int launcher_name = 0x7f0e0046;
        public static int notification_channel_description = 0x7f0e0047;
        public static int notification_channel_name = 0x7f0e0048;
        public static int project_id = 0x7f0e0049;
    }

    public static final class style {
        private style() {}

        public static int Theme_App_SplashScreen = 0x7f0f0101;
        public static int Theme_Cordova_App_DayNight = 0x7f0f0118;
    }

    public static final class xml {
        private xml() {}

        public static int cdv_core_file_provider_paths = 0x7f110000;
        public static int config = 0x7f110001;
        public static int network_security_config = 0x7f110004;
    }
}
