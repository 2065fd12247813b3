// Stand-in for Firebase Auth's AuthResult (not served by any registry here): what a sign-in task
// carries; the app reads the user from FirebaseAuth.getCurrentUser().
package com.google.firebase.auth;

/**
 * Empty here; Firebase's AuthResult also offers getUser.
 */
public interface AuthResult {
}
