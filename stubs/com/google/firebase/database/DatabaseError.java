// Stand-in for Firebase's Realtime Database: why a listener was cancelled.
package com.google.firebase.database;

public class DatabaseError {

    public Exception toException() {
        return new RuntimeException("Permission denied");
    }
}
