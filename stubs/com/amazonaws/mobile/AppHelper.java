/*
 * REPLACEMENT for outside code: the Cognito user-pool helper of the app's AWS helper module
 * (com.amazonaws.mobile.AppHelper, project source that no registry serves). Own code with only
 * the members the app calls. It builds the AWS SDK's CognitoUserPool on the local user-pool
 * stand-in (standin.aws.LocalUserPoolService) and the SDK's TransferUtility on the folder-backed
 * S3 stand-in (standin.aws.FolderS3Client).
 *
 * Settings (Java system properties), all pointing at this machine:
 *   babycareplus.userpool.dir  folder of the user pool's store and mail files (default: app files dir)
 *   babycareplus.s3.dir        folder that holds the bucket's objects (default: <app files dir>/s3)
 *   babycareplus.s3.bucket     bucket name (default: babycareplus-backup)
 */
package com.amazonaws.mobile;

import android.content.Context;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import standin.aws.FolderS3Client;
import standin.aws.LocalUserPoolService;

public class AppHelper {

    private static final String USER_POOL_ID = "us-east-1_BabyCarePlus";
    private static final String CLIENT_ID = "babycareplus-android";

    private static Context appContext;
    private static CognitoUserPool userPool;
    private static CognitoUserDetails userDetails;
    private static AmazonS3 s3Client;
    private static TransferUtility transferUtility;
    private static final Map<String, String> signUpFieldsC2O = new HashMap<>();

    static {
        // label shown by a sign-up form -> user pool attribute name
        signUpFieldsC2O.put("Email", "email");
        signUpFieldsC2O.put("Given name", "given_name");
        signUpFieldsC2O.put("Family name", "family_name");
        signUpFieldsC2O.put("Nickname", "nickname");
        signUpFieldsC2O.put("Phone number", "phone_number");
    }

    /** Creates the user pool once per application. */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (userPool != null && app == appContext) {
            return;
        }
        appContext = app;
        userDetails = null;
        s3Client = null;
        transferUtility = null;
        File dir = new File(System.getProperty("babycareplus.userpool.dir", app.getFilesDir().getPath()));
        dir.mkdirs();
        LocalUserPoolService service = new LocalUserPoolService(
                new File(dir, "cognito-user-pool.json"), new File(dir, "cognito-mail.txt"));
        userPool = new CognitoUserPool(app, USER_POOL_ID, CLIENT_ID, null, service);
    }

    public static CognitoUserPool getPool() {
        return userPool;
    }

    /** The user who last signed in on this device (null when nobody has). */
    public static String getCurrUser() {
        return userPool.getCurrentUser().getUserId();
    }

    public static void setUserDetails(CognitoUserDetails details) {
        userDetails = details;
    }

    public static CognitoUserDetails getUserDetails() {
        return userDetails;
    }

    public static Map<String, String> getSignUpFieldsC2O() {
        return signUpFieldsC2O;
    }

    public static String formatException(Exception exception) {
        String message = exception instanceof AmazonServiceException
                ? ((AmazonServiceException) exception).getErrorMessage() : exception.getMessage();
        return message != null ? message : exception.getClass().getSimpleName();
    }

    public static String getBucketName() {
        return System.getProperty("babycareplus.s3.bucket", "babycareplus-backup");
    }

    public static synchronized AmazonS3 getS3Client(Context context) {
        init(context);
        if (s3Client == null) {
            s3Client = new FolderS3Client(new File(System.getProperty("babycareplus.s3.dir",
                    new File(appContext.getFilesDir(), "s3").getPath())));
        }
        return s3Client;
    }

    public static synchronized TransferUtility getTransferUtility(Context context) {
        if (transferUtility == null || appContext != context.getApplicationContext()) {
            AmazonS3 s3 = getS3Client(context);
            // the network watch that the SDK's TransferService would otherwise create
            TransferNetworkLossHandler.getInstance(appContext);
            transferUtility = TransferUtility.builder()
                    .context(appContext)
                    .s3Client(s3)
                    .defaultBucket(getBucketName())
                    .build();
        }
        return transferUtility;
    }
}
