/*
 * Stand-in for com.google.firebase.database.DatabaseReference (firebase-database, not served by any
 * registry): a path into the in-memory tree of the FirebaseDatabase stand-in. In the real library the
 * listener methods are declared on Query; here they sit on the reference itself.
 */
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase mDatabase;
    private final String mPath;

    DatabaseReference(FirebaseDatabase database, String path) {
        mDatabase = database;
        mPath = path;
    }

    /** The path may hold several keys separated by "/". */
    public DatabaseReference child(String path) {
        return new DatabaseReference(mDatabase, mPath.isEmpty() ? path : mPath + "/" + path);
    }

    public void setValue(Object value) {
        mDatabase.write(mPath, value);
    }

    /** Called once, on the main thread, with the value as it is now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mDatabase.deliver(listener, mDatabase.read(mPath), false);
    }

    /** Called on the main thread with the value now and again after every change, until removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.listen(mPath, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        mDatabase.stopListening(listener);
    }
}
