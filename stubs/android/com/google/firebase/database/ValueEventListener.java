/*
 * Stand-in for com.google.firebase.database.ValueEventListener (firebase-database, not served by any
 * registry). The in-memory stand-in never cancels, so onCancelled is not called.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
