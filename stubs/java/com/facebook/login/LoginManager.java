// STAND-IN for the Facebook SDK's LoginManager (sign-in with Facebook); not Facebook's code.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * logInWithReadPermissions starts the sign-in screen (ACTION_LOGIN, the permissions in the extra
 * "permissions") for result with REQUEST_CODE. Its result, through the CallbackManager: an extra
 * "error" is an authorization error; RESULT_OK with "access_token" and "expires_in" (seconds) a
 * success, which becomes the current access token; anything else a cancel.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 2002;

    private static final LoginManager instance = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new HashMap<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (requestCode != REQUEST_CODE || callback == null) {
            return false;
        }
        String error = data == null ? null : data.getStringExtra("error");
        String token = data == null ? null : data.getStringExtra("access_token");
        if (error != null) {
            callback.onError(new FacebookAuthorizationException(error));
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            Date expires = new Date(System.currentTimeMillis() + data.getLongExtra("expires_in", 0) * 1000);
            AccessToken accessToken = new AccessToken(token, expires);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
