// Replacement for the Firebase Realtime Database client (the service can not be had here): it reads
// a node through the database's REST form, GET <address>/<path>.json, from the address in the system
// property firebase.database.url (default http://localhost:9000), and polls it every
// firebase.database.poll milliseconds (default 5000) to tell listeners what changed.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DataSnapshot {
    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public <T> T getValue(Class<T> valueType) {
        return new Gson().fromJson(value, valueType);
    }
}
