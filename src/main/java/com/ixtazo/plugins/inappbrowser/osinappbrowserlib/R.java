package com.ixtazo.plugins.inappbrowser.osinappbrowserlib;

public final class R {
  private R() {}

  public static final class attr {
    public static int backButtonSrc = 2130903101;

    public static int errorTextColor = 2130903238;

    public static int forwardButtonSrc = 2130903272;

    public static int reloadButtonSrc = 2130903483;

    public static int toolbarColor = 2130903580;

    public static int urlColor = 2130903602;

    private attr() {}
  }

  public static final class color {
    public static int errorText = 2131034176;

    public static int errorTextDark = 2131034177;

    public static int navigation_button_dark_theme = 2131034196;

    public static int textPrimary = 2131034219;

    public static int textPrimaryDark = 2131034220;

    public static int tool_bar_dark_theme = 2131034221;

    public static int tool_bar_light_theme = 2131034222;

    public static int urlPrimary = 2131034225;

    public static int urlPrimaryDark = 2131034226;

    private color() {}
  }

  public static final class drawable {
    public static int back_button_black = 2131165263;

    public static int back_button_white = 2131165264;

    public static int forward_button_black = 2131165294;

    public static int forward_button_white = 2131165295;

    public static int reload_button_black = 2131165319;

    public static int reload_button_white = 2131165320;

    private drawable() {}
  }

  public static final class id {
    public static int bottom_toolbar = 2131230813;

    public static int bottom_toolbar_content = 2131230814;

    public static int close_button = 2131230837;

    public static int end_button = 2131230877;

    public static int error_layout = 2131230878;

    public static int error_text = 2131230879;

    public static int loading_layout = 2131230921;

    public static int navigation_buttons = 2131230928;

    public static int navigation_view = 2131230929;

    public static int reload_button = 2131230958;

    public static int start_button = 2131231005;

    public static int toolbar = 2131231035;

    public static int toolbar_content = 2131231036;

    public static int url_text = 2131231045;

    public static int webview = 2131231057;

    private id() {}
  }

  public static final class layout {
    public static int activity_web_view = 2131427356;

    public static int error_layout = 2131427360;

    public static int loading_layout = 2131427363;

    public static int navigation_view = 2131427364;

    private layout() {}
  }

  public static final class string {
    public static int close_button = 2131623973;

    public static int end_button = 2131623994;

    public static int error_screen_text = 2131623995;

    public static int reload_button_text = 2131624010;

    public static int start_button = 2131624012;

    public static int title_activity_osiabweb_view = 2131624014;

    private string() {}
  }

  public static final class style {
    public static int AppTheme_WebView = 2131689477;

    public static int CloseButton = 2131689641;

    public static int InAppToolBar = 2131689642;

    public static int NavigationButton = 2131689643;

    public static int NavigationButton_Back = 2131689644;

    public static int NavigationButton_Forward = 2131689645;

    public static int Theme_Transparent = 2131689756;

    public static int URLBar = 2131689766;

    private style() {}
  }
}
