// Stand-in for the Firebase Realtime Database client and its server (neither can be had here):
// all data lives in this process, and events reach listeners on the thread that writes.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
