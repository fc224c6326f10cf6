// STAND-IN for Twitter Kit's TwitterAuthClient (sign-in with Twitter); not Twitter's code.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * authorize starts the sign-in screen (ACTION_AUTHORIZE) for result with REQUEST_CODE; the
 * activity hands its result to onActivityResult: RESULT_OK with the extras "token" and "secret"
 * is a success, anything else a failure.
 */
public class TwitterAuthClient {

    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.core.identity.AUTHORIZE";
    public static final int REQUEST_CODE = 2001;

    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> pending = callback;
        callback = null;
        String token = data == null ? null : data.getStringExtra("token");
        String secret = data == null ? null : data.getStringExtra("secret");
        if (resultCode == Activity.RESULT_OK && token != null && secret != null) {
            pending.success(new Result<>(new TwitterSession(new TwitterAuthToken(token, secret))));
        } else {
            pending.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }
}
