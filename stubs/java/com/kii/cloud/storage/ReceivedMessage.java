// STAND-IN for Kii Cloud's ReceivedMessage; not Kii's code.
package com.kii.cloud.storage;

import android.os.Bundle;

/** A push message and its payload. */
public class ReceivedMessage {
    private final PushMessageBundleHelper.MessageType type;
    private final Bundle message;

    ReceivedMessage(PushMessageBundleHelper.MessageType type, Bundle message) {
        this.type = type;
        this.message = message;
    }

    public PushMessageBundleHelper.MessageType pushMessageType() {
        return type;
    }

    public Bundle getMessage() {
        return message;
    }
}
