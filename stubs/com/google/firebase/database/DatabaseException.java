// Stand-in for Firebase Realtime Database's DatabaseException (Firebase is not served by any registry here): thrown when a value can't be converted.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
