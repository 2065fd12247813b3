// Stand-in for the Firebase Realtime Database (not served by any registry here): one tree kept in
// memory for the whole process. A write replaces the nodes on its path with new ones, so a
// snapshot never changes once taken; after each write every listener is called on the main thread
// with the data as it stands when it runs.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    final List<Query.Registration> registrations = new ArrayList<>();
    /**
     * The tree lives only in this process's memory and starts empty, whereas Firebase keeps it on
     * its server and shares it across clients.
     */
    private Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /**
     * Keys skip the check Firebase makes for forbidden characters, and any non-Map value, a List
     * included, stays one leaf, whereas Firebase stores a List as children keyed by index.
     */
    void set(List<String> path, Object value) {
        root = with(root, path, 0, normalize(value));
        post(new Runnable() {
            @Override
            public void run() {
                for (Query.Registration registration : new ArrayList<>(registrations)) {
                    registration.deliver();
                }
            }
        });
    }

    void post(Runnable runnable) {
        mainThread.post(runnable);
    }

    /** A copy of node with value at path; a node left with no children is deleted. */
    private static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        Object child = with(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            copy.remove(path.get(i));
        } else {
            copy.put(path.get(i), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** A Map becomes child nodes, without the null or empty ones; other values are kept as leaves. */
    private static Object normalize(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> children = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = normalize(entry.getValue());
            if (child != null) {
                children.put(entry.getKey().toString(), child);
            }
        }
        return children.isEmpty() ? null : children;
    }
}
