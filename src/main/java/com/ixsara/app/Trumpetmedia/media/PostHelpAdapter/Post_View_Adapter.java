/*
 * Shows posts with author, time, date, four description lines and an image, and lets the signed-in
 * user open, like or message from each row. A tap on the row opens ClickPostActivity with the post
 * key. Likes live under Likes/<postKey>/<uid>. The like button toggles the user's entry through a
 * one-shot read, while a live listener, active only while the row is attached to the window,
 * redraws the icon and count. The message button reuses a chat with the author found under
 * Users/<uid>/Chats, or first writes a matching entry under both users with one shared key.
 */
package com.ixsara.app.Trumpetmedia.media.PostHelpAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.ClickPostActivity;
import com.ixsara.app.Trumpetmedia.media.PostHelpChat.Chat_Activity;
import com.ixsara.app.Trumpetmedia.media.PostHelpModel.Posts;
import com.ixsara.app.Trumpetmedia.media.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class Post_View_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Replaced by the constructor's list, so rows show that caller-owned list by position.
     */
    private ArrayList<Posts> Requests_Data = new ArrayList<>();
    private FirebaseAuth mAuth;
    private Boolean ascending = true;

    public Post_View_Adapter(Context mContext, ArrayList<Posts> posts) {
        this.mContext = mContext;
        this.Requests_Data = posts;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.all_posts_layout,viewGroup,false);
        Item item = new Item(view);
        // mAuth is set here, not in the constructor; every bind follows a holder creation, so it
        // is set before any listener below uses it.
        mAuth = FirebaseAuth.getInstance();
        return item;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Not recyclable, so the listeners and attach-state callback added below belong to this
        // one post and are not carried onto another post's row.
        holder.setIsRecyclable(false);
        Posts posts = Requests_Data.get(position);
        final String PostKey = posts.getPost_Key();
        final String Full_Name = posts.getFullname();
        String time = posts.getTime();
        String date = posts.getDate();
        String description = posts.getDescription();
        String description1 = posts.getDescription1();
        String description2 = posts.getDescription2();
        String description3 = posts.getDescription3();
        String postimage = posts.getPostimage();
        final String Reciver_UID = posts.getUid();

        // Picasso is skipped when the profile image URL is an empty string, leaving the view's
        // default image. The post image below is loaded without this check.
        if (!posts.getProfileimage().isEmpty()) {
            Picasso.with(mContext).load(posts.getProfileimage()).into(((Item) holder).image);
        }
        ((Item) holder).username.setText(Full_Name);
        ((Item) holder).PostTime.setText("    " + time);
        ((Item) holder).PostDate.setText("    " + date + "    ");
        ((Item) holder).PostDescription.setText(description);
        ((Item) holder).PostDescription1.setText(description1);
        ((Item) holder).PostDescription2.setText(description2);
        ((Item) holder).PostDescription3.setText(description3);
        Picasso.with(mContext).load(postimage).into(((Item) holder).PostImage);


        ((Item) holder).mView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the post key is passed; the opened activity has to look up the rest of the
                // post itself.
                Intent Cliclpostactivity = new Intent(mContext, ClickPostActivity.class);
                Cliclpostactivity.putExtra("PostKey", PostKey);
                mContext.startActivity(Cliclpostactivity);
            }
        });


        // One reference is shared by the toggle and the live listener. Both receive the whole
        // Likes node and select this post's child by PostKey.
        final DatabaseReference LikesRef = FirebaseDatabase.getInstance().getReference().child("Likes");

        ((Item) holder).LikePostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Item) holder).LikeChecker = true;
                // Every tap reads the whole Likes node once. LikeChecker lets only the first read
                // after a tap toggle the like; a read that finds it false does nothing.
                LikesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (((Item) holder).LikeChecker) {
                            // Toggles the like. If the user's uid is already a child of
                            // Likes/PostKey, it is removed; otherwise it is set to true. With
                            // likers {a}, a tap by a leaves {} and a tap by b leaves {a, b}.
                            if (dataSnapshot.child(PostKey).hasChild(mAuth.getCurrentUser().getUid())) {
                                LikesRef.child(PostKey).child(mAuth.getCurrentUser().getUid()).removeValue();
                                ((Item) holder).LikeChecker = false;
                            }
                            else
                                {
                                LikesRef.child(PostKey).child(mAuth.getCurrentUser().getUid()).setValue(true);
                                ((Item) holder).LikeChecker = false;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
        // Keeps the icon and count current while the row is on screen. It fires on any change
        // under Likes, not only this post. The count is the number of uid children under
        // Likes/PostKey, so two likers show "2 Likes".
        final ValueEventListener LikesListener = new ValueEventListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both branches compute the same count; only the icon differs. With likers {a, b},
                // user a sees the like icon and "2 Likes", while user c sees the dislike icon and
                // "2 Likes".
                if (dataSnapshot.child(PostKey).hasChild(mAuth.getCurrentUser().getUid())) {
                    ((Item) holder).countsLikes = (int) dataSnapshot.child(PostKey).getChildrenCount();
                    ((Item) holder).LikePostButton.setImageResource(R.drawable.like);
                    ((Item) holder).DisplayNoOfLikes.setText(Integer.toString(((Item) holder).countsLikes) + " Likes");
                } else
                    {
                    ((Item) holder).countsLikes = (int) dataSnapshot.child(PostKey).getChildrenCount();
                    ((Item) holder).LikePostButton.setImageResource(R.drawable.dislike);
                    ((Item) holder).DisplayNoOfLikes.setText(Integer.toString(((Item) holder).countsLikes) + " Likes");
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        ((Item) holder).mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // A value listener fires first with the current data and then on each change, so a
                // row coming on screen is drawn at once.
                LikesRef.addValueEventListener(LikesListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching removes the same listener object added on attach, so rows off screen
                // stop receiving updates.
                LikesRef.removeEventListener(LikesListener);
            }
        });
        ((Item) holder).Send_Message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-shot read of the user's chats, looking for one whose Receiver_ID is this
                // post's author.
                FirebaseDatabase.getInstance().getReference("Users").child(mAuth.getCurrentUser().getUid()).child("Chats").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String Stamp_Key="";
                        // There is no break, so if several chats match, the last one's key is
                        // kept. An empty string means no chat with the author exists yet.
                        for (DataSnapshot chat:dataSnapshot.getChildren())
                        {
                            if (chat.child("Receiver_ID").getValue().equals(Reciver_UID))
                                Stamp_Key = chat.getKey();
                        }
                        if (Stamp_Key.equals(""))
                        {
                            // Reference to Create A Sender Chat
                            final DatabaseReference Chat_Reference = FirebaseDatabase.getInstance().getReference("Users");
                            // The new chat key is the author's uid followed by the current time in
                            // milliseconds. For example, uid "abc" at 1234567 ms gives
                            // "abc1234567". The same key is used under both users.
                            final String Geneate_Key=Reciver_UID+System.currentTimeMillis();
                            HashMap<String,Object> Re_Post =  new HashMap<>();
                            Re_Post.put("Receiver_ID",Reciver_UID);
                            // The sender's entry is written first. Only after that succeeds is the
                            // mirror entry written under the author, with Receiver_ID set to the
                            // sender. Only after that succeeds does the chat open, so if either
                            // write does not succeed, no activity starts.
                            Chat_Reference.child(mAuth.getCurrentUser().getUid()).child("Chats").child(Geneate_Key).updateChildren(Re_Post).addOnSuccessListener(new OnSuccessListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    HashMap<String,Object>Re_Post =  new HashMap<>();
                                    Re_Post.put("Receiver_ID",mAuth.getCurrentUser().getUid());
                                    Chat_Reference.child(Reciver_UID).child("Chats").child(Geneate_Key).updateChildren(Re_Post).addOnSuccessListener(new OnSuccessListener() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            Intent intent = new Intent(mContext,Chat_Activity.class);
                                            intent.putExtra("Receiver_Id",Reciver_UID);
                                            intent.putExtra("Post_Stamp", Geneate_Key);
                                            intent.putExtra("Friend_Name",Full_Name);
                                            mContext.startActivity(intent);
                                        }
                                    });
                                }
                            });

                        }
                        else
                            {
                            // An existing chat opens directly with the found key and passes the
                            // same extras as a newly created chat.
                            Intent intent = new Intent(mContext,Chat_Activity.class);
                            intent.putExtra("Receiver_Id",Reciver_UID);
                            intent.putExtra("Post_Stamp", Stamp_Key);
                            intent.putExtra("Friend_Name",Full_Name);
                            mContext.startActivity(intent);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
    }


    @Override
    public int getItemCount() {
        return Requests_Data.size();
    }

    public class Item extends RecyclerView.ViewHolder
    {
        /**
         * The row's root view, which receives row taps and the attach and detach callbacks.
         */
        View mView;
        ImageButton LikePostButton;
        TextView DisplayNoOfLikes;
        /**
         * Set true on each tap and cleared after the first toggle, so a single tap changes the
         * like at most once.
         */
        boolean LikeChecker = false;
        /**
         * The last like count the live listener computed for this post.
         */
        int countsLikes;
        String currentUserId;
        TextView username;
        CircleImageView image;
        TextView PostTime;
        TextView PostDate;
        TextView PostDescription;
        TextView PostDescription1;
        TextView PostDescription2;
        TextView PostDescription3;
        /**
         * The post image is also drawn in a circular image view.
         */
        CircleImageView PostImage;
        Button Send_Message;

        public Item(View itemView) {
            super(itemView);
            mView = itemView;
            LikePostButton = mView.findViewById(R.id.like_button);
            DisplayNoOfLikes = mView.findViewById(R.id.display_no_of_likes);
            // Requires a signed-in user when the holder is created, since getUid is called on the
            // current user directly.
            currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            username = mView.findViewById(R.id.post_user_name);
            image = mView.findViewById(R.id.post_profile_image);
            PostTime = mView.findViewById(R.id.post_time);
            PostDate = mView.findViewById(R.id.post_date);
            PostDescription = mView.findViewById(R.id.posts_description);
            PostDescription1 = mView.findViewById(R.id.posts_description1);
            PostDescription2 = mView.findViewById(R.id.posts_description2);
            PostDescription3 = mView.findViewById(R.id.posts_description3);
            PostImage = mView.findViewById(R.id.post_image);
            Send_Message = mView.findViewById(R.id.Send_Message_Id);

        }
    }
}
