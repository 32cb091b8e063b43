package androidx.viewpager;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130903096;
        public static final int font = 2130903595;
        public static final int fontProviderAuthority = 2130903597;
        public static final int fontProviderCerts = 2130903598;
        public static final int fontProviderFetchStrategy = 2130903600;
        public static final int fontProviderFetchTimeout = 2130903601;
        public static final int fontProviderPackage = 2130903602;
        public static final int fontProviderQuery = 2130903603;
        public static final int fontStyle = 2130903605;
        public static final int fontVariationSettings = 2130903606;
        public static final int fontWeight = 2130903607;
        public static final int ttcIndex = 2130904393;

        private attr() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131035190;
        public static final int notification_icon_bg_color = 2131035191;
        public static final int ripple_material_light = 2131035422;
        public static final int secondary_text_default_material_light = 2131035484;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099803;
        public static final int compat_button_inset_vertical_material = 2131099804;
        public static final int compat_button_padding_horizontal_material = 2131099805;
        public static final int compat_button_padding_vertical_material = 2131099806;
        public static final int compat_control_corner_material = 2131099807;
        public static final int compat_notification_large_icon_max_height = 2131099808;
        public static final int compat_notification_large_icon_max_width = 2131099809;
        public static final int notification_action_icon_size = 2131100663;
        public static final int notification_action_text_size = 2131100664;
        public static final int notification_big_circle_margin = 2131100665;
        public static final int notification_content_margin_start = 2131100666;
        public static final int notification_large_icon_height = 2131100667;
        public static final int notification_large_icon_width = 2131100668;
        public static final int notification_main_column_padding_top = 2131100669;
        public static final int notification_media_narrow_margin = 2131100670;
        public static final int notification_right_icon_size = 2131100671;
        public static final int notification_right_side_padding_top = 2131100672;
        public static final int notification_small_icon_background_padding = 2131100673;
        public static final int notification_small_icon_size_as_large = 2131100674;
        public static final int notification_subtext_size = 2131100675;
        public static final int notification_top_pad = 2131100676;
        public static final int notification_top_pad_large_text = 2131100677;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165796;
        public static final int notification_bg = 2131165797;
        public static final int notification_bg_low = 2131165798;
        public static final int notification_bg_low_normal = 2131165799;
        public static final int notification_bg_low_pressed = 2131165800;
        public static final int notification_bg_normal = 2131165801;
        public static final int notification_bg_normal_pressed = 2131165802;
        public static final int notification_icon_background = 2131165803;
        public static final int notification_template_icon_bg = 2131165805;
        public static final int notification_template_icon_low_bg = 2131165806;
        public static final int notification_tile_bg = 2131165807;
        public static final int notify_panel_notification_icon_bg = 2131165808;

        private drawable() {}
    }

    public static final class id {
        public static final int action_container = 2131296318;
        public static final int action_divider = 2131296320;
        public static final int action_image = 2131296323;
        public static final int action_text = 2131296338;
        public static final int actions = 2131296339;
        public static final int async = 2131296415;
        public static final int blocking = 2131296461;
        public static final int chronometer = 2131296552;
        public static final int forever = 2131296871;
        public static final int icon = 2131296960;
        public static final int icon_group = 2131296965;
        public static final int info = 2131297070;
        public static final int italic = 2131297172;
        public static final int line1 = 2131297317;
        public static final int line3 = 2131297318;
        public static final int normal = 2131297483;
        public static final int notification_background = 2131297495;
        public static final int notification_main_column = 2131297497;
        public static final int notification_main_column_container = 2131297498;
        public static final int right_icon = 2131298000;
        public static final int right_side = 2131298001;
        public static final int tag_transition_group = 2131298183;
        public static final int tag_unhandled_key_event_manager = 2131298184;
        public static final int tag_unhandled_key_listeners = 2131298185;
        public static final int text = 2131298199;
        public static final int text2 = 2131298201;
        public static final int time = 2131298227;
        public static final int title = 2131298237;

        private id() {}
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361864;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 2131493162;
        public static final int notification_action_tombstone = 2131493163;
        public static final int notification_template_custom_big = 2131493170;
        public static final int notification_template_icon_group = 2131493171;
        public static final int notification_template_part_chronometer = 2131493175;
        public static final int notification_template_part_time = 2131493176;

        private layout() {}
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131886995;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131952399;
        public static final int TextAppearance_Compat_Notification_Info = 2131952400;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131952402;
        public static final int TextAppearance_Compat_Notification_Time = 2131952405;
        public static final int TextAppearance_Compat_Notification_Title = 2131952407;
        public static final int Widget_Compat_NotificationActionContainer = 2131952787;
        public static final int Widget_Compat_NotificationActionText = 2131952788;

        private style() {}
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 0x00000003;
        public static final int ColorStateListItem_android_alpha = 0x00000001;
        public static final int ColorStateListItem_android_color = 0x00000000;
        public static final int ColorStateListItem_android_lStar = 0x00000002;
        public static final int ColorStateListItem_lStar = 0x00000004;
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static final int FontFamilyFont_font = 0x00000005;
        public static final int FontFamilyFont_fontStyle = 0x00000006;
        public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static final int FontFamilyFont_fontWeight = 0x00000008;
        public static final int FontFamilyFont_ttcIndex = 0x00000009;
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFallbackQuery = 0x00000002;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000003;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000004;
        public static final int FontFamily_fontProviderPackage = 0x00000005;
        public static final int FontFamily_fontProviderQuery = 0x00000006;
        public static final int FontFamily_fontProviderSystemFontFamily = 0x00000007;
        public static final int GradientColorItem_android_color = 0x00000000;
        public static final int GradientColorItem_android_offset = 0x00000001;
        public static final int GradientColor_android_centerColor = 0x00000007;
        public static final int GradientColor_android_centerX = 0x00000003;
        public static final int GradientColor_android_centerY = 0x00000004;
        public static final int GradientColor_android_endColor = 0x00000001;
        public static final int GradientColor_android_endX = 0x0000000a;
        public static final int GradientColor_android_endY = 0x0000000b;
        public static final int GradientColor_android_gradientRadius = 0x00000005;
        public static final int GradientColor_android_startColor = 0x00000000;
        public static final int GradientColor_android_startX = 0x00000008;
        public static final int GradientColor_android_startY = 0x00000009;
        public static final int GradientColor_android_tileMode = 0x00000006;
        public static final int GradientColor_android_type = 0x00000002;
        public static final int[] ColorStateListItem = {
                16843173, 16843551, 16844359, 2130903096, 2130903710
        };
        public static final int[] FontFamily = {
                2130903597, 2130903598, 2130903599, 2130903600, 2130903601,
                2130903602, 2130903603, 2130903604
        };
        public static final int[] FontFamilyFont = {
                16844082, 16844083, 16844095, 16844143, 16844144,
                2130903595, 2130903605, 2130903606, 2130903607, 2130904393
        };
        public static final int[] GradientColor = {
                16843165, 16843166, 16843169, 16843170, 16843171,
                16843172, 16843265, 16843275, 16844048, 16844049,
                16844050, 16844051
        };
        public static final int[] GradientColorItem = {
                16843173, 16844052
        };

        private styleable() {}
    }
}
