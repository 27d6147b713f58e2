/*
 * REPLACEMENT for outside code: the mobile client singleton of the app's AWS helper module
 * (com.amazonaws.mobile.AWSMobileClient, project source that no registry serves). Own code with
 * only the members the app calls: it sets up the user-pool helper and holds the IdentityManager.
 */
package com.amazonaws.mobile;

import android.content.Context;

import com.amazonaws.mobilehelper.auth.IdentityManager;

public class AWSMobileClient {

    private static AWSMobileClient instance;

    private final Context context;
    private final IdentityManager identityManager;

    private AWSMobileClient(Context context) {
        this.context = context;
        this.identityManager = new IdentityManager(context);
    }

    public static synchronized void initializeMobileClientIfNecessary(Context context) {
        AppHelper.init(context);
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AWSMobileClient(app);
        }
    }

    public static AWSMobileClient defaultMobileClient() {
        return instance;
    }

    public IdentityManager getIdentityManager() {
        return identityManager;
    }
}
