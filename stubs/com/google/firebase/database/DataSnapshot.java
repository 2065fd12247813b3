// Stand-in for the Firebase Realtime Database's DataSnapshot (not served by any registry here): a
// node of the in-memory tree as it was when read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** A node with children is a Map; a missing node is null. */
    public Object getValue() {
        return value;
    }

    public <T> T getValue(GenericTypeIndicator<T> type) {
        return (T) value;
    }

    public DataSnapshot child(String path) {
        // A path with slashes is one key here, so "a/b" gives null; Firebase descends through each
        // segment.
        return new DataSnapshot(path, value instanceof Map ? ((Map<?, ?>) value).get(path) : null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(child.getKey().toString(), child.getValue()));
            }
        }
        return children;
    }
}
