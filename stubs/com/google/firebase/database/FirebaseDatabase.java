// Stand-in for the Firebase Realtime Database client and its server (neither can be had here):
// all data lives in this process, and events reach listeners on the thread that writes.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Map<String, DatabaseReference> locations = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public synchronized DatabaseReference getReferenceFromUrl(String url) {
        return locations.computeIfAbsent(url, u -> new DatabaseReference(null, null));
    }
}
