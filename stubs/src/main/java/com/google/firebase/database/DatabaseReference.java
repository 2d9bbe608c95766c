// Stand-in for Firebase Realtime Database (com.google.firebase.database), not served: a path whose reads are cancelled.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

/** A location in the database, such as "/frames". */
public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // This stub does no path check. The library throws DatabaseException for names containing
        // '.', '#', '$', '[' or ']'.
        return new DatabaseReference(path + "/" + pathString);
    }

    /**
     * Reads the value once. There is no server to read from, so the listener's onCancelled is
     * called with the error, on the main thread after this returns, as a real answer would arrive.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DatabaseError error = new DatabaseError("No database server to read " + path + " from");
        new Handler(Looper.getMainLooper()).post(() -> listener.onCancelled(error));
    }
}
