package androidx.asynclayoutinflater;

public final class R {
    private R() {
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903089, 2130903686};
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;

        public static final int[] FontFamily = {2130903567, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;

        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903565, 2130903575, 2130903576, 2130903577, 2130904311};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;

        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;

        public static final int[] GradientColorItem = {16843173, 16844052};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
    }

    public static final class string {
        private string() {
        }

        public static final int status_bar_notification_info_overflow = 2131886855;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131952070;
        public static final int TextAppearance_Compat_Notification_Info = 2131952071;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131952073;
        public static final int TextAppearance_Compat_Notification_Time = 2131952076;
        public static final int TextAppearance_Compat_Notification_Title = 2131952078;
        public static final int Widget_Compat_NotificationActionContainer = 2131952439;
        public static final int Widget_Compat_NotificationActionText = 2131952440;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131492961;
        public static final int notification_action_tombstone = 2131492962;
        public static final int notification_template_custom_big = 2131492969;
        public static final int notification_template_icon_group = 2131492970;
        public static final int notification_template_part_chronometer = 2131492974;
        public static final int notification_template_part_time = 2131492975;
    }

    public static final class integer {
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 2131361861;
    }

    public static final class id {
        private id() {
        }

        public static final int action_container = 2131296316;
        public static final int action_divider = 2131296318;
        public static final int action_image = 2131296356;
        public static final int action_text = 2131296371;
        public static final int actions = 2131296372;
        public static final int async = 2131296389;
        public static final int blocking = 2131296401;
        public static final int chronometer = 2131296428;
        public static final int forever = 2131296522;
        public static final int icon = 2131296548;
        public static final int icon_group = 2131296549;
        public static final int info = 2131296558;
        public static final int italic = 2131296562;
        public static final int line1 = 2131296575;
        public static final int line3 = 2131296576;
        public static final int normal = 2131296663;
        public static final int notification_background = 2131296665;
        public static final int notification_main_column = 2131296666;
        public static final int notification_main_column_container = 2131296667;
        public static final int right_icon = 2131296720;
        public static final int right_side = 2131296721;
        public static final int tag_transition_group = 2131296807;
        public static final int tag_unhandled_key_event_manager = 2131296808;
        public static final int tag_unhandled_key_listeners = 2131296809;
        public static final int text = 2131296811;
        public static final int text2 = 2131296812;
        public static final int time = 2131296827;
        public static final int title = 2131296828;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131165549;
        public static final int notification_bg = 2131165550;
        public static final int notification_bg_low = 2131165551;
        public static final int notification_bg_low_normal = 2131165552;
        public static final int notification_bg_low_pressed = 2131165553;
        public static final int notification_bg_normal = 2131165554;
        public static final int notification_bg_normal_pressed = 2131165555;
        public static final int notification_icon_background = 2131165556;
        public static final int notification_template_icon_bg = 2131165558;
        public static final int notification_template_icon_low_bg = 2131165559;
        public static final int notification_tile_bg = 2131165560;
        public static final int notify_panel_notification_icon_bg = 2131165561;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131099734;
        public static final int compat_button_inset_vertical_material = 2131099735;
        public static final int compat_button_padding_horizontal_material = 2131099736;
        public static final int compat_button_padding_vertical_material = 2131099737;
        public static final int compat_control_corner_material = 2131099738;
        public static final int compat_notification_large_icon_max_height = 2131099739;
        public static final int compat_notification_large_icon_max_width = 2131099740;
        public static final int notification_action_icon_size = 2131100428;
        public static final int notification_action_text_size = 2131100429;
        public static final int notification_big_circle_margin = 2131100430;
        public static final int notification_content_margin_start = 2131100431;
        public static final int notification_large_icon_height = 2131100432;
        public static final int notification_large_icon_width = 2131100433;
        public static final int notification_main_column_padding_top = 2131100434;
        public static final int notification_media_narrow_margin = 2131100435;
        public static final int notification_right_icon_size = 2131100436;
        public static final int notification_right_side_padding_top = 2131100437;
        public static final int notification_small_icon_background_padding = 2131100438;
        public static final int notification_small_icon_size_as_large = 2131100439;
        public static final int notification_subtext_size = 2131100440;
        public static final int notification_top_pad = 2131100441;
        public static final int notification_top_pad_large_text = 2131100442;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131034875;
        public static final int notification_icon_bg_color = 2131034876;
        public static final int ripple_material_light = 2131034887;
        public static final int secondary_text_default_material_light = 2131034889;
    }

    public static final class attr {
        private attr() {
        }

        public static final int alpha = 2130903089;
        public static final int font = 2130903565;
        public static final int fontProviderAuthority = 2130903567;
        public static final int fontProviderCerts = 2130903568;
        public static final int fontProviderFetchStrategy = 2130903570;
        public static final int fontProviderFetchTimeout = 2130903571;
        public static final int fontProviderPackage = 2130903572;
        public static final int fontProviderQuery = 2130903573;
        public static final int fontStyle = 2130903575;
        public static final int fontVariationSettings = 2130903576;
        public static final int fontWeight = 2130903577;
        public static final int ttcIndex = 2130904311;
    }
}
