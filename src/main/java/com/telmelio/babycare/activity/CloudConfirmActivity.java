/*
 * Lets the user confirm a cloud account with the code sent by the user pool from AppHelper, or ask
 * the pool to send a fresh code. onCreate themes the screen by the current baby's skin, fills in
 * the user name and delivery hint from the launching intent, and wires the two buttons. Both
 * actions read the user name field when the button is clicked, so an edited name is the one used.
 * Pool callbacks only write to the message view or finish with a result.
 */
package com.telmelio.babycare.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobile.AppHelper;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

/**
 * Confirms a new cloud account with the code the user pool sent. Extras: "name" (the user),
 * "destination" and "attribute" (where the code went), "source" (the screen that asks). A good
 * code returns RESULT_OK with "name"; a wrong one is refused with the pool's message.
 */
public class CloudConfirmActivity extends AppCompatActivity {

    private EditText mEditTextUser;
    private EditText mEditTextCode;
    private TextView mTextViewInfo;
    /**
     * Shared status line: validation and pool failures are written here, and each successful step
     * clears it.
     */
    private TextView mTextViewMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate and setContentView, so any theme it sets is in place when
        // the layout is inflated.
        ThemeSettings.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_confirm_activity);
        // Prepares AppHelper before the buttons call getPool in confirm and resend.
        AppHelper.init(getApplicationContext());
        SharedPreferences sharedPreferences = getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
        // The skin is stored under the current baby's id as a text key. For example, BABY_ID 3
        // reads the int at key "3". Baby id 1 is assumed when none is stored, and the skin is 0
        // when unset.
        int babySkin = sharedPreferences.getInt(sharedPreferences.getInt(BabyCarePlus.BABY_ID, 1) + "", 0);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_left_white));
        ThemeSettings.setActionBarBackgroundColor(actionBar, babySkin, this);
        // The title is wrapped in a font tag so that Html.fromHtml renders it white on the
        // skin-colored bar.
        actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.cloud_confirm_title) + "</font>"));

        mTextViewInfo = (TextView) findViewById(R.id.cloud_confirm_info);
        ThemeSettings.setTextColor(mTextViewInfo, babySkin);
        mTextViewMessage = (TextView) findViewById(R.id.cloud_confirm_message);
        mEditTextUser = (EditText) findViewById(R.id.cloud_confirm_username);
        ThemeSettings.setEditTextColor(babySkin, mEditTextUser);
        mEditTextCode = (EditText) findViewById(R.id.cloud_confirm_code);
        ThemeSettings.setEditTextColor(babySkin, mEditTextCode);
        Button confirm = (Button) findViewById(R.id.cloud_confirm_button);
        ThemeSettings.setButtonBackgroundColor(babySkin, confirm);
        Button resend = (Button) findViewById(R.id.cloud_confirm_resend);
        ThemeSettings.setButtonBackgroundColor(babySkin, resend);

        Intent intent = getIntent();
        // This only fills in the field; the user can still change the name before confirming.
        if (intent.hasExtra("name")) {
            mEditTextUser.setText(intent.getStringExtra("name"));
        }
        // The delivery hint appears only when the launcher passes a destination; resend refreshes
        // the same text later.
        if (intent.hasExtra("destination")) {
            showDestination(intent.getStringExtra("destination"), intent.getStringExtra("attribute"));
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend();
            }
        });
    }

    private void showDestination(String destination, String attribute) {
        // Formats cloud_confirm_sent with the destination as its first argument and the attribute
        // as its second.
        mTextViewInfo.setText(getString(R.string.cloud_confirm_sent, destination, attribute));
    }

    private void confirm() {
        // Declared final so the success callback returns exactly the name that was confirmed. Both
        // fields are trimmed, so a code pasted with surrounding spaces still goes through.
        final String username = mEditTextUser.getText().toString().trim();
        String code = mEditTextCode.getText().toString().trim();
        // Checks stop at the first empty field, user name before code, and neither check reaches
        // the pool.
        if (username.isEmpty()) {
            mTextViewMessage.setText(R.string.register_username_error);
            return;
        }
        if (code.isEmpty()) {
            mTextViewMessage.setText(R.string.cloud_confirm_code_error);
            return;
        }
        // Clears an earlier error before the request goes out.
        mTextViewMessage.setText("");
        // This call returns at once; the outcome arrives later in one of the two handler methods
        // below.
        AppHelper.getPool().getUser(username).confirmSignUpInBackground(code, true, new GenericHandler() {
            @Override
            public void onSuccess() {
                Intent result = new Intent();
                // Only the confirmed name is sent back. CloudLoginActivity puts it into its user
                // field.
                result.putExtra("name", username);
                setResult(RESULT_OK, result);
                finish();
            }

            @Override
            public void onFailure(Exception exception) {
                // On failure the screen stays open so the user can correct the code or ask for a
                // new one.
                mTextViewMessage.setText(getString(R.string.cloud_confirm_failed) + ": " + AppHelper.formatException(exception));
            }
        });
    }

    private void resend() {
        // Only the user name is needed to request a new code; the code field is left as typed.
        String username = mEditTextUser.getText().toString().trim();
        if (username.isEmpty()) {
            mTextViewMessage.setText(R.string.register_username_error);
            return;
        }
        AppHelper.getPool().getUser(username).resendConfirmationCodeInBackground(new VerificationHandler() {
            @Override
            public void onSuccess(CognitoUserCodeDeliveryDetails details) {
                mTextViewMessage.setText("");
                // Shows where the pool says the new code was delivered, replacing the hint from
                // the intent.
                showDestination(details.getDestination(), details.getAttributeName());
            }

            @Override
            public void onFailure(Exception exception) {
                // Unlike confirm, this shows the formatted exception alone, without the
                // cloud_confirm_failed prefix.
                mTextViewMessage.setText(AppHelper.formatException(exception));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // No result is set here, so the caller receives RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
