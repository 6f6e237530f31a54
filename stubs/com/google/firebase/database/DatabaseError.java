/* Stand-in for Firebase's DatabaseError (see FirebaseDatabase in this folder): the in-memory tree never cancels a listener. */
package com.google.firebase.database;

public class DatabaseError {

    DatabaseError() {
    }

    /**
     * Always this text, whereas Firebase errors carry the real reason and a code.
     */
    public String getMessage() {
        return "The listener was cancelled";
    }

    public DatabaseException toException() {
        return new DatabaseException(getMessage());
    }
}
