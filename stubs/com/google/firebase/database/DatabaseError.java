// Stand-in for Firebase Realtime Database's DatabaseError (Firebase is not served by any registry here); the in-memory database never fails, so none is produced.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
