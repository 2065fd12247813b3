// Stand-in for the Firebase Realtime Database's DatabaseError (not served by any registry here).
package com.google.firebase.database;

public class DatabaseError {

    public static DatabaseError fromException(Throwable e) {
        // Keeps nothing of the exception; Firebase's keeps its message.
        return new DatabaseError();
    }
}
