// Stand-in for Firebase Realtime Database's Transaction (Firebase is not served by any registry here): handler and result types for DatabaseReference.runTransaction.
package com.google.firebase.database;

public class Transaction {
    private Transaction() {}

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final Object value;

        private Result(boolean success, Object value) {
            this.success = success;
            this.value = value;
        }
    }

    public static Result success(MutableData data) {
        return new Result(true, data.stored());
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
