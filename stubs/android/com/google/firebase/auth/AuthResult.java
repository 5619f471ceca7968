/*
 * Stand-in for com.google.firebase.auth.AuthResult (firebase-auth, not served by any registry).
 * The app uses it only as the result type of createUserWithEmailAndPassword's Task.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
