/*
 * Parses the reply text once, at construction, so malformed JSON fails there with JSONException.
 * The parsed object is handed out as it is, and toString gives its JSON text.
 */
package com.quaberex.libraries.communication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web service's JSON reply.
 */
public class ExtendedJsonObject {
    private JSONObject jsonObject;

    public ExtendedJsonObject(String json) throws JSONException {
        this.jsonObject = new JSONObject(json);
    }

    public JSONObject getAsJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
