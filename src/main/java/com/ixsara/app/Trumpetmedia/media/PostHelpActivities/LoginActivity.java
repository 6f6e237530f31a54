/*
 * Signs a user in with email and password, then moves on to MainActivity. onCreate wires the
 * button to AllowingUserToLogin, which checks that both fields are non-empty before it asks
 * Firebase to sign in. onStart skips the form when a session already exists. Both ways forward go
 * through SendUserToMainActivity, which clears the task so Back cannot return to this form.
 */
package com.ixsara.app.Trumpetmedia.media.PostHelpActivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.ixsara.app.Trumpetmedia.media.R;

/**
 * The launcher. Signs a user in with email and password and opens the home screen; a user who is
 * already signed in goes straight on.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText UserEmail, UserPassword;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAuth = FirebaseAuth.getInstance();
        UserEmail = findViewById(R.id.login_email);
        UserPassword = findViewById(R.id.login_password);
        Button LoginButton = findViewById(R.id.login_button);

        LoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllowingUserToLogin();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate, so mAuth is already set here. A remembered user bypasses
        // the form on every start of this activity, not only the first.
        if (mAuth.getCurrentUser() != null) {
            SendUserToMainActivity();
        }
    }

    private void AllowingUserToLogin() {
        String email = UserEmail.getText().toString();
        String password = UserPassword.getText().toString();

        // Email is checked first, so with both fields empty only the email message shows.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, "Please write your email", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "Please write your password", Toast.LENGTH_SHORT).show();
        } else {
            mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        SendUserToMainActivity();
                    } else {
                        // The toast shows the exception message from Firebase, prefixed with
                        // "Error: ".
                        Toast.makeText(LoginActivity.this, "Error: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void SendUserToMainActivity() {
        Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK drops every activity already in the task, so
        // MainActivity becomes the root. finish() also ends this activity right away.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
        finish();
    }
}
