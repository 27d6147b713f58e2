/*
 * Collects a username, password and email, checks that each is non-empty, and submits them to the
 * Cognito user pool from AppHelper with signUpInBackground. The shared signUpHandler receives the
 * outcome. A user who is already confirmed gets a success dialog whose OK button finishes the
 * activity. An unconfirmed user is sent to CloudConfirmActivity with request code 10, and an OK
 * result from there also finishes this activity. The entered username is kept in the usernameInput
 * field so that the handler, the confirmation intent and the final result can all read it, while
 * colours follow the skin stored for the current baby.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobile.AppHelper;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.services.cognitoidentityprovider.model.CodeDeliveryDetailsType;
import com.amazonaws.services.cognitoidentityprovider.model.SignUpResult;
import com.dd.processbutton.iml.ActionProcessButton;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

public class CloudRegisterActivity extends AppCompatActivity {

    private final String TAG = "SignUp";
    /**
     * Baby id read from preferences; here it serves only as the key under which that baby's skin
     * index is stored.
     */
    private int mBabyID;
    /**
     * Skin index passed to every ThemeSettings call so the fields, button and action bar share one
     * colour scheme; 0 when nothing is stored.
     */
    private int mBabySkin;
    private ActionProcessButton mButtonRegister;
    private Context mContext;
    private EditText mRegisterUser;
    private EditText mRegisterPassword;
    private static SharedPreferences mSharedPreferences;
    private static Activity mActivity;
    private EditText mRegisterEmail;
    /**
     * Values from the last register click; usernameInput is read later by the sign-up handler, the
     * confirmation intent and exit, so it must be set before the sign-up call.
     */
    private String usernameInput, useremailInput, userPasswd;
    private AlertDialog userDialog;
    private ProgressDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in effect when the window and layout
        // are built.
        ThemeSettings.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registrer_activity_layout);
        // Must run before any register click, because the click handler calls AppHelper.getPool
        // and AppHelper.getSignUpFieldsC2O.
        AppHelper.init(getApplicationContext());
        mSharedPreferences = getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
        mBabyID = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);// Default id=1
        // The skin is stored under the baby id turned into a string, so with id 3 it is read from
        // the key "3".
        mBabySkin = mSharedPreferences.getInt(mBabyID + "", 0);// Default skin = 0
        mContext = this;
        mActivity = this;
        // Order matters: mBabySkin is already set for the colour calls, and findView must run
        // before init because init attaches the click listener to mButtonRegister, which findView
        // looks up.
        initActionBar();// actionbar
        findView();
        init();
    }

    /**
     * Attaches watchers to the three fields and the register click handler. Each watcher clears
     * its field's error message on any edit, shows the field's hint in the label above it when
     * typing starts in an empty field, and blanks that label again when the field becomes empty.
     */
    private void init() {

        // 註冊帳號，由 signUpInBackground(pool) 執行， SignUpHandler 回應註冊狀態
        mRegisterUser = (EditText) findViewById(R.id.edit_username);
        mRegisterUser.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((TextView) findViewById(R.id.textViewRegUserIdMessage)).setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s is the text before the change, so a length of 0 means the first character is
                // about to be entered.
                if (s.length() == 0 ) {
                    ((TextView) findViewById(R.id.textViewRegUserIdLabel)).setText(mRegisterUser.getHint());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting the last character leaves the field empty here, which hides the label
                // again.
                if (s.length() == 0 ) {
                    ((TextView) findViewById(R.id.textViewRegUserIdLabel)).setText("");
                }
            }
        });

        mRegisterPassword = (EditText) findViewById(R.id.edit_password);
        // Same label and message handling as the username field, applied to the password views.
        mRegisterPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((TextView) findViewById(R.id.textViewUserRegPasswordMessage)).setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() == 0 ) {
                    ((TextView) findViewById(R.id.textViewRegUserPasswordLabel)).setText(mRegisterPassword.getHint());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0 ) {
                    ((TextView) findViewById(R.id.textViewRegUserPasswordLabel)).setText("");
                }
            }
        });

        mRegisterEmail = (EditText) findViewById(R.id.user_email);
        // Same label and message handling as the username field, applied to the email views.
        mRegisterEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((TextView) findViewById(R.id.textViewRegEmailMessage)).setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() == 0 ) {
                    ((TextView) findViewById(R.id.textViewRegEmailLabel)).setText(mRegisterEmail.getHint());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0 ) {
                    ((TextView) findViewById(R.id.textViewRegEmailLabel)).setText("");
                }
            }
        });



        mButtonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress 50 puts the button into its busy display until buttonStop resets it to
                // 0 or the success path sets it to 100.
                mButtonRegister.setProgress(50);
                mButtonRegister.setEnabled(true);
                mRegisterUser.setEnabled(true);
                mRegisterPassword.setEnabled(true);
                CognitoUserAttributes userAttributes = new CognitoUserAttributes();
                usernameInput = mRegisterUser.getText().toString();
                // Checks run in the order username, password, email; the first empty one shows its
                // message, resets the button and returns before any network call.
                if(usernameInput == null || usernameInput.isEmpty()) {
                    ((TextView) findViewById(R.id.textViewRegUserIdMessage)).setText(getString(R.string.register_username_error));
                    buttonStop();
                    return;
                }
                userPasswd =  mRegisterPassword.getText().toString();
                if(userPasswd == null || userPasswd.isEmpty()) {
                    ((TextView) findViewById(R.id.textViewUserRegPasswordMessage)).setText(getString(R.string.register_password_error));
                    buttonStop();
                    return;
                }
                useremailInput = mRegisterEmail.getText().toString();
                if(useremailInput != null) {
                    if(useremailInput.length() > 0) {
                        // The email field's hint text is the key looked up in AppHelper's sign-up
                        // field map to get the attribute name sent to Cognito, so the hint must
                        // match a key in that map.
                        userAttributes.addAttribute(AppHelper.getSignUpFieldsC2O().get(mRegisterEmail.getHint().toString()), useremailInput);
                    }else{
                        ((TextView) findViewById(R.id.textViewRegEmailMessage)).setText(getString(R.string.register_email_error));
                        buttonStop();
                        return;
                    }
                }
                // The fourth argument is null, so no validation data is sent; the outcome arrives
                // asynchronously in signUpHandler.
                AppHelper.getPool().signUpInBackground(usernameInput, userPasswd, userAttributes, null, signUpHandler);
            }
        });
    }

    /**
     * Takes the button out of its busy state and reapplies the skin colour to its background.
     */
    private void buttonStop() {
        mButtonRegister.setProgress(0);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonRegister);
    }


    //======================================用戶註冊要求有否驗證碼========================================
    private void confirmSignUp(CodeDeliveryDetailsType cognitoUserCodeDeliveryDetails) {
        // Passes the username together with where and through which attribute the code was sent;
        // request code 10 is the one onActivityResult checks for.
        Intent intent = new Intent(this, CloudConfirmActivity.class);
        intent.putExtra("source","signup");
        intent.putExtra("name", usernameInput);
        intent.putExtra("destination", cognitoUserCodeDeliveryDetails.getDestination());
        intent.putExtra("attribute", cognitoUserCodeDeliveryDetails.getAttributeName());
        startActivityForResult(intent, 10);
    }

    //=====================================驗證碼的窗體返回======================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 10) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // Shadows the field; the name comes from the confirmation screen's result and
                // stays null if that extra is absent, which exit turns into an empty string.
                String usernameInput = null;
                if(data.hasExtra("name")) {
                    usernameInput = data.getStringExtra("name");
                }
                exit(usernameInput);
            }
        }
    }

    //====================================查找元件=======================================================
    public void findView() {
        mRegisterUser = (EditText) findViewById(R.id.edit_username); // 查找輸入用戶名稱元件
        ThemeSettings.setEditTextColor(mBabySkin, mRegisterUser);
        mRegisterPassword = (EditText) findViewById(R.id.edit_password); // 查找輸入密碼元件
        ThemeSettings.setEditTextColor(mBabySkin, mRegisterPassword);
        mRegisterEmail = (EditText) findViewById(R.id.user_email);
        ThemeSettings.setEditTextColor(mBabySkin, mRegisterEmail);

        mButtonRegister = (ActionProcessButton) findViewById(R.id.register);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonRegister);
        // Endless mode is what lets the click handler's progress value of 50 show as an ongoing
        // busy state.
        mButtonRegister.setMode(ActionProcessButton.Mode.ENDLESS);
    }

    //====================================ActionBar, home call CloudLoginActivity=========================
    private void initActionBar() {
        ActionBar actionBar;
        // The calls below assume the applied theme provides a support action bar.
        actionBar = getSupportActionBar();//要顯示左上角導覽圖示
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_left_white));
        ThemeSettings.setActionBarBackgroundColor(actionBar, mBabySkin, this);
        // The title is wrapped in an HTML font tag so it shows in white whatever the theme's text
        // colour is.
        actionBar.setTitle(Html.fromHtml("<font color=\"" + "#FFFFFF" + "\">"
                + getString(R.string.register) + "</font>"));
    }

    //=====================================下邊是ActionBar 點選事件==================================

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //back to login activity
            case android.R.id.home:
                // CLEAR_TOP brings an existing login screen forward and removes the activities
                // above it in the stack; this activity then finishes itself.
                Intent intent = new Intent(this, CloudLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
        // Returns true for every item, including ones not handled by the switch.
        return true;
    }

    SignUpHandler signUpHandler = new SignUpHandler() {

        @Override
        public void onSuccess(CognitoUser cognitoUser, SignUpResult signUpResult) {
            // Check signUpConfirmationState to see if the user is already confirmed
            Boolean regState = signUpResult.getUserConfirmed();
            // A user confirmed at sign-up needs no code; passing true makes the dialog's OK button
            // finish the activity through exit.
            if (regState) {
                // 顯示註冊成功訊息
                showDialogMessage(getString(R.string.sign_up_successful), usernameInput +
                        getString(R.string.has_been_confirmed), true);
            } else {

                // User is not confirmed
                mButtonRegister.setProgress(100);
                // The code delivery details from the sign-up result tell the confirmation screen
                // where the code was sent.
                confirmSignUp(signUpResult.getCodeDeliveryDetails());
            }
        }

        @Override
        public void onFailure(Exception exception) {
            // The failure is shown both under the username field and in a dialog with the
            // formatted exception; exit is false, so the form stays open.
            TextView userReg = (TextView) findViewById(R.id.textViewRegUserIdMessage);
            userReg.setText(getString(com.amazonaws.mobilehelper.R.string.sign_up_failed));
            buttonStop();
            showDialogMessage(getString(com.amazonaws.mobilehelper.R.string.sign_up_failed),  AppHelper.formatException(exception), false);
        }
    };

    /**
     * Shows a dialog with one button and keeps it in userDialog so the button's listener can
     * dismiss it; when exit is true, pressing OK finishes the activity and returns the current
     * username.
     */
    private void showDialogMessage(String title, String body, final boolean exit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(body).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The catch repeats the exit, so the activity still finishes as requested even if
                // dismiss throws.
                try {
                    userDialog.dismiss();
                    if (exit) {
                        exit(usernameInput);
                    }
                } catch (Exception e) {
                    if (exit) {
                        exit(usernameInput);
                    }
                }
            }
        });
        userDialog = builder.create();
        userDialog.show();
    }


    /**
     * Returns RESULT_OK to the caller with a "name" extra, using an empty string in place of null
     * so the extra is never a null String.
     */
    private void exit(String username) {
        Intent intent = new Intent();
        intent.putExtra("name", username == null ? "" : username);
        setResult(RESULT_OK, intent);
        finish();
    }
}
