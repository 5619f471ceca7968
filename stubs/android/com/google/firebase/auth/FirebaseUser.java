/*
 * Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth, not served by any registry):
 * an account of the in-memory FirebaseAuth stand-in. Only getUid() is called.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String mUid;

    FirebaseUser(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }
}
