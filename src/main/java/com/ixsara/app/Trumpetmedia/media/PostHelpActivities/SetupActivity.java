/*
 * Asks a signed-in user for a username and stores it in their Users record, then returns to
 * MainActivity. onCreate resolves Users/uid from the current session, so a user must be signed in
 * before this screen opens. SaveAccountSetupInformation rejects an empty name with a toast, merges
 * the name into the record, and only after a successful write restarts MainActivity in a cleared
 * task.
 */
package com.ixsara.app.Trumpetmedia.media.PostHelpActivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ixsara.app.Trumpetmedia.media.R;

import java.util.HashMap;

/**
 * Opened by MainActivity for a signed-in user without a Users record. Saves the username under
 * Users/uid, where Chat_List reads it, then opens the home screen.
 */
public class SetupActivity extends AppCompatActivity {

    private EditText UserName;
    private DatabaseReference UsersRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        // The uid is read once here. The reference keeps pointing at this user's node for the life
        // of the screen.
        String currentUserID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users").child(currentUserID);
        UserName = findViewById(R.id.setup_username);
        Button SaveButton = findViewById(R.id.setup_save_button);

        SaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveAccountSetupInformation();
            }
        });
    }

    private void SaveAccountSetupInformation() {
        String username = UserName.getText().toString();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "Please write your username", Toast.LENGTH_SHORT).show();
            return;
        }
        // updateChildren merges the map into the node, so children already under the user, such as
        // Chats, are kept; setValue would replace the whole record.
        HashMap<String, Object> userMap = new HashMap<>();
        userMap.put("username", username);
        UsersRef.updateChildren(userMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Intent mainIntent = new Intent(SetupActivity.this, MainActivity.class);
                // The task is cleared so that Back from the home screen does not lead back to this
                // setup form.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
                finish();
            }
        });
    }
}
