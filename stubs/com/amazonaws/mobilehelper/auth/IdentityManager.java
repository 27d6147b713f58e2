/*
 * REPLACEMENT for outside code: the identity manager of the app's AWS helper module
 * (com.amazonaws.mobilehelper.auth.IdentityManager, project source that no registry serves).
 * Own code with only the members the app calls. The app's only sign-in provider is the Cognito
 * user pool of AppHelper, so signing out drops the pool's cached session on this device, and
 * signInOrSignUp resumes that session or reports that a sign-in is needed.
 */
package com.amazonaws.mobilehelper.auth;

import android.content.Context;

import com.amazonaws.mobile.AppHelper;
import com.amazonaws.mobile.SignInHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;

public class IdentityManager {

    private final Context context;

    public IdentityManager(Context context) {
        this.context = context;
    }

    public void signOut() {
        AppHelper.init(context);
        AppHelper.getPool().getCurrentUser().signOut();
        AppHelper.setUserDetails(null);
    }

    public void signInOrSignUp(final Context context, final SignInHandler handler) {
        AppHelper.init(context);
        final CognitoUser user = AppHelper.getPool().getCurrentUser();
        user.getSessionInBackground(new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession session, CognitoDevice device) {
                handler.onSuccess(user.getUserId());
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation continuation, String userId) {
                handler.onSignInRequired(context);
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
                handler.onSignInRequired(context);
            }

            @Override
            public void authenticationChallenge(ChallengeContinuation continuation) {
                handler.onSignInRequired(context);
            }

            @Override
            public void onFailure(Exception exception) {
                handler.onError(exception);
            }
        });
    }
}
