// Stand-in for the Firebase Realtime Database's DatabaseReference (not served by any registry
// here): a path in the in-memory tree of FirebaseDatabase. The priority that GeoFire passes is
// kept nowhere, as its queries order by child.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null, null);
    }

    /** A null path throws NullPointerException, as in Firebase. */
    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        childPath.addAll(Arrays.asList(path.split("/")));
        return new DatabaseReference(database, childPath);
    }

    /** A Map becomes child nodes; null deletes the node. */
    public Task<Void> setValue(Object value) {
        database.set(path, value);
        // Always succeeds at once here; Firebase's task and CompletionListener wait for the server
        // and can report a refused write.
        return new Task<>(true);
    }

    public Task<Void> setValue(Object value, Object priority) {
        return setValue(value);
    }

    public void setValue(Object value, CompletionListener listener) {
        setValue(value, null, listener);
    }

    public void setValue(Object value, Object priority, final CompletionListener listener) {
        setValue(value);
        if (listener != null) {
            database.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
