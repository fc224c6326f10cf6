// STAND-IN for Google Cloud Messaging (the push service's client); not Google's code.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/** Registers the app with a sender and tells the type of a received push intent. */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    // The intent's "message_type" extra; a data message carries none.
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    // A registration id made from the package name and the sender ids.
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return context.getPackageName() + ":" + String.join(",", senderIds);
    }
}
