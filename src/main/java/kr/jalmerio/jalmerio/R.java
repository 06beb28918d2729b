package kr.jalmerio.jalmerio;

public final class R {

    public static final class anim {
        public static int left_in = 2130772006;
        public static int left_out = 2130772007;
        public static int right_in = 2130772023;
        public static int right_out = 2130772024;
        public static int splash_logo_scale = 2130772025;
        public static int splash_logo_scale_custom = 2130772026;

        private anim() {
        }
    }

    public static final class bool {
        public static int com_braze_firebase_cloud_messaging_registration_enabled = 2130968580;
        public static int com_braze_handle_push_deep_links_automatically = 2130968581;
        public static int com_braze_push_adm_messaging_registration_enabled = 2130968582;
        public static int com_braze_push_deep_link_back_stack_activity_enabled = 2130968583;

        private bool() {
        }
    }

    public static final class color {
        public static int black = 2131034151;
        public static int colorAccent = 2131034401;
        public static int colorOnDialogButtonText = 2131034402;
        public static int colorPrimary = 2131034403;
        public static int colorPrimaryDark = 2131034404;
        public static int transparent = 2131035199;
        public static int white = 2131035200;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_rect_black_round30 = 2131165337;
        public static int empty = 2131165598;
        public static int ic_back_black = 2131165605;
        public static int ic_launcher_background = 2131165615;
        public static int ic_launcher_foreground = 2131165616;
        public static int ic_splash_logo_bottom = 2131165625;
        public static int ic_splash_logo_center = 2131165626;
        public static int less_rounded_corners_bottom_with_color_inside_white = 2131165630;
        public static int rounded_corners_with_color_inside_black = 2131165713;
        public static int rounded_corners_with_color_inside_white = 2131165714;
        public static int jalmerio_ic_stat_logo = 2131165718;

        private drawable() {
        }
    }

    public static final class id {
        public static int iv_logo_bottom = 2131231767;
        public static int iv_logo_center = 2131231768;
        public static int iv_splash_logo_bottom = 2131231769;
        public static int iv_splash_logo_center = 2131231770;
        public static int loadingIndicator = 2131231787;
        public static int splash_view_background = 2131231990;
        public static int wrapper = 2131232093;

        private id() {
        }
    }

    public static final class integer {
        public static int com_braze_trigger_action_minimum_time_interval_seconds = 2131296268;

        private integer() {
        }
    }

    public static final class layout {
        public static int activity_hybrid_web = 2131427356;
        public static int activity_spash = 2131427358;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;

        private mipmap() {
        }
    }

    public static final class string {
        public static int CHANNEL_TALK_PLUGIN_KEY = 2131820544;
        public static int FACEBOOK_APP_ID = 2131820545;
        public static int FACEBOOK_CLIENT_TOKEN = 2131820546;
        public static int app_name = 2131820582;
        public static int channel_talk_plugin_key = 2131820915;
        public static int com_braze_default_notification_channel_description = 2131820921;
        public static int com_braze_default_notification_channel_name = 2131820922;
        public static int com_braze_firebase_cloud_messaging_sender_id = 2131820926;
        public static int com_braze_push_deep_link_back_stack_activity_class_name = 2131820934;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131820920;
        public static int default_web_client_id = 2131820980;
        public static int facebook_app_id = 2131820989;
        public static int facebook_client_token = 2131820990;
        public static int firebase_database_url = 2131820998;
        public static int gcm_defaultSenderId = 2131820999;
        public static int google_api_key = 2131821000;
        public static int google_app_id = 2131821001;
        public static int google_crash_reporting_api_key = 2131821002;
        public static int google_storage_bucket = 2131821003;
        public static int project_id = 2131821129;
        public static int string_add_picture_title = 2131821145;
        public static int string_close_promotion = 2131821146;
        public static int string_close_toast = 2131821147;
        public static int string_error_default_body = 2131821148;
        public static int string_error_default_button_positive = 2131821149;
        public static int string_error_default_title = 2131821150;
        public static int string_force_update_remote_config_body = 2131821151;
        public static int string_force_update_remote_config_title = 2131821152;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886091;
        public static int CommonAlertDialogButtonStyle = 2131886576;
        public static int Widget_JalmeRio_CommonAlertDialog = 2131887473;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132017154;

        private xml() {
        }
    }

    private R() {
    }
}
