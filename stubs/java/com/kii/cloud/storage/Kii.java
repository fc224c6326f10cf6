// STAND-IN for Kii Cloud's client (a backend service); not Kii's code.
package com.kii.cloud.storage;

/** Holds the app id and key that every later call needs. */
public class Kii {

    public enum Site { US, JP, CN, SG }

    static String appId;
    static String appKey;
    static Site site;

    public static void initialize(String appId, String appKey, Site site) {
        Kii.appId = appId;
        Kii.appKey = appKey;
        Kii.site = site;
    }
}
