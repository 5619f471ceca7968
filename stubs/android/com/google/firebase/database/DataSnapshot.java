/*
 * Stand-in for com.google.firebase.database.DataSnapshot (firebase-database, not served by any
 * registry): the value at a path of the in-memory tree when it was read.
 */
package com.google.firebase.database;

public class DataSnapshot {

    private final Object mValue;

    DataSnapshot(Object value) {
        mValue = value;
    }

    /** A branch comes back as a HashMap with String keys (branches inside it too); null where nothing is stored. */
    public Object getValue() {
        return mValue;
    }
}
