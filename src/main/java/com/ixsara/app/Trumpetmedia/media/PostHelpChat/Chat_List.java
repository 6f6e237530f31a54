/*
 * Shows the users the signed-in user has chats with. It reads the entire Users node once and
 * collects the Receiver_ID of every entry under the user's own Chats. It then scans all users and
 * adds a Chat_Model (username, uid) for each one whose key is among those ids. Finally it hides
 * the progress bar and sets the Chats_Adapter. Because each user is visited only once, someone
 * with several chats appears once, and rows follow the order of the Users node rather than the
 * order of the chats.
 */
package com.ixsara.app.Trumpetmedia.media.PostHelpChat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixsara.app.Trumpetmedia.media.PostHelpAdapter.Chats_Adapter;
import com.ixsara.app.Trumpetmedia.media.PostHelpModel.Chat_Model;
import com.ixsara.app.Trumpetmedia.media.R;

import java.util.ArrayList;

public class Chat_List extends AppCompatActivity {
    private FirebaseAuth mAuth;
    private RecyclerView Chats_View;
    private ProgressBar Chats_Progress;
    /**
     * Filled once by Fetch_Profiles_Data and then handed to Chats_Adapter.
     */
    ArrayList<Chat_Model> Chat_List_Data = new ArrayList<>();
    /**
     * May hold the same uid more than once when several chats point to the same person; it is only
     * used for contains checks.
     */
    ArrayList<String> Chat_Friend_UID = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat__list);
        mAuth = FirebaseAuth.getInstance();
        Chats_View = findViewById(R.id.Like_View_Id);
        Chats_Progress = findViewById(R.id.Like_Progress_Id);
        Chats_View.setHasFixedSize(true);
        Chats_View.setLayoutManager(new LinearLayoutManager(Chat_List.this));

        Fetch_Profiles_Data();

    }



    private void Fetch_Profiles_Data() {
        final DatabaseReference Profile_Reference = FirebaseDatabase.getInstance().getReference().child("Users");
        // A single read of all users serves both steps, the user's own chat list and the other
        // users' names.
        Profile_Reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                DataSnapshot Chats = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Chats");
                for(DataSnapshot Chat_Users : Chats.getChildren())
                {
                    String Chat_Id = Chat_Users.child("Receiver_ID").getValue().toString();
                    Chat_Friend_UID.add(Chat_Id);//Friend Uids
                }
                for(DataSnapshot user : dataSnapshot.getChildren())
                {
                            if(Chat_Friend_UID.contains(user.getKey()))
                            {
                                String Username = user.child("username").getValue().toString();
                                Chat_List_Data.add(new Chat_Model(Username ,user.getKey()));
                            }

                }

                // The progress bar is hidden and the adapter set only after both loops finish, so
                // the list appears complete or not at all.
                Chats_Progress.setVisibility(View.INVISIBLE);
                Chats_View.setAdapter(new Chats_Adapter(Chat_List.this,Chat_List_Data));

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a failed read the list stays empty and the database error message is shown in
                // a toast.
                Chats_Progress.setVisibility(View.INVISIBLE);
                Toast.makeText(Chat_List.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }
}
