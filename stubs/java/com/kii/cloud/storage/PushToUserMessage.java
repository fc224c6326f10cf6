// STAND-IN for Kii Cloud's PushToUserMessage; not Kii's code.
package com.kii.cloud.storage;

import android.os.Bundle;

/** A message pushed to users, through a topic of the app or of a user. */
public class PushToUserMessage extends ReceivedMessage {

    public enum Scope { APP, APP_AND_USER, USER }

    PushToUserMessage(Bundle bundle) {
        super(PushMessageBundleHelper.MessageType.PUSH_TO_USER, bundle);
    }

    public Scope getScope() {
        return Scope.valueOf(getMessage().getString("kii_scope", Scope.APP.name()));
    }

    public boolean containsKiiTopic() {
        return getMessage().containsKey("kii_topic");
    }

    public KiiTopic getKiiTopic() {
        return containsKiiTopic() ? new KiiTopic(getMessage().getString("kii_topic")) : null;
    }
}
