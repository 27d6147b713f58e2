package com.amazonaws.mobilehelper;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int button_style = 0x7f0400a9;
    public static final int text = 0x7f040481;
  }
  public static final class color {
    private color() {}

    public static final int sign_in_separator_color = 0x7f060362;
  }
  public static final class dimen {
    private dimen() {}

    public static final int sign_in_button_height = 0x7f070344;
    public static final int sign_in_button_margin = 0x7f070345;
    public static final int sign_in_button_width = 0x7f070346;
    public static final int sign_in_separator_height = 0x7f070347;
    public static final int user_pools_button_height = 0x7f070379;
    public static final int user_pools_button_text_size = 0x7f07037a;
    public static final int user_pools_form_margin = 0x7f07037b;
    public static final int user_pools_intra_group_separation = 0x7f07037c;
    public static final int user_pools_sign_in_button_margin_top_bottom = 0x7f07037d;
  }
  public static final class id {
    private id() {}

    public static final int confirm_account_button = 0x7f09018e;
    public static final int confirm_account_message1 = 0x7f09018f;
    public static final int confirm_account_message2 = 0x7f090190;
    public static final int confirm_account_title = 0x7f090191;
    public static final int forgot_password_button = 0x7f090244;
    public static final int forgot_password_form = 0x7f090245;
    public static final int forgot_password_message = 0x7f090246;
    public static final int forgot_password_title = 0x7f090247;
    public static final int forgot_password_view = 0x7f090248;
    public static final int large = 0x7f0902d8;
    public static final int mfa_button = 0x7f090352;
    public static final int mfa_form = 0x7f090353;
    public static final int mfa_message = 0x7f090354;
    public static final int mfa_title = 0x7f090355;
    public static final int mfa_view = 0x7f090356;
    public static final int signup_button = 0x7f090484;
    public static final int signup_confirm_form = 0x7f090485;
    public static final int signup_confirm_view = 0x7f090486;
    public static final int signup_form = 0x7f090487;
    public static final int signup_layout = 0x7f090488;
    public static final int signup_message = 0x7f090489;
    public static final int signup_view = 0x7f09048a;
    public static final int small = 0x7f090495;
    public static final int user_pool_sign_in_view_id = 0x7f0905d2;
  }
  public static final class layout {
    private layout() {}

    public static final int activity_forgot_password = 0x7f0c0021;
    public static final int activity_mfa = 0x7f0c0022;
    public static final int activity_sign_in = 0x7f0c0024;
    public static final int activity_sign_up = 0x7f0c0025;
    public static final int activity_sign_up_confirm = 0x7f0c0026;
    public static final int horizontal_sign_in_divider = 0x7f0c006f;
  }
  public static final class string {
    private string() {}

    public static final int email_address_text = 0x7f100153;
    public static final int forgot_password_body = 0x7f1001af;
    public static final int forgot_password_button_hint = 0x7f1001b0;
    public static final int forgot_password_header = 0x7f1001b2;
    public static final int forgot_password_input_code_hint = 0x7f1001b3;
    public static final int given_name_text = 0x7f1001c6;
    public static final int login_failed = 0x7f100232;
    public static final int login_success = 0x7f100233;
    public static final int mfa_code_sent_message = 0x7f100270;
    public static final int mfa_header = 0x7f100271;
    public static final int password_change_failed = 0x7f100304;
    public static final int password_change_success = 0x7f100305;
    public static final int phone_number_text = 0x7f100321;
    public static final int sign_in_button_text = 0x7f1003d3;
    public static final int sign_in_canceled_message_format = 0x7f1003d4;
    public static final int sign_in_email = 0x7f1003d5;
    public static final int sign_in_failure_dialog_title = 0x7f1003d6;
    public static final int sign_in_failure_message_format = 0x7f1003d7;
    public static final int sign_in_forgot_password = 0x7f1003d8;
    public static final int sign_in_hide_password = 0x7f1003d9;
    public static final int sign_in_new_account = 0x7f1003da;
    public static final int sign_in_or = 0x7f1003db;
    public static final int sign_in_password = 0x7f1003dc;
    public static final int sign_in_show_password = 0x7f1003dd;
    public static final int sign_in_succeeded_message_format = 0x7f1003de;
    public static final int sign_in_username = 0x7f1003df;
    public static final int sign_up_confirm_code = 0x7f1003e0;
    public static final int sign_up_confirm_code_sent = 0x7f1003e1;
    public static final int sign_up_confirm_enter_code = 0x7f1003e2;
    public static final int sign_up_confirm_failed = 0x7f1003e3;
    public static final int sign_up_confirm_success = 0x7f1003e4;
    public static final int sign_up_confirm_text = 0x7f1003e5;
    public static final int sign_up_confirm_title = 0x7f1003e6;
    public static final int sign_up_failed = 0x7f1003e7;
    public static final int sign_up_header = 0x7f1003e8;
    public static final int sign_up_success = 0x7f1003e9;
    public static final int title_activity_forgot_password = 0x7f100457;
    public static final int title_activity_mfa = 0x7f100458;
    public static final int title_activity_sign_in = 0x7f100459;
    public static final int title_activity_sign_up = 0x7f10045a;
    public static final int title_activity_sign_up_confirm = 0x7f10045b;
    public static final int title_dialog_sign_up_failed = 0x7f10045c;
    public static final int username_text = 0x7f10047d;
    public static final int verify_button_text = 0x7f100483;
  }
  public static final class styleable {
    private styleable() {}

    public static final int[] SignInButton = {
      0x7f0400a4, 0x7f0400a9, 0x7f040130, 0x7f0403f0,
      0x7f040481
    };
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_button_style = 1;
    public static final int SignInButton_colorScheme = 2;
    public static final int SignInButton_scopeUris = 3;
    public static final int SignInButton_text = 4;
  }
}
