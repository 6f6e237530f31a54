/*
 * Shows chat partners by name and, when a row is tapped, opens the existing conversation with that
 * partner. A tap reads the signed-in user's Users/<uid>/Chats node once and looks for the child
 * whose Receiver_ID equals the row's receiver id. On a match it starts Chat_Activity with the
 * partner id, that child's key as the chat stamp, and the partner's name. A progress bar shows
 * while the read runs and is hidden again on a match or on a read error.
 */
package com.ixsara.app.Trumpetmedia.media.PostHelpAdapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixsara.app.Trumpetmedia.media.PostHelpChat.Chat_Activity;
import com.ixsara.app.Trumpetmedia.media.PostHelpModel.Chat_Model;
import com.ixsara.app.Trumpetmedia.media.R;

import java.util.ArrayList;

public class Chats_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both to inflate rows and to start Chat_Activity, so it must be able to launch
     * activities.
     */
    private Context mContext;
    /**
     * Replaced by the constructor's list, so the adapter shows whatever that caller-owned list
     * holds at bind time.
     */
    private ArrayList<Chat_Model>Requests_Data = new ArrayList<>();
    private FirebaseAuth mAuth;
    private ArrayList<String>Chat_Stamps = new ArrayList<>();

    public Chats_Adapter(Context mContext, ArrayList<Chat_Model> requests_Data) {
        this.mContext = mContext;
        Requests_Data = requests_Data;
        mAuth =FirebaseAuth.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.f_list_c_design, viewGroup,false);
        return new Chats_Adapter.Item(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Marks this holder as not recyclable, so the holder and position captured by the click
        // listener below stay tied to this row.
        holder.setIsRecyclable(false);
        final String Name = Requests_Data.get(position).getReceiver_Name();
        final String Receiver_ID = Requests_Data.get(position).getReceiver_Id();
        ((Item) holder).Request_Person_Name.setText(Name);
        ((Item) holder).Click_Bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Item) holder).Chat_Click_Progress.setVisibility(View.VISIBLE);
                // A single read rather than a live listener, so each tap acts on the chats as they
                // stand at that moment.
                FirebaseDatabase.getInstance().getReference().child("Users").child(mAuth.getCurrentUser().getUid()).child("Chats").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot chatSnapshot: dataSnapshot.getChildren()) {
                            String Chat_Receiver_ID = chatSnapshot.child("Receiver_ID").getValue().toString();
                            // The id is read again by position inside the callback, so it reflects
                            // the list when the read returns, not when the row was bound.
                            String Item_ID = Requests_Data.get(position).getReceiver_Id();
                            // The first matching chat wins and the loop breaks after starting the
                            // activity. If no child matches, nothing opens and the progress bar
                            // stays visible.
                            if (Item_ID.equals(Chat_Receiver_ID)){
                                ((Item) holder).Chat_Click_Progress.setVisibility(View.INVISIBLE);
                                // The chat child's key becomes Post_Stamp, the same kind of key
                                // Post_View_Adapter writes under both users when it creates a
                                // chat.
                                String Stamp_Key = chatSnapshot.getKey();
                                Intent Chat_Intent = new Intent(mContext, Chat_Activity.class);
                                Chat_Intent.putExtra("Receiver_Id",Item_ID);
                                Chat_Intent.putExtra("Post_Stamp",Stamp_Key);
                                Chat_Intent.putExtra("Friend_Name",Name);
                                mContext.startActivity(Chat_Intent);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        ((Item) holder).Chat_Click_Progress.setVisibility(View.INVISIBLE);
                        // On a failed read, the database's own error message is shown to the user.
                        Toast.makeText(mContext, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }


    @Override
    public int getItemCount() {
        return Requests_Data.size();
    }

    /**
     * Looks up the name, clickable bar and progress bar once per inflated row.
     */
    public class Item extends RecyclerView.ViewHolder {

        private TextView Request_Person_Name;
        private LinearLayout Click_Bar;
        private ProgressBar Chat_Click_Progress;

        public Item(View itemView) {
            super(itemView);
            Request_Person_Name = itemView.findViewById(R.id.Request_Name_View_Id);
            Click_Bar = itemView.findViewById(R.id.Chat_Friend_Layout_Id);
            Chat_Click_Progress= itemView.findViewById(R.id.Friend_Chat_Click_Progress_Id);
        }
    }
}
