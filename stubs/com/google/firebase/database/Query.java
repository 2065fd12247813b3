// Stand-in for the Firebase Realtime Database's Query (not served by any registry here): a node,
// optionally narrowed to the children whose value at one key lies in a string range, and the
// listeners on it. Each listener is called once when added and then after each write that changes
// what it sees.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final String start;
    private final String end;

    Query(FirebaseDatabase database, List<String> path, String orderBy, String start, String end) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, start, end);
    }

    public Query startAt(String value) {
        return new Query(database, path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(database, path, orderBy, start, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        register(listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        register(listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        register(listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        remove(listener);
    }

    /**
     * Firebase removes a listener only from this query's location; this stub drops every
     * registration of that listener, whatever path or range it was added with.
     */
    private void remove(Object listener) {
        for (Registration registration : new ArrayList<>(database.registrations)) {
            if (registration.listener == listener) {
                database.registrations.remove(registration);
            }
        }
    }

    private void register(Object listener, boolean once) {
        final Registration registration = new Registration(listener, once);
        database.registrations.add(registration);
        database.post(new Runnable() {
            @Override
            public void run() {
                registration.deliver();
            }
        });
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The node as this query sees it: its children outside the range left out. */
    Object value() {
        Object node = database.get(path);
        // With orderByChild alone, Firebase still returns every child, sorted by that child value.
        // This stub keeps only children whose value there is a String, and keeps them in key
        // order, which also sets the previous-child names passed on.
        if (orderBy == null || !(node instanceof Map)) {
            return node;
        }
        Map<String, Object> kept = new TreeMap<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            Object at = child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderBy) : null;
            if (at instanceof String && (start == null || start.compareTo((String) at) <= 0)
                    && (end == null || end.compareTo((String) at) >= 0)) {
                kept.put(child.getKey(), child.getValue());
            }
        }
        return kept.isEmpty() ? null : kept;
    }

    class Registration {
        final Object listener;
        private final boolean once;
        private boolean delivered;
        private Object last;

        Registration(Object listener, boolean once) {
            this.listener = listener;
            this.once = once;
        }

        /**
         * Firebase may call onCancelled, for instance when a read is denied; this stub never does.
         */
        void deliver() {
            if (!database.registrations.contains(this)) {
                return;
            }
            Object now = value();
            if (delivered && Objects.equals(now, last)) {
                return;
            }
            Object before = last;
            last = now;
            delivered = true;
            if (once) {
                database.registrations.remove(this);
            }
            if (listener instanceof ValueEventListener) {
                ((ValueEventListener) listener).onDataChange(new DataSnapshot(key(), now));
            } else {
                deliverChildren((ChildEventListener) listener, children(before), children(now));
            }
        }

        private void deliverChildren(ChildEventListener listener, Map<String, Object> before, Map<String, Object> now) {
            for (Map.Entry<String, Object> child : before.entrySet()) {
                if (!now.containsKey(child.getKey())) {
                    listener.onChildRemoved(new DataSnapshot(child.getKey(), child.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> child : now.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                if (!before.containsKey(child.getKey())) {
                    listener.onChildAdded(snapshot, previous);
                } else if (!child.getValue().equals(before.get(child.getKey()))) {
                    listener.onChildChanged(snapshot, previous);
                }
                previous = child.getKey();
            }
        }

        private Map<String, Object> children(Object node) {
            return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
        }
    }
}
