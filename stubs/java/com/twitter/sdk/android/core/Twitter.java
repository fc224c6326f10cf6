// STAND-IN for Twitter Kit (sign-in with Twitter); not Twitter's code.
package com.twitter.sdk.android.core;

/** Keeps the configuration the sign-in uses. */
public class Twitter {
    static TwitterConfig config;

    public static void initialize(TwitterConfig config) {
        Twitter.config = config;
    }
}
