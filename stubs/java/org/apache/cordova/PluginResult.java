// STAND-IN for Apache Cordova's PluginResult; not Cordova's code.
package org.apache.cordova;

import org.json.JSONObject;

/** A status and an optional message (a JSON object, a string or a number). */
public class PluginResult {

    public enum Status { OK, ERROR }

    private final Status status;
    private final Object message;

    public PluginResult(Status status) {
        this(status, (Object) null);
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, (Object) message);
    }

    public PluginResult(Status status, String message) {
        this(status, (Object) message);
    }

    public PluginResult(Status status, int message) {
        this(status, (Object) message);
    }

    private PluginResult(Status status, Object message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    // The message as the web front end reads it: JSON text, or null when there is none.
    public String getMessage() {
        return message == null ? null : message instanceof String ? JSONObject.quote((String) message) : message.toString();
    }
}
