// Stand-in for the Firebase Realtime Database client (not served here): the JSON of one node.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DataSnapshot {
    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(value != null && value.isJsonObject() ? value.getAsJsonObject().get(path) : null);
    }

    /** A String, Double, Boolean, Map or List, or null where the node holds nothing. */
    public Object getValue() {
        // Whole numbers come back as Double here, where Firebase gives Long.
        return value == null || value.isJsonNull() ? null : new Gson().fromJson(value, Object.class);
    }
}
