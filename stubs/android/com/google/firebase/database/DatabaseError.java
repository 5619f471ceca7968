/*
 * Stand-in for com.google.firebase.database.DatabaseError (firebase-database, not served by any
 * registry). Only a parameter type of ValueEventListener.onCancelled; the in-memory stand-in never
 * makes one.
 */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
