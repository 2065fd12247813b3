// Stand-in for the Firebase Realtime Database's GenericTypeIndicator (not served by any registry
// here): names the type that DataSnapshot.getValue returns.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
