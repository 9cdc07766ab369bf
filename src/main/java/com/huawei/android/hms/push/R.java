package com.huawei.android.hms.push;

public final class R
{

    public static final class string
    {
        public static final int hms_check_failure = 2131558442;
        public static final int hms_check_no_update = 2131558443;
        public static final int hms_checking = 2131558444;
        public static final int hms_update_message = 2131558458;
        public static final int hms_update_message_new = 2131558459;
        public static final int hms_update_title = 2131558460;
        public static final int hms_cancel = 2131558441;
        public static final int hms_retry = 2131558456;
        public static final int hms_download_failure = 2131558446;
        public static final int hms_download_retry = 2131558448;
        public static final int hms_abort = 2131558437;
        public static final int hms_abort_message = 2131558438;
        public static final int hms_downloading_loading = 2131558450;
        public static final int hms_bindfaildlg_title = 2131558440;
        public static final int hms_bindfaildlg_message = 2131558439;
        public static final int hms_confirm = 2131558445;
        public static final int hms_downloading = 2131558449;
        public static final int hms_install_message = 2131558454;
        public static final int hms_update = 2131558457;
        
        public static final int hms_gamebox_name = 2131558452;
        public static final int hms_push_channel = 2131558455;
        
        
        
        public static final int hms_download_no_space = 2131558447;
        public static final int hms_install = 2131558453;
        public static final int hms_downloading_new = 2131558451;

        public static final  int no_available_network_prompt_toast = 2131558461;
        public static final  int getting_message_fail_prompt_toast = 2131558436;
        public static final int connect_server_fail_prompt_toast = 2131558433;
        
        public static final int upsdk_updating = 2131558488;
        public static final int upsdk_cancel = 2131558477;
        public static final int upsdk_app_version = 2131558476;
        public static final int upsdk_app_size = 2131558475;
        public static final int upsdk_install = 2131558481;
        public static final int upsdk_detail = 2131558480;
        public static final int upsdk_app_download_info_new = 2131558474;
        public static final int upsdk_app_dl_installing = 2131558473;
        public static final int upsdk_choice_update = 2131558479;
        public static final int third_app_dl_sure_cancel_download = 2131558471;
        public static final int upsdk_checking_update_prompt = 2131558478;
        public static final int upsdk_update_check_no_new_version = 2131558487;
        public static final int upsdk_ota_title = 2131558486;
        public static final int upsdk_ota_app_name = 2131558482;
        public static final int upsdk_ota_cancel = 2131558483;
        public static final int upsdk_ota_notify_updatebtn = 2131558485;
		public static final int upsdk_ota_force_cancel_new = 2131558484;
		
        public static final int third_app_dl_install_failed = 2131558470;
        public static final int third_app_dl_cancel_download_prompt_ex = 2131558469;
        private string()
        {
        }

    }
    
    public static final class id {
        public static final int action = 2131230726;
        public static final int content_layout = 2131230775;
        public static final int third_app_dl_progressbar = 2131230958;
        public static final int third_app_dl_progress_text = 2131230957;
        public static final int name_textview = 2131230887;
        public static final int appsize_textview = 2131230751;
        public static final int version_textview = 2131230977;
        public static final int version_layout = 2131230976;
        public static final int size_layout = 2131230932;
        public static final int small_btn = 2131230934;
        public static final int right_btn = 2131230904;
        public static final int icon = 2131230863;
        public static final int title = 2131230961;
        public static final int content_textview = 2131230776;
        public static final int divider = 2131230789;
        public static final int download_info_progress = 2131230790;
        public static final int line1 = 2131230872;
        public static final int line3 = 2131230873;
        public static final int linear_buttons = 2131230874;
        public static final int linear_icons = 2131230875;
        public static final int cancel_imageview = 2131230762;
        public static final int name_layout = 2131230886;
        public static final int big_pic = 2131230756;
        public static final int smallicon = 2131230935;
        public static final int status_bar_latest_event_content = 2131230945;
        public static final int text = 2131230950;
        public static final int version = 2131230975;
        
        public static final  int hms_progress_bar = 2131230859;
        public static final  int hms_progress_text = 2131230860;
        public static final  int hms_message_text = 2131230858;
        
        public static final int third_app_warn_text = 2131230959;
        public static final int name = 2131230885;
        public static final int size = 2131230931;

        private id()
        {

        }
    }

    public static final class layout
    {

        public static final int hms_download_progress = 2131361836;
        public static final int hwpush_buttons_layout = 2131361837;
        public static final int hwpush_icons_layout = 2131361838;
        public static final int hwpush_layout2 = 2131361839;
        public static final int hwpush_layout4 = 2131361840;
        public static final int hwpush_layout7 = 2131361841;
        public static final int hwpush_layout8 = 2131361842;

        public static final int upsdk_ota_update_view = 2131361863;
        public static final int upsdk_app_dl_progress_dialog = 2131361862;

        private layout()
        {
        }
    }

    private R()
    {

    }

    public static final class style
    {
        public static final int upsdkDlDialog = 2131624316;
        private style()
        {

        }
    }

    public static final class drawable
    {

        public static final int upsdk_btn_emphasis_normal_layer = 2131165308;
        public static final int upsdk_cancel_normal = 2131165309;
        public static final int upsdk_cancel_pressed = 2131165310;
        public static final int upsdk_third_download_bg = 2131165311;
        public static final int upsdk_update_all_button = 2131165312;

        private drawable()
        {
        }
    }

    public static final class color
    {

        public static final int upsdk_black = 2131034208;
        public static final int upsdk_blue_text_007dff = 2131034209;
        public static final int upsdk_category_button_select_pressed = 2131034210;
        public static final int upsdk_category_button_select_stroke = 2131034211;
        public static final int upsdk_white = 2131034212;

        private color()
        {
        }
    }
    
    public final static class dimen{
      public static final int upsdk_dialog_content_size = 2131099804;
      public static final int upsdk_dialog_subtitle_size = 2131099805;

      private dimen()
      {
      }
    }
}
