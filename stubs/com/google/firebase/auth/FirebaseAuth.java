/*
 * Stand-in for Firebase Authentication: the sign-in service can't be had here. Signing in with an
 * email and a password signs that email in at once, with a uid made from the email, so that the same
 * email always gets the same uid; a malformed email fails, as the service answers it.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * The password is never checked and no account needs to exist, whereas Firebase fails a wrong
     * password or an unknown email and rejects empty strings.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String address = email.trim().toLowerCase();
        int at = address.indexOf('@');
        if (at < 1 || at == address.length() - 1) {
            return Tasks.forException(new IllegalArgumentException("The email address is badly formatted."));
        }
        String uid = UUID.nameUUIDFromBytes(address.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        final FirebaseUser user = new FirebaseUser(uid, address.substring(0, at));
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
