/*
 * Runs the chat screen for one conversation, identified by the Post_Stamp key passed in through
 * the Intent extras. Messages under Chats/<key>/Chat are shown by a FirebaseListAdapter and
 * aligned by sender. Sending a message pushes a Message, and the first send in each activity
 * instance also writes one notification entry. The Block button writes a Status into the other
 * user's Users/<receiver>/Chats/<key> node. A live listener on the current user's own copy of that
 * node shows a dialog that cannot be cancelled while Status is "Block", but only while the
 * activity is in front. onCreate must finish setting up the adapter before Intiating_Views and
 * Block_Dialog_Setup run, and onDestroy releases both the adapter and the block listener.
 */
package com.ixsara.app.Trumpetmedia.media.PostHelpChat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseListAdapter;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.Message;
import com.ixsara.app.Trumpetmedia.media.R;

import java.util.HashMap;

public class Chat_Activity extends AppCompatActivity {
    private ListView Message_List;
    /**
     * Receiver_Id, Post_Stamp and Friend_Name come from the Intent extras; Self_Id is the
     * signed-in user's uid.
     */
    private String Receiver_Id , Self_Id , Post_Stamp , Friend_Name;
    private Button Send_Message;
    private EditText Edit_Message;
    private DatabaseReference Database_Reference;
    //////Block  ++/////////
    private Button Block_Unblock;
    private Dialog Block_Dialog;
    /**
     * Counts notifications written by this instance; only the value 0 allows a write, so at most
     * one is sent per opening of the screen.
     */
    int Turn =0;
    /**
     * True between onResume and onPause; the block listener shows or dismisses the dialog only
     * while it is true.
     */
    private Boolean Focused ;
    private ValueEventListener Block_Listener;
    ////////************//////
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mAuth = FirebaseAuth.getInstance();
        Block_Dialog = new Dialog(Chat_Activity.this);

        //Block ++//
        Block_Unblock = findViewById(R.id.Block_Button_Id);

        Focused = true;
        Self_Id = mAuth.getCurrentUser().getUid();
        ////SEND MESSAGE TO FRIEND USING //MAUTH//
        FirebaseUser Users_Personal_Info = mAuth.getCurrentUser();
        final String name_of_user;
        if (Users_Personal_Info != null) {
            name_of_user = Users_Personal_Info.getDisplayName();
        } else
            name_of_user = "No Name";
        // All database paths below are built from Post_Stamp, so the screen depends on this extra
        // being present.
        Bundle Chat_Extras = getIntent().getExtras();
        TextView Friend_Name_View = findViewById(R.id.Friend_Name_View_ID);

        if(Chat_Extras!=null) {
            Receiver_Id = Chat_Extras.getString("Receiver_Id");
            Post_Stamp = Chat_Extras.getString("Post_Stamp");
            Friend_Name = Chat_Extras.getString("Friend_Name");
            Friend_Name_View.setText(Friend_Name);
        }
        Send_Message = findViewById(R.id.Send_Data);
        Edit_Message = findViewById(R.id.Massage_here);
        Message_List = findViewById(R.id.List_View_Id);
        ///Keep Keyboard Static Code Here//
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //  ****************Fetch Text Messages
        Database_Reference = FirebaseDatabase.getInstance().getReference("Chats").child(Post_Stamp).child("Chat");
        // Notifications for this chat are grouped under Notifications/<key>/<sender uid>.
        final DatabaseReference Notification_Reference = FirebaseDatabase.getInstance().getReference("Notifications").child(Post_Stamp);

        ///Save Sender Message
        Send_Message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is ignored; text made only of spaces is still sent.
                if(Edit_Message.getText().toString().equals("") != true) {
                    final Message Message_Info = new Message(Edit_Message.getText().toString(), Self_Id, name_of_user);
                    // push() stores each message under a new unique child key, so messages are
                    // never overwritten.
                    Database_Reference.push().setValue(Message_Info);
                    Edit_Message.setText("");

                    ////++NOTIFICATION++////
                    if(Turn==0)
                    {
                        // push().getKey() only generates a unique key locally; the entry is
                        // written by the updateChildren call below. For example, sending three
                        // messages in one visit writes one notification, because Turn becomes 1
                        // after the first.
                        String Generate_Key = Notification_Reference.push().getKey();
                        HashMap<String , Object> Getting_Notification = new HashMap<>();
                        Getting_Notification.put("To" , Receiver_Id);
                        Getting_Notification.put("From" , Self_Id);
                        Getting_Notification.put("Type" , "Message");
                        Notification_Reference.child(Self_Id).child(Generate_Key).updateChildren(Getting_Notification);
                        Turn++;

                    }

                }
            }
        });

        FirebaseListAdapter<Message> adapter;
        adapter = new FirebaseListAdapter<Message>(this ,Message.class,R.layout.message_row ,Database_Reference) {


            @Override
            protected void populateView(View v, Message model ,int position ) {
                // Message_Layout_Control is the row container whose gravity moves the bubble to
                // the end for own messages and to the start for received ones.
                TextView MessageTextView = v.findViewById(R.id.Message_View_Id);
                LinearLayout Reference_Layout = v.findViewById(R.id.Message_Layout_Control);
                // Own messages get more left padding (40 versus 25) and sit at the end; the
                // receiver's messages mirror those numbers at the start. A message from any other
                // uid is left without text.
                if(model.getUser_id().equals(Self_Id))
                {
                    MessageTextView.setText(model.getMessage());
                    MessageTextView.setPadding(40,15,25,15);
                    Reference_Layout.setGravity(Gravity.END);
                }

                else if (model.getUser_id().equals(Receiver_Id))
                {
                    MessageTextView.setText(model.getMessage());
                    MessageTextView.setGravity(Gravity.START);
                    MessageTextView.setPadding(25,15,40,15);
                    Reference_Layout.setGravity(Gravity.START);
                }
            }
        };

        // The adapter must be set before onDestroy runs, because onDestroy casts the list's
        // adapter back to FirebaseListAdapter to clean it up.
        Message_List.setAdapter(adapter);
        ///BLOCK SYSTEM +++*//
        Intiating_Views();
        Block_Dialog_Setup();

    }

    /**
     * Wires the Block button and starts two reads: a one-time read of the other user's chat node
     * to restore the button state, and a live listener on the current user's own node that drives
     * the block dialog.
     */
    private void Intiating_Views() {
        //+++++BLOCK SYSTEM CODE++++++++//
        Block_Unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's visible label is the only block state kept here, so the labels
                // "Block" and "UnBlock" must match these strings exactly.
                final String Text_Status = Block_Unblock.getText().toString();
                if(Text_Status.equals("Block"))
                {
                    final DatabaseReference Chat_Reference = FirebaseDatabase.getInstance().getReference().child("Users");
                    HashMap<String , Object> Status_Block= new HashMap<>();
                    Status_Block.put("Status" , "Block");
                    // Blocking writes Status=Block into the other user's copy of this chat. Only
                    // after the write succeeds does the button switch to UnBlock and the send
                    // button get hidden.
                    Chat_Reference.child(Receiver_Id).child("Chats").child(Post_Stamp).updateChildren(Status_Block).addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            Block_Unblock.setText("UnBlock");
                            Drawable UnBlock = getResources().getDrawable(R.drawable.ic_unblock);
                            Block_Unblock.setCompoundDrawablesWithIntrinsicBounds(UnBlock , null , null , null);
                            Send_Message.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                else if(Text_Status.equals("UnBlock"))
                {
                    final DatabaseReference Chat_Reference = FirebaseDatabase.getInstance().getReference().child("Users");
                    HashMap<String , Object> Status_Block= new HashMap<>();
                    Status_Block.put("Status" , "UnBlock");
                    // Unblocking writes Status=UnBlock into the same node, then restores the Block
                    // label and shows the send button again.
                    Chat_Reference.child(Receiver_Id).child("Chats").child(Post_Stamp).updateChildren(Status_Block).addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            Block_Unblock.setText("Block");

                            Drawable Block = getResources().getDrawable(R.drawable.ic_block);
                            Block_Unblock.setCompoundDrawablesWithIntrinsicBounds(Block , null , null , null);
                            Send_Message.setVisibility(View.VISIBLE);

                        }
                    });

                }
            }
        });
        //User Block Other User User is Called Sender //
        final DatabaseReference Chat_Reference = FirebaseDatabase.getInstance().getReference().child("Users");
        // Restores the button state when the screen is reopened: if this user has already blocked
        // the receiver, the screen starts in the UnBlock state with sending hidden.
        Chat_Reference.child(Receiver_Id).child("Chats").child(Post_Stamp).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.child("Status").getValue()!=null)
                {
                    if(dataSnapshot.child("Status").getValue().toString().equals("Block"))
                    {
                        Block_Unblock.setText("UnBlock");
                        Drawable UnBlock = getResources().getDrawable(R.drawable.ic_unblock);
                        Block_Unblock.setCompoundDrawablesWithIntrinsicBounds(UnBlock , null , null , null);
                        Send_Message.setVisibility(View.INVISIBLE);

                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //((((((((( Receiver near Sender Block Dialog))))))))))))))//
        final DatabaseReference Block_Reference = FirebaseDatabase.getInstance().getReference().child("Users").child(mAuth.getCurrentUser().getUid());

        // Watches the current user's own copy of this chat, where the other user's Block button
        // writes. Status "Block" shows the dialog, and any other non-null Status dismisses it. The
        // listener is kept so onDestroy can remove it from this same path.
        Block_Listener = Block_Reference.child("Chats").child(Post_Stamp).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(Focused==true) {

                    if (dataSnapshot.child("Status").getValue() != null) {
                        if (dataSnapshot.child("Status").getValue().toString().equals("Block")) {
                            Block_Dialog.show();
                        }

                        else
                            Block_Dialog.dismiss();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    private void Block_Dialog_Setup() {
        // The title feature has to be requested before setContentView below, because Android does
        // not allow window features to be requested after the content is set.
        Block_Dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Block_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Block_Dialog.setContentView(R.layout.block_control);
        // Not cancelable, so touches outside the dialog do not close it.
        Block_Dialog.setCancelable(false);
        Block_Dialog.onBackPressed();
        // Every key event is consumed by returning true; Back clears Focused and finishes the
        // activity, which is the only way out while the dialog is shown.
        Block_Dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    Focused = false;
                    finish();
                }
                return true;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Lets the block listener show or dismiss the dialog again once the screen is back in
        // front.
        Focused = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so that block updates arriving while the screen is not in
        // front do not touch the dialog.
        Focused = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ((FirebaseListAdapter) Message_List.getAdapter()).cleanup();
        // This is the same Users/<uid>/Chats/<key> path the block listener was added on, since
        // Self_Id is the signed-in uid.
        FirebaseDatabase.getInstance().getReference().child("Users").child(Self_Id).child("Chats").child(Post_Stamp).removeEventListener(Block_Listener);
        super.onDestroy();
    }

}
