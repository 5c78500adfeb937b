// Stand-in for com.pushwoosh.notification.PushMessage (Pushwoosh 5+, not served; the served 4.x lacks it).
package com.pushwoosh.notification;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/** One push as delivered: the key/value pairs of its payload. */
public class PushMessage {
    private final Bundle data;

    public PushMessage(Bundle data) {
        this.data = data == null ? new Bundle() : new Bundle(data);
    }

    /** The payload as JSON; values that are JSON text stay nested objects. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (String key : data.keySet()) {
            Object value = data.get(key);
            try {
                if (value instanceof String && ((String) value).trim().startsWith("{")) {
                    try {
                        json.put(key, new JSONObject((String) value));
                        continue;
                    } catch (JSONException notJson) {
                        // kept as text below
                    }
                }
                json.put(key, JSONObject.wrap(value));
            } catch (JSONException e) {
                // a key JSON cannot hold is left out
            }
        }
        return json;
    }
}
