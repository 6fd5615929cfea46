// Stand-in for Firebase Realtime Database's FirebaseDatabase (Firebase is not served by any registry here): entry point to one process-wide in-memory database.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private FirebaseDatabase() {}

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    // Nothing is written to disk.
    public void setPersistenceEnabled(boolean enabled) {
    }
}
