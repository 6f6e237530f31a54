/*
 * Shows a list of posts as rows in a RecyclerView and connects each row to likes, a detail screen
 * and private chat. Each row shows the author, time, date, four description texts and two images.
 * Tapping the row opens ClickPostActivitydevotion. The like button toggles the current user's
 * entry under Likes/<PostKey>. While the row is on screen, a live listener on the whole Likes node
 * keeps the like icon and count current. Send_Message first looks for a chat key already stored
 * under the current user's Users/<uid>/Chats. If none exists, it writes a new key into both users'
 * Chats nodes and then opens Chat_Activity with that key.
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
import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.ClickPostActivitydevotion;
import com.ixsara.app.Trumpetmedia.media.PostHelpChat.Chat_Activity;
import com.ixsara.app.Trumpetmedia.media.PostHelpModel.Posts;
import com.ixsara.app.Trumpetmedia.media.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every row is built from the allpost layout and held by the inner Item holder, so the view type
 * passed to onCreateViewHolder is ignored.
 */
public class Post_View_Adapterdevotion extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set in onCreateViewHolder rather than in the constructor, which is enough because a holder
     * is always created before it is bound and the click callbacks only run after binding.
     */
    private FirebaseAuth mAuth;
    private Context mContext;
    /**
     * The constructor replaces this initial list with the caller's list object, so getItemCount
     * and every position read come straight from the caller's data.
     */
    private ArrayList<Posts> Requests_Data =new ArrayList<>();

    public Post_View_Adapterdevotion(Context mContext, ArrayList<Posts> Requests_Data) {
        this.mContext = mContext;
        this.Requests_Data = Requests_Data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is passed
        // only so the layout params of allpost are applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.allpost, parent, false);
        holder = new Item(view);
        mAuth = FirebaseAuth.getInstance();
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Every bind below registers new click, attach-state and Firebase listeners on the row,
        // and turning recycling off keeps those listeners and the holder's like state tied to this
        // one post.
        holder.setIsRecyclable(false);
        Posts Post_Detail = Requests_Data.get(position);
        final String PostKey =Post_Detail.getPost_Key();
        final String Full_Name = Post_Detail.getFullname();
        final String time = Post_Detail.getTime();
        final String date = Post_Detail.getDate();
        final String description = Post_Detail.getDescription();
        final String description1 = Post_Detail.getDescription1();
        final String description2 = Post_Detail.getDescription2();
        final String description3 = Post_Detail.getDescription3();
        final String postimage =Post_Detail.getPostimage();
        final String subcategory =Post_Detail.getSubcategory();
        final String Reciver_UID = Post_Detail.getUid();
        // The profile picture is loaded only when its URL is non-empty; otherwise the image view
        // keeps whatever the layout gives it.
        if(!Post_Detail.getProfileimage().isEmpty()){
            Picasso.with(mContext).load(Post_Detail.getProfileimage()).into(((Item) holder).image);}

        ((Item) holder).username.setText(Full_Name);
        ((Item) holder).PostTime.setText("    " + time);
        ((Item) holder).PostDate.setText("    " + date + "    ");
        ((Item) holder).PostDescription.setText(description);
        ((Item) holder).PostDescription1.setText(description1);
        ((Item) holder).PostDescription2.setText(description2);
        ((Item) holder).PostDescription3.setText(description3);
        {
            // The post image is loaded with no emptiness check, unlike the profile image above.
            Picasso.with(mContext).load(postimage)
                    .into(((Item) holder).PostImage);

        }

        ////////+++Click On Post++///////
        ((Item) holder).mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the post key under "PostKey" and the post's
                // subcategory under "name".
                Intent CLickPost = new Intent(mContext ,ClickPostActivitydevotion.class);
                CLickPost.putExtra("PostKey" , PostKey);
                CLickPost.putExtra("name" , subcategory);
                mContext.startActivity(CLickPost);
            }
        });
/////////LIKE SYSTEM CODE/////////
        final DatabaseReference LikesRef=FirebaseDatabase.getInstance().getReference().child("Likes");

        ((Item) holder).LikePostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Item) holder).LikeChecker =true;
                LikesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot)
                    {
                        if(((Item) holder).LikeChecker==true)
                        {
                            // The like is toggled: if the user's uid is already under this post it
                            // is removed, otherwise it is set to true. For example, if posts/P1
                            // has likes from A and B and A clicks, A's entry is deleted and the
                            // live listener then shows "1 Likes".
                            if(dataSnapshot.child(PostKey).hasChild(mAuth.getCurrentUser().getUid()))
                            {
                                LikesRef.child(PostKey).child(mAuth.getCurrentUser().getUid()).removeValue();
                                ((Item) holder).LikeChecker=false;
                            }
                            else
                            {
                                LikesRef.child(PostKey).child(mAuth.getCurrentUser().getUid()).setValue(true);
                                ((Item) holder).LikeChecker=false;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        // Reads the whole Likes snapshot and takes the child count of this post. For example, if
        // Likes/P1 has 3 children including the current user, the icon becomes the like drawable
        // and the text reads "3 Likes"; without the user's uid it shows the dislike drawable and
        // the same count.
        final ValueEventListener LikesListener = new ValueEventListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.child(PostKey).hasChild(mAuth.getCurrentUser().getUid())) {
                    ((Item) holder).countsLikes = (int) dataSnapshot.child(PostKey).getChildrenCount();
                    ((Item) holder).LikePostButton.setImageResource(R.drawable.like);
                    ((Item) holder).DisplayNoOfLikes.setText(Integer.toString(((Item) holder).countsLikes)+" Likes");
                } else {
                    ((Item) holder). countsLikes = (int) dataSnapshot.child(PostKey).getChildrenCount();
                    ((Item) holder).LikePostButton.setImageResource(R.drawable.dislike);
                    ((Item) holder).DisplayNoOfLikes.setText(Integer.toString(((Item) holder).countsLikes)+" Likes");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        ((Item) holder).mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                LikesRef.addValueEventListener(LikesListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LikesRef.removeEventListener(LikesListener);
            }
        });
        final DatabaseReference Chat_Reference = FirebaseDatabase.getInstance().getReference("Users");


        ((Item)holder).Send_Message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the current user's own chat list once and looks for an entry whose
                // Receiver_ID equals the post author's uid.
                FirebaseDatabase.getInstance().getReference("Users").child(mAuth.getCurrentUser().getUid()).child("Chats").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String Post_Stamp_Chat ="";
                        for(DataSnapshot Chats_Users : dataSnapshot.getChildren() )
                        {
                            Object Receiver_ID = Chats_Users.child("Receiver_ID").getValue();
                            // When several entries match, the loop keeps going and the last
                            // matching key wins.
                            if(Receiver_ID.equals(Reciver_UID))
                            {
                                Post_Stamp_Chat = Chats_Users.getKey();

                            }
                        }
                        // An empty key means no chat with this author exists yet, so a new one is
                        // created.
                        if(Post_Stamp_Chat.equals(""))
                        {
//  ////+++++++++Generate Chat_Timestamp Code Here+++++++++++++++
                            final String Geneate_Key = Reciver_UID+System.currentTimeMillis();

                            //////+++++++Add Geberated Key To Sender Chat Node As c(ChatKey)+++++++

                            HashMap<String, Object> Chat_Info = new HashMap<>();
                            Chat_Info.put("Receiver_ID" ,Reciver_UID);
                            // The sender's node is written first, then the receiver's node in the
                            // success callback with Receiver_ID pointing back. The chat screen
                            // opens only after both writes succeed, so both users always hold the
                            // same key when it starts.
                            Chat_Reference.child(mAuth.getCurrentUser().getUid()).child("Chats").child(Geneate_Key).updateChildren(Chat_Info).addOnSuccessListener(new OnSuccessListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    HashMap<String,Object> Chat_Key_Receiver = new HashMap<>();
                                    Chat_Key_Receiver.put("Receiver_ID" , mAuth.getCurrentUser().getUid());
                                    Chat_Reference.child(Reciver_UID).child("Chats").child(Geneate_Key).updateChildren(Chat_Key_Receiver)
                                            .addOnSuccessListener(new OnSuccessListener() {
                                                @Override
                                                public void onSuccess(Object o) {
                                                    Intent Chat_Intent  = new Intent(mContext ,Chat_Activity.class);
                                                    Chat_Intent.putExtra("Receiver_Id" , Reciver_UID);
                                                    Chat_Intent.putExtra("Post_Stamp" , Geneate_Key);
                                                    Chat_Intent.putExtra("Friend_Name" , Full_Name);
                                                    mContext.startActivity(Chat_Intent);
                                                }
                                            });
                                }
                            });

                        }

                        else {

                            /////Chat Starting Step For Previously Created Chats Here////////////////

                            Intent Chat_Intent  = new Intent(mContext ,Chat_Activity.class);
                            Chat_Intent.putExtra("Receiver_Id" , Reciver_UID);
                            Chat_Intent.putExtra("Post_Stamp" , Post_Stamp_Chat);
                            Chat_Intent.putExtra("Friend_Name" , Full_Name);
                            mContext.startActivity(Chat_Intent);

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
        // The size of the caller's list, so rows appear only after the caller changes that list
        // and notifies the adapter.
        return Requests_Data.size();
    }

    /**
     * Holds the views of one allpost row together with the per-row like state used by the click
     * and Firebase callbacks.
     */
    public class Item extends RecyclerView.ViewHolder {
        /////Like Button And No OF Likes
        View mView;
        ImageButton LikePostButton ;
        TextView DisplayNoOfLikes;
        /**
         * The last like count read by the live listener for this row.
         */
        int countsLikes;
        String currentUserId;
        /**
         * Raised by a like click and lowered by the matching database callback; see its use in
         * onBindViewHolder.
         */
        boolean LikeChecker = false ;

        TextView username, PostTime, PostDate, PostDescription,PostDescription1,PostDescription2,PostDescription3;
        ///+++++++++++Circle Image+++++++++++++++
        CircleImageView image, PostImage;
        Button Send_Message;

        public Item(View view) {
            super(view);
            this.mView =view;
            LikePostButton = mView.findViewById(R.id.like_button);
            DisplayNoOfLikes = mView.findViewById(R.id.display_no_of_likes);
            // Read once when the holder is created.
            currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid() ;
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
