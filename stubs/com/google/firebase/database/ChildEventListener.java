// Replacement for the Firebase Realtime Database client (the service can not be had here): it reads
// a node through the database's REST form, GET <address>/<path>.json, from the address in the system
// property firebase.database.url (default http://localhost:9000), and polls it every
// firebase.database.poll milliseconds (default 5000) to tell listeners what changed.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
