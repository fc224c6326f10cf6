// STAND-IN for the Facebook SDK's FacebookAuthorizationException; not Facebook's code.
package com.facebook;

/** The sign-in was refused. */
public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
