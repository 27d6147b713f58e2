/*
 * STAND-IN, not AWS code: a plain local replacement for the Amazon Cognito user pool service (a
 * sign-in service that can't be had here). It is the service client that AppHelper hands to the
 * SDK's CognitoUserPool, so sign-up, confirmation, sign-in (USER_PASSWORD_AUTH and refresh),
 * user details and attribute updates run through the SDK's own classes. Users, salted password
 * hashes and attributes are kept in a JSON file on this machine; tokens are JWTs signed with a
 * key kept in that file. The confirmation code the service would e-mail is written to the mail
 * file beside it (and to the log).
 */
package standin.aws;

import android.util.Base64;
import android.util.Log;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.services.cognitoidentityprovider.AmazonCognitoIdentityProviderClient;
import com.amazonaws.services.cognitoidentityprovider.model.AttributeType;
import com.amazonaws.services.cognitoidentityprovider.model.AuthenticationResultType;
import com.amazonaws.services.cognitoidentityprovider.model.CodeDeliveryDetailsType;
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException;
import com.amazonaws.services.cognitoidentityprovider.model.ConfirmSignUpRequest;
import com.amazonaws.services.cognitoidentityprovider.model.ConfirmSignUpResult;
import com.amazonaws.services.cognitoidentityprovider.model.GetUserRequest;
import com.amazonaws.services.cognitoidentityprovider.model.GetUserResult;
import com.amazonaws.services.cognitoidentityprovider.model.InitiateAuthRequest;
import com.amazonaws.services.cognitoidentityprovider.model.InitiateAuthResult;
import com.amazonaws.services.cognitoidentityprovider.model.InvalidParameterException;
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException;
import com.amazonaws.services.cognitoidentityprovider.model.ResendConfirmationCodeRequest;
import com.amazonaws.services.cognitoidentityprovider.model.ResendConfirmationCodeResult;
import com.amazonaws.services.cognitoidentityprovider.model.SignUpRequest;
import com.amazonaws.services.cognitoidentityprovider.model.SignUpResult;
import com.amazonaws.services.cognitoidentityprovider.model.UpdateUserAttributesRequest;
import com.amazonaws.services.cognitoidentityprovider.model.UpdateUserAttributesResult;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every service call is synchronized and works on one JSON object. load reads it from storeFile on
 * first use, or creates it with a fresh signing key, and save rewrites the whole file after each
 * change. Password sign-in issues access and id tokens plus a refresh token whose SHA-256 is
 * stored per user. getUser and updateUserAttributes accept only an access token whose signature
 * and expiry check out.
 */
public class LocalUserPoolService extends AmazonCognitoIdentityProviderClient {

    private static final String TAG = "LocalUserPool";
    private static final int TOKEN_SECONDS = 3600;
    private static final int B64 = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private final File storeFile;
    private final File mailFile;
    private final SecureRandom random = new SecureRandom();
    private JSONObject store;

    /** storeFile keeps the users; mailFile receives the confirmation codes. */
    public LocalUserPoolService(File storeFile, File mailFile) {
        super(new AnonymousAWSCredentials());
        this.storeFile = storeFile;
        this.mailFile = mailFile;
    }

    // ---------------------------------------------------------------- storage

    private synchronized JSONObject load() {
        if (store == null) {
            try {
                if (storeFile.isFile()) {
                    byte[] data = new byte[(int) storeFile.length()];
                    try (RandomAccessFile in = new RandomAccessFile(storeFile, "r")) {
                        in.readFully(data);
                    }
                    store = new JSONObject(new String(data, StandardCharsets.UTF_8));
                } else {
                    store = new JSONObject();
                    store.put("signingKey", randomHex(32));
                    store.put("users", new JSONObject());
                    save();
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("user pool store unreadable: " + storeFile, e);
            }
        }
        return store;
    }

    private synchronized void save() {
        storeFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(storeFile)) {
            out.write(store.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("user pool store not writable: " + storeFile, e);
        }
    }

    private JSONObject user(String username) {
        JSONObject u = username == null ? null : load().optJSONObject("users").optJSONObject(username);
        if (u == null) {
            throw error(new UserNotFoundException("User does not exist."), "UserNotFoundException", 400);
        }
        return u;
    }

    private static <T extends com.amazonaws.AmazonServiceException> T error(T e, String code, int status) {
        e.setErrorCode(code);
        e.setStatusCode(status);
        e.setServiceName("AmazonCognitoIdentityProvider");
        return e;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- mail

    private CodeDeliveryDetailsType sendCode(String username, JSONObject u) throws JSONException {
        String code = String.format("%06d", random.nextInt(1000000));
        u.put("code", code);
        String email = u.getJSONObject("attributes").optString("email", "");
        Log.i(TAG, "confirmation code for " + username + " <" + email + ">: " + code);
        try (FileWriter w = new FileWriter(mailFile, true)) {
            w.write(new Date() + "\tTo: " + email + "\tUser: " + username + "\tYour confirmation code is " + code + "\n");
        } catch (IOException e) {
            Log.w(TAG, "mail file not writable", e);
        }
        CodeDeliveryDetailsType details = new CodeDeliveryDetailsType();
        int at = email.indexOf('@');
        details.setDestination(at > 0 ? email.charAt(0) + "***" + email.substring(at) : email);
        details.setDeliveryMedium("EMAIL");
        details.setAttributeName("email");
        return details;
    }

    // ---------------------------------------------------------------- tokens

    private String token(String username, String use, long now) throws JSONException {
        JSONObject u = user(username);
        JSONObject claims = new JSONObject();
        claims.put("sub", u.getString("sub"));
        claims.put("cognito:username", username);
        claims.put("username", username);
        claims.put("token_use", use);
        claims.put("iat", now / 1000);
        claims.put("exp", now / 1000 + TOKEN_SECONDS);
        claims.put("jti", UUID.randomUUID().toString());
        if ("id".equals(use)) {
            claims.put("email", u.getJSONObject("attributes").optString("email"));
        }
        // Tokens are signed with HMAC-SHA256 and carry no iss, aud or client_id claims, so they
        // verify only against this store's key. Cognito signs with RS256 keys and sets those
        // claims.
        String body = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + b64(claims.toString());
        return body + "." + sign(body);
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), B64);
    }

    private String sign(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(load().getString("signingKey").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)), B64);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns the user name of a valid, unexpired access token. */
    private String checkAccessToken(String jwt) {
        try {
            String[] parts = jwt == null ? new String[0] : jwt.split("\\.");
            if (parts.length == 3 && sign(parts[0] + "." + parts[1]).equals(parts[2])) {
                JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], B64), StandardCharsets.UTF_8));
                if ("access".equals(claims.optString("token_use"))
                        && claims.getLong("exp") * 1000 > System.currentTimeMillis()) {
                    String username = claims.getString("username");
                    user(username);
                    return username;
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            // falls through to the refusal below
        }
        throw error(new NotAuthorizedException("Access Token has expired or is invalid"), "NotAuthorizedException", 400);
    }

    private AuthenticationResultType tokens(String username, boolean withRefresh) throws JSONException {
        long now = System.currentTimeMillis();
        AuthenticationResultType result = new AuthenticationResultType();
        result.setAccessToken(token(username, "access", now));
        result.setIdToken(token(username, "id", now));
        result.setExpiresIn(TOKEN_SECONDS);
        result.setTokenType("Bearer");
        if (withRefresh) {
            String refresh = randomHex(32);
            user(username).getJSONObject("refreshTokens").put(sha256(refresh), now);
            save();
            result.setRefreshToken(refresh);
        }
        return result;
    }

    private static List<AttributeType> attributeList(JSONObject attributes) throws JSONException {
        List<AttributeType> list = new ArrayList<>();
        for (Iterator<String> it = attributes.keys(); it.hasNext(); ) {
            String name = it.next();
            AttributeType a = new AttributeType();
            a.setName(name);
            a.setValue(attributes.getString(name));
            list.add(a);
        }
        return list;
    }

    // ---------------------------------------------------------------- the service calls

    @Override
    public synchronized SignUpResult signUp(SignUpRequest request) {
        try {
            JSONObject users = load().getJSONObject("users");
            String username = request.getUsername();
            // No password policy is checked, whereas Cognito rejects weak passwords with
            // InvalidPasswordException.
            if (username == null || username.isEmpty() || request.getPassword() == null || request.getPassword().isEmpty()) {
                throw error(new InvalidParameterException("Username and password are required."), "InvalidParameterException", 400);
            }
            if (users.has(username)) {
                throw error(new UsernameExistsException("User already exists"), "UsernameExistsException", 400);
            }
            JSONObject u = new JSONObject();
            String salt = randomHex(16);
            u.put("salt", salt);
            u.put("password", sha256(salt + request.getPassword()));
            u.put("confirmed", false);
            u.put("sub", UUID.randomUUID().toString());
            u.put("refreshTokens", new JSONObject());
            JSONObject attributes = new JSONObject();
            attributes.put("sub", u.getString("sub"));
            if (request.getUserAttributes() != null) {
                for (AttributeType a : request.getUserAttributes()) {
                    // Any attribute name is stored as given, whereas Cognito rejects names outside
                    // the pool's schema.
                    attributes.put(a.getName(), a.getValue());
                }
            }
            u.put("attributes", attributes);
            users.put(username, u);
            SignUpResult result = new SignUpResult();
            result.setUserConfirmed(false);
            result.setUserSub(u.getString("sub"));
            result.setCodeDeliveryDetails(sendCode(username, u));
            save();
            return result;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized ConfirmSignUpResult confirmSignUp(ConfirmSignUpRequest request) {
        try {
            JSONObject u = user(request.getUsername());
            // Codes never expire here and tries are not limited, whereas Cognito codes expire
            // after 24 hours. A confirmed user has no code left, so confirming a second time gives
            // CodeMismatchException.
            if (!u.has("code") || !u.getString("code").equals(request.getConfirmationCode())) {
                throw error(new CodeMismatchException("Invalid verification code provided, please try again."), "CodeMismatchException", 400);
            }
            u.remove("code");
            u.put("confirmed", true);
            u.getJSONObject("attributes").put("email_verified", "true");
            save();
            return new ConfirmSignUpResult();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized ResendConfirmationCodeResult resendConfirmationCode(ResendConfirmationCodeRequest request) {
        try {
            // A new code is sent even to a user who is already confirmed, whereas Cognito refuses
            // with InvalidParameterException.
            JSONObject u = user(request.getUsername());
            ResendConfirmationCodeResult result = new ResendConfirmationCodeResult();
            result.setCodeDeliveryDetails(sendCode(request.getUsername(), u));
            save();
            return result;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized InitiateAuthResult initiateAuth(InitiateAuthRequest request) {
        try {
            // The request's client id and any SECRET_HASH are never checked. Cognito rejects an
            // unknown client id, and a missing secret hash for a client that has a secret.
            String flow = request.getAuthFlow();
            java.util.Map<String, String> params = request.getAuthParameters();
            InitiateAuthResult result = new InitiateAuthResult();
            result.setChallengeParameters(new java.util.HashMap<String, String>());
            if ("USER_PASSWORD_AUTH".equals(flow)) {
                String username = params.get("USERNAME");
                JSONObject u = user(username);
                if (!sha256(u.getString("salt") + params.get("PASSWORD")).equals(u.getString("password"))) {
                    throw error(new NotAuthorizedException("Incorrect username or password."), "NotAuthorizedException", 400);
                }
                if (!u.getBoolean("confirmed")) {
                    throw error(new UserNotConfirmedException("User is not confirmed."), "UserNotConfirmedException", 400);
                }
                result.setAuthenticationResult(tokens(username, true));
                return result;
            }
            if ("REFRESH_TOKEN_AUTH".equals(flow) || "REFRESH_TOKEN".equals(flow)) {
                // Stored refresh-token hashes never expire and are never removed, whereas Cognito
                // refresh tokens expire after the pool's validity period, 30 days by default.
                String hash = sha256(String.valueOf(params.get("REFRESH_TOKEN")));
                JSONObject users = load().getJSONObject("users");
                for (Iterator<String> it = users.keys(); it.hasNext(); ) {
                    String username = it.next();
                    if (users.getJSONObject(username).getJSONObject("refreshTokens").has(hash)) {
                        result.setAuthenticationResult(tokens(username, false));
                        return result;
                    }
                }
                throw error(new NotAuthorizedException("Invalid Refresh Token"), "NotAuthorizedException", 400);
            }
            throw error(new InvalidParameterException("Auth flow not enabled for this client: " + flow), "InvalidParameterException", 400);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized GetUserResult getUser(GetUserRequest request) {
        try {
            String username = checkAccessToken(request.getAccessToken());
            GetUserResult result = new GetUserResult();
            result.setUsername(username);
            result.setUserAttributes(attributeList(user(username).getJSONObject("attributes")));
            return result;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized UpdateUserAttributesResult updateUserAttributes(UpdateUserAttributesRequest request) {
        try {
            String username = checkAccessToken(request.getAccessToken());
            JSONObject attributes = user(username).getJSONObject("attributes");
            for (AttributeType a : request.getUserAttributes()) {
                attributes.put(a.getName(), a.getValue());
            }
            save();
            return new UpdateUserAttributesResult();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
