// STAND-IN for Kii Cloud's PushMessageBundleHelper; not Kii's code.
package com.kii.cloud.storage;

import android.os.Bundle;

/**
 * Reads a received push message from the push intent's extras. The stand-in's keys:
 * "kii_push_type" (a MessageType name, PUSH_TO_USER when absent), "kii_scope" (a
 * PushToUserMessage.Scope name, APP when absent), "kii_topic" (the topic name, when the message
 * came through a topic); the extras themselves are the message's payload ("message", ...).
 */
public class PushMessageBundleHelper {

    public enum MessageType { PUSH_TO_APP, PUSH_TO_USER, DIRECT_PUSH }

    public static ReceivedMessage parse(Bundle bundle) {
        String type = bundle.getString("kii_push_type", MessageType.PUSH_TO_USER.name());
        if (MessageType.valueOf(type) == MessageType.PUSH_TO_USER) {
            return new PushToUserMessage(bundle);
        }
        return new ReceivedMessage(MessageType.valueOf(type), bundle);
    }
}
