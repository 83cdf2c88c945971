// Replacement for the Firebase Realtime Database client (the service can not be had here): it reads
// a node through the database's REST form, GET <address>/<path>.json, from the address in the system
// property firebase.database.url (default http://localhost:9000), and polls it every
// firebase.database.poll milliseconds (default 5000) to tell listeners what changed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    /** The reader of each listener still listening; touched on the main thread only. */
    private static final Map<ChildEventListener, Thread> readers = new HashMap<>();
    private final String address;
    private final String path;

    DatabaseReference(String address, String path) {
        this.address = address;
        this.path = path;
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(address, path.isEmpty() ? child : path + "/" + child);
    }

    /**
     * Reads the node off the main thread and, on the main thread, reports each child as added;
     * every later read reports the children that were added, changed or removed since. A failed
     * read reports onCancelled and ends the listening, as does removeEventListener.
     */
    public void addChildEventListener(final ChildEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final long poll = Long.getLong("firebase.database.poll", 5000);
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, JsonElement> known = new TreeMap<>();
                while (true) {
                    final Map<String, JsonElement> read;
                    try {
                        read = read();
                    } catch (final Exception e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (readers.remove(listener) != null) {
                                    listener.onCancelled(new DatabaseError(String.valueOf(e)));
                                }
                            }
                        });
                        return;
                    }
                    final Map<String, JsonElement> before = known;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (readers.containsKey(listener)) {
                                report(before, read, listener);
                            }
                        }
                    });
                    known = read;
                    try {
                        Thread.sleep(poll);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        reader.setDaemon(true);
        readers.put(listener, reader);
        reader.start();
    }

    public void removeEventListener(ChildEventListener listener) {
        Thread reader = readers.remove(listener);
        if (reader != null) {
            reader.interrupt();
        }
    }

    private Map<String, JsonElement> read() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address + "/" + path + ".json").openConnection();
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            Map<String, JsonElement> children = new TreeMap<>();
            JsonElement node = JsonParser.parseReader(reader);
            if (node.isJsonObject()) {
                for (Map.Entry<String, JsonElement> child : ((JsonObject) node).entrySet()) {
                    children.put(child.getKey(), child.getValue());
                }
            }
            return children;
        } finally {
            connection.disconnect();
        }
    }

    static void report(Map<String, JsonElement> before, Map<String, JsonElement> now, ChildEventListener listener) {
        String previous = null;
        for (Map.Entry<String, JsonElement> child : now.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
            JsonElement old = before.get(child.getKey());
            if (old == null) {
                listener.onChildAdded(snapshot, previous);
            } else if (!old.equals(child.getValue())) {
                listener.onChildChanged(snapshot, previous);
            }
            previous = child.getKey();
        }
        for (Map.Entry<String, JsonElement> child : before.entrySet()) {
            if (!now.containsKey(child.getKey())) {
                listener.onChildRemoved(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
    }
}
