/*
 * Displays one post on a detail screen: its image and four description texts. onCreate reads the
 * key from the "PostKey" extra and asks the database once for the node PostsNode/PostKey. The
 * listener fills the views when that snapshot arrives. A subclass selects another node by
 * assigning PostsNode in its constructor. The constructor runs before onCreate, so the single
 * lookup already uses the subclass's node.
 */
package com.ixsara.app.Trumpetmedia.media.PostHelpActivities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixsara.app.Trumpetmedia.media.R;
import com.squareup.picasso.Picasso;

/**
 * Shows the post that was tapped in the home feed: its image and its four descriptions, read once
 * from Categories/PostKey.
 */
public class ClickPostActivity extends AppCompatActivity {

    /** The node that holds the feed's posts. */
    protected String PostsNode = "Categories";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_click_post);
        final ImageView PostImage = findViewById(R.id.post_image);
        // The view order matches the names array below, so index i pairs a view with a child key;
        // index 2, for example, gets "description2".
        final TextView[] Descriptions = {findViewById(R.id.posts_description), findViewById(R.id.posts_description1),
                findViewById(R.id.posts_description2), findViewById(R.id.posts_description3)};
        String PostKey = getIntent().getStringExtra("PostKey");

        FirebaseDatabase.getInstance().getReference().child(PostsNode).child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A key with no node leaves the views as the layout drew them. When the node
                // exists, postimage and all four descriptions are read without a check, so the
                // post must carry each of them.
                if (dataSnapshot.exists()) {
                    Picasso.with(ClickPostActivity.this).load(dataSnapshot.child("postimage").getValue().toString()).into(PostImage);
                    String[] names = {"description", "description1", "description2", "description3"};
                    for (int i = 0; i < names.length; i++) {
                        Descriptions[i].setText(dataSnapshot.child(names[i]).getValue().toString());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
