/* Stand-in for Firebase Authentication's FirebaseUser (see FirebaseAuth in this folder): the display name is the email's local part. */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final String displayName;

    FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Firebase gives null here until a profile name is set.
     */
    public String getDisplayName() {
        return displayName;
    }
}
