/*
 * Signs a user in to the cloud user pool and, on success, moves on to the backup screen. signIn
 * validates the fields, copies them into mUsername and mPassword, and starts an asynchronous
 * session request. Its steps land in the single authenticationHandler field. That handler supplies
 * the password when the pool asks for credentials and turns multi-factor and other challenges into
 * failures. On failure it may hand off to CloudConfirmActivity. The register and confirm screens
 * report back through onActivityResult, which refills the user field.
 */
package com.telmelio.babycare.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.AppHelper;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException;
import com.dd.processbutton.iml.ActionProcessButton;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

/**
 * Cloud sign-in with user name and password through the user pool of AppHelper. A successful
 * sign-in stores amazon_user_pool_login_status and amazon_user_pool_username and goes on to
 * CloudBackupAndRestoreActivity. The register link opens CloudRegisterActivity for a result that
 * fills in the new user name; an unconfirmed account is sent to CloudConfirmActivity.
 */
public class CloudLoginActivity extends AppCompatActivity {

    /**
     * Request codes are told apart in onActivityResult. Both screens return the user name under
     * "name".
     */
    private static final int REQUEST_REGISTER = 1;
    private static final int REQUEST_CONFIRM = 10;

    private SharedPreferences mSharedPreferences;
    private int mBabySkin;
    private EditText mEditTextUser;
    private EditText mEditTextPassword;
    private TextView mTextViewMessage;
    private ActionProcessButton mButtonLogin;
    private String mUsername;
    /**
     * mUsername and mPassword hold what the last signIn submitted. The handler callbacks, which
     * run later, read these values rather than the live text fields.
     */
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeSettings.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_login_activity);
        // The application context is used because it outlives this activity.
        AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());
        mSharedPreferences = getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
        // The skin is stored per baby: the key is the current baby id as text ("1" when no baby is
        // stored), and the value is 0 when unset.
        mBabySkin = mSharedPreferences.getInt(mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1) + "", 0);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_left_white));
        ThemeSettings.setActionBarBackgroundColor(actionBar, mBabySkin, this);
        actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.cloud_login_title) + "</font>"));

        mEditTextUser = (EditText) findViewById(R.id.cloud_login_username);
        ThemeSettings.setEditTextColor(mBabySkin, mEditTextUser);
        mEditTextPassword = (EditText) findViewById(R.id.cloud_login_password);
        ThemeSettings.setEditTextColor(mBabySkin, mEditTextPassword);
        mTextViewMessage = (TextView) findViewById(R.id.cloud_login_message);
        mButtonLogin = (ActionProcessButton) findViewById(R.id.cloud_login_button);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonLogin);
        // The button's progress value shows the sign-in state: signIn sets 50 while working,
        // success sets 100, and failure sets 0 to restore the normal look.
        mButtonLogin.setMode(ActionProcessButton.Mode.ENDLESS);
        // The last user of this device is offered again.
        mEditTextUser.setText(mSharedPreferences.getString("amazon_user_pool_username", ""));

        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.cloud_login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened for a result so the newly registered name can be filled in here.
                startActivityForResult(new Intent(CloudLoginActivity.this, CloudRegisterActivity.class), REQUEST_REGISTER);
            }
        });
    }

    private void signIn() {
        mUsername = mEditTextUser.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are part of it; the user name
        // is trimmed.
        mPassword = mEditTextPassword.getText().toString();
        // Empty checks run user name first, and neither check reaches the pool.
        if (mUsername.isEmpty()) {
            mTextViewMessage.setText(R.string.register_username_error);
            return;
        }
        if (mPassword.isEmpty()) {
            mTextViewMessage.setText(R.string.register_password_error);
            return;
        }
        mTextViewMessage.setText("");
        // Puts the button into its working state until a handler callback sets 0 or 100.
        mButtonLogin.setProgress(50);
        // getSessionInBackground drives the handler below. It asks getAuthenticationDetails for
        // credentials, then ends in onSuccess or onFailure.
        AppHelper.getPool().getUser(mUsername).getSessionInBackground(authenticationHandler);
    }

    /**
     * One handler instance serves every sign-in attempt. It reads mUsername and mPassword, never
     * the text fields.
     */
    private final AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice device) {
            mButtonLogin.setProgress(100);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // The login flag and the name are stored together; onCreate offers this name next
            // time. commit writes synchronously, before the next screen starts.
            editor.putBoolean("amazon_user_pool_login_status", true);
            editor.putString("amazon_user_pool_username", mUsername);
            editor.commit();
            startActivity(new Intent(CloudLoginActivity.this, CloudBackupAndRestoreActivity.class));
            // finish removes the login screen, so pressing back on the backup screen does not
            // return here.
            finish();
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation continuation, String userId) {
            // The third argument, validation data, is left null.
            AuthenticationDetails details = new AuthenticationDetails(mUsername, mPassword, null);
            // The user pool's app client signs in with the password itself (USER_PASSWORD_AUTH).
            details.setAuthenticationType("USER_PASSWORD");
            continuation.setAuthenticationDetails(details);
            // Resumes the pending sign-in with these details.
            continuation.continueTask();
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
            // This screen has no multi-factor input, so the request is reported as a failed
            // sign-in and the continuation is never answered.
            onFailure(new IllegalStateException(getString(R.string.cloud_login_failed)));
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {
            // Any other pool challenge ends the same way, through onFailure.
            onFailure(new IllegalStateException(getString(R.string.cloud_login_failed)));
        }

        @Override
        public void onFailure(Exception exception) {
            mButtonLogin.setProgress(0);
            // The skin color is applied again after resetting the progress, so the button keeps
            // the baby's theme.
            ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonLogin);
            mTextViewMessage.setText(getString(R.string.cloud_login_failed) + ": " + AppHelper.formatException(exception));
            // An unconfirmed account opens the confirm screen with the typed name. A RESULT_OK
            // from that screen comes back as REQUEST_CONFIRM.
            if (exception instanceof UserNotConfirmedException) {
                Intent intent = new Intent(CloudLoginActivity.this, CloudConfirmActivity.class);
                intent.putExtra("source", "signin");
                intent.putExtra("name", mUsername);
                startActivityForResult(intent, REQUEST_CONFIRM);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancels, or a result without "name" change nothing.
        if ((requestCode == REQUEST_REGISTER || requestCode == REQUEST_CONFIRM)
                && resultCode == RESULT_OK && data != null && data.hasExtra("name")) {
            mEditTextUser.setText(data.getStringExtra("name"));
            // After registering, the old password is cleared. After confirming, it is kept so the
            // user can sign in again right away.
            if (requestCode == REQUEST_REGISTER) {
                mEditTextPassword.setText("");
            }
            mTextViewMessage.setText("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, BabyCareMain.class);
            // If BabyCareMain is already in the task, the screens above it are closed instead of a
            // new copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
