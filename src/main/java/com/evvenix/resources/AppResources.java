/*
 * Holds fixed int ids for drawables and views, split into two nested holder classes. Being static
 * final literals, they are inlined into calling code at compile time, so changing a value means
 * recompiling its users. Nothing here is computed or checked: a lookup works only if a value
 * equals the id the resource build gives that name.
 */
package com.evvenix.resources;

/**
 * @ClassName:AppResources
 * @Description:res资源id常量类
 */
public final class AppResources {

    /**
     * The three drawable ids lie between 2130903249 and 2130903376, below every view id, so the
     * two groups cannot collide.
     */
    public static final class DrawableResources {
        public static final int getui_notification = 2130903249;
        public static final int increment_popup_dialog = 2130903281;
        public static final int notification_inc = 2130903376;
    }

    /**
     * View ids are grouped by name rather than by value. The declared order does not follow
     * numeric order, so a field's neighbours say nothing about its own id.
     */
    public static final class ViewResources {
        public static final int app_name_title = 2131493946;
        public static final int app_logo = 2131493947;
        public static final int app_logo_province = 2131493948;
        public static final int app_name = 2131493949;
        public static final int app_version = 2131493950;
        public static final int app_size = 2131493951;
        public static final int app_need_size = 2131493952;
        /**
         * m_background is 2131493945, one less than app_name_title above it. Together with its
         * neighbours here it fills the contiguous run 2131493945 to 2131493967.
         */
        public static final int m_background = 2131493945;
        public static final int app_progress = 2131493953;
        public static final int click_upload = 2131493954;
        public static final int upload_status = 2131493955;
        /**
         * update (2131493346) and close (2131493471) sit far below the 2131493945 run around them.
         */
        public static final int update = 2131493346;
        public static final int update_msg = 2131493956;
        public static final int update_msg1 = 2131493957;
        public static final int update_msg2 = 2131493958;
        public static final int other_operation = 2131493960;
        /**
         * down_click_linearLayout is 2131493959 and other_operation is 2131493960, so these two
         * are declared in the reverse of their numeric order.
         */
        public static final int down_click_linearLayout = 2131493959;
        public static final int close = 2131493471;
        public static final int wifi_download = 2131493962;
        public static final int manage_app = 2131493961;
        public static final int click_down = 2131493964;
        public static final int click_down_img = 2131493965;
        public static final int next_time = 2131493963;
        public static final int maybe = 2131493966;
        public static final int maybe_list = 2131493967;
        /**
         * Each recommend group takes six consecutive ids. Group 1 runs from 2131493968 to
         * 2131493973, and rec_install1, declared last, holds the third value, 2131493970.
         */
        public static final int recommend_lin1 = 2131493968;
        public static final int recommend_logo1 = 2131493969;
        public static final int recommend_pro1 = 2131493971;
        public static final int status1 = 2131493972;
        public static final int recommend1 = 2131493973;
        public static final int rec_install1 = 2131493970;
        /**
         * Group 2 starts at 2131493974, six above group 1's start, and keeps the same internal
         * order, with rec_install2 third in value.
         */
        public static final int recommend_lin2 = 2131493974;
        public static final int recommend_logo2 = 2131493975;
        public static final int recommend_pro2 = 2131493977;
        public static final int status2 = 2131493978;
        public static final int recommend2 = 2131493979;
        public static final int rec_install2 = 2131493976;
        /**
         * Group 3 repeats the pattern from 2131493980: lin, logo, rec_install, pro, status, then
         * recommend3 at 2131493985.
         */
        public static final int recommend_lin3 = 2131493980;
        public static final int recommend_logo3 = 2131493981;
        public static final int recommend_pro3 = 2131493983;
        public static final int status3 = 2131493984;
        public static final int recommend3 = 2131493985;
        public static final int rec_install3 = 2131493982;
        /**
         * Group 4 spans 2131493986 to 2131493991, the highest values in this run.
         */
        public static final int recommend_lin4 = 2131493986;
        public static final int recommend_logo4 = 2131493987;
        public static final int recommend_pro4 = 2131493989;
        public static final int status4 = 2131493990;
        public static final int recommend4 = 2131493991;
        public static final int rec_install4 = 2131493988;
        /**
         * status is 2131493528, another value outside the neighbouring runs and distinct from
         * status1 to status4.
         */
        public static final int status = 2131493528;
        /**
         * The download and setup ids form one run from 2131494295 to 2131494306, in declared
         * order.
         */
        public static final int download_layout = 2131494295;
        public static final int status_img = 2131494296;
        public static final int status_txt = 2131494297;
        public static final int download_app_name = 2131494298;
        public static final int download_app_version = 2131494299;
        public static final int downlaod_progress_horizontal = 2131494300;
        public static final int setup_layout = 2131494301;
        public static final int setup_app_name = 2131494302;
        public static final int setup_app_version = 2131494303;
        public static final int setup_message = 2131494304;
        public static final int setup_icon = 2131494305;
        public static final int setup_text = 2131494306;
        /**
         * The notification_* ids run from 2131494282 to 2131494294, directly below the download
         * run. notification_right_under_left (2131494290) is declared after the higher fullsize
         * and diffsize values.
         */
        public static final int notification_background = 2131494282;
        public static final int notification_layout = 2131494283;
        public static final int notification_icon = 2131494284;
        public static final int notification_right = 2131494285;
        public static final int notification_right_left = 2131494286;
        public static final int notification_right_top_left = 2131494287;
        public static final int notification_name = 2131494288;
        public static final int notification_version = 2131494289;
        public static final int notification_fullsize = 2131494291;
        public static final int notification_diffsize = 2131494292;
        public static final int notification_right_under_left = 2131494290;
        public static final int notification_update_icon = 2131494293;
        public static final int notification_update_text = 2131494294;
        /**
         * The getui_* view ids occupy 2131493838 to 2131493873, below the run that begins at
         * m_background.
         */
        public static final int getui_notification_bg = 2131493838;
        public static final int getui_notification_icon = 2131493839;
        public static final int getui_notification_date = 2131493840;
        public static final int getui_notification_icon2 = 2131493841;
        public static final int getui_notification_style1 = 2131493842;
        public static final int getui_notification_style1_title = 2131493843;
        public static final int getui_notification_style1_content = 2131493844;
        public static final int getui_notification_style2 = 2131493845;
        public static final int getui_notification__style2_title = 2131493846;
        public static final int getui_notification_style3 = 2131493847;
        public static final int getui_notification_style3_content = 2131493848;
        public static final int getui_notification_style4 = 2131493849;
        public static final int getui_notification_download_content = 2131493850;
        public static final int getui_notification_download_progressbar = 2131493851;
        public static final int getui_bigview_expanded = 2131493852;
        public static final int getui_bigview_banner = 2131493853;
        public static final int getui_notification_headsup = 2131493854;
        public static final int getui_headsup_banner = 2131493855;
        /**
         * The headsup ids are out of declared order: getui_big_imageView_headsup2 (2131493856)
         * falls between getui_headsup_banner and getui_icon_headsup in value.
         */
        public static final int getui_icon_headsup = 2131493857;
        public static final int getui_title_headsup = 2131493858;
        public static final int getui_time_headsup = 2131493859;
        public static final int getui_message_headsup = 2131493860;
        public static final int getui_big_text_headsup = 2131493862;
        public static final int getui_big_imageView_headsup = 2131493861;
        public static final int getui_big_imageView_headsup2 = 2131493856;
        /**
         * getui_big_notification is 2131493868, declared before its icon, date and icon2 fields at
         * 2131493865 to 2131493867.
         */
        public static final int getui_big_notification = 2131493868;
        public static final int getui_big_notification_icon = 2131493865;
        public static final int getui_big_notification_date = 2131493866;
        public static final int getui_big_notification_icon2 = 2131493867;
        public static final int getui_big_notification_title = 2131493869;
        public static final int getui_big_notification_title_center = 2131493870;
        public static final int getui_big_notification_content = 2131493871;
        public static final int getui_big_bigview_defaultView = 2131493872;
        public static final int getui_big_bigtext_defaultView = 2131493873;
        public static final int getui_big_defaultView = 2131493864;
        /**
         * getui_big_default_Content, at 2131493863, is declared last but is not the largest value;
         * getui_big_bigtext_defaultView, at 2131493873, is.
         */
        public static final int getui_big_default_Content = 2131493863;
    }
}
