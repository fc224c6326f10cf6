// STAND-IN for the Facebook SDK's CallbackManager; not Facebook's code.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

/** Takes the activity results that belong to the sign-in and hands them to its callback. */
public interface CallbackManager {

    // False when the result is not the sign-in's.
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
                }
            };
        }
    }
}
