// STAND-IN for the Facebook SDK's AccessToken; not Facebook's code.
package com.facebook;

import java.util.Date;

/** A sign-in's token and when it expires; the current one is kept until log-out. */
public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
