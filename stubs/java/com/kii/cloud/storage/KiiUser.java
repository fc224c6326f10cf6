// STAND-IN for Kii Cloud's KiiUser; not Kii's code.
package com.kii.cloud.storage;

/** The signed-in user: log-in needs Kii.initialize first and a non-empty name and password. */
public class KiiUser {

    private static KiiUser current;

    private final String username;

    private KiiUser(String username) {
        this.username = username;
    }

    public static KiiUser logIn(String username, String password) {
        if (Kii.appId == null || Kii.appId.isEmpty()) {
            throw new IllegalStateException("Kii is not initialized");
        }
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("invalid user name or password");
        }
        current = new KiiUser(username);
        return current;
    }

    public static KiiPushInstallation pushInstallation() {
        return new KiiPushInstallation(current);
    }

    /** Installs a device's push registration id for the signed-in user. */
    public static class KiiPushInstallation {
        private final KiiUser user;

        KiiPushInstallation(KiiUser user) {
            this.user = user;
        }

        public void install(String registrationId) {
            if (user == null) {
                throw new IllegalStateException("no user is logged in");
            }
            if (registrationId == null || registrationId.isEmpty()) {
                throw new IllegalArgumentException("empty registration id");
            }
        }
    }
}
