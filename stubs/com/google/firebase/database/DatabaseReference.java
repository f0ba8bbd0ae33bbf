// Stand-in for the Firebase Realtime Database client and its server (neither can be had here):
// all data lives in this process, and events reach listeners on the thread that writes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Keeps a location's children in a key-sorted map and replays them to each new listener. Unlike
 * Firebase, where listeners on any reference to a path receive its events, writes here notify only
 * listeners added to this very parent object.
 */
public class DatabaseReference {

    private final DatabaseReference parent;
    private final String key;
    private final TreeMap<String, Object> children = new TreeMap<>();
    private final List<ChildEventListener> listeners = new ArrayList<>();

    DatabaseReference(DatabaseReference parent, String key) {
        this.parent = parent;
        this.key = key;
    }

    public void keepSynced(boolean keepSynced) {
        // All data is local already.
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(this, key);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        listeners.add(listener);
        for (String k : children.keySet()) {
            listener.onChildAdded(new DataSnapshot(k, children.get(k)), children.lowerKey(k));
        }
        return listener;
    }

    public void setValue(Object value) {
        boolean added = !parent.children.containsKey(key);
        parent.children.put(key, value);
        DataSnapshot snapshot = new DataSnapshot(key, value);
        String previous = parent.children.lowerKey(key);
        for (ChildEventListener listener : new ArrayList<>(parent.listeners)) {
            if (added) {
                listener.onChildAdded(snapshot, previous);
            } else {
                listener.onChildChanged(snapshot, previous);
            }
        }
    }

    public void removeValue() {
        if (!parent.children.containsKey(key)) {
            return;
        }
        DataSnapshot snapshot = new DataSnapshot(key, parent.children.remove(key));
        for (ChildEventListener listener : new ArrayList<>(parent.listeners)) {
            listener.onChildRemoved(snapshot);
        }
    }
}
