/*
 * REPLACEMENT for outside code: the sign-in result handler of the app's AWS helper module
 * (com.amazonaws.mobile.SignInHandler, project source that no registry serves). Own code: it
 * receives IdentityManager.signInOrSignUp's outcome. The app opens its own login screen after
 * asking, so the handler only records the outcome in the log.
 */
package com.amazonaws.mobile;

import android.content.Context;
import android.util.Log;

public class SignInHandler {

    private static final String TAG = "SignInHandler";

    /** A cached session of userId was resumed. */
    public void onSuccess(String userId) {
        Log.d(TAG, "signed in as " + userId);
    }

    /** No usable session: the user has to sign in (or sign up). */
    public void onSignInRequired(Context context) {
        Log.d(TAG, "sign-in required");
    }

    public void onError(Exception exception) {
        Log.w(TAG, "sign-in failed: " + AppHelper.formatException(exception));
    }
}
