// Stand-in for Firebase Realtime Database (com.google.firebase.database), not served: told the value at a path, or why it could not be read.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
