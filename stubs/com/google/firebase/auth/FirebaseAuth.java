// Stand-in for Firebase Auth (not served by any registry here), a plain sign-in service kept in
// memory: any email signs in, the same email always gets the same uid, and the first password
// given for an email is the only one that it takes afterwards.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // An empty password is accepted here; Firebase throws IllegalArgumentException for it.
        String known = passwords.get(email);
        if (known != null && !known.equals(password)) {
            return new Task<>(false);
        }
        passwords.put(email, password);
        currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString());
        return new Task<>(true);
    }

    public void signOut() {
        currentUser = null;
    }
}
