/*
 * Lists every post under the "Devotion" node in a vertical RecyclerView. onCreate sets up the list
 * and calls Fetch_Posts once. The single-read listener turns each child into a Posts object
 * through field, then attaches a Post_View_Adapterdevotion over the collected list. The progress
 * indicator is hidden on both success and failure, and a failure shows the database message in a
 * long toast.
 */
package com.ixsara.app.Trumpetmedia.media.PostHelpActivities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixsara.app.Trumpetmedia.media.PostHelpAdapter.Post_View_Adapterdevotion;
import com.ixsara.app.Trumpetmedia.media.PostHelpModel.Posts;
import com.ixsara.app.Trumpetmedia.media.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

/**
 * The devotion feed: every child of "Devotion", read once, like the home feed reads "Categories".
 */
public class MainActivitydevotion extends AppCompatActivity {

    private AVLoadingIndicatorView P_Bar;
    private RecyclerView postList;
    /**
     * Filled only inside onDataChange. The adapter is created after the loop, so it receives all
     * posts at once rather than one by one.
     */
    ArrayList<Posts> post_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_devotion);
        P_Bar = findViewById(R.id.Post_progress);
        postList = findViewById(R.id.all_users_post_list);
        postList.setLayoutManager(new LinearLayoutManager(this));
        Fetch_Posts();
    }

    private void Fetch_Posts() {
        FirebaseDatabase.getInstance().getReference().child("Devotion").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                P_Bar.setVisibility(View.INVISIBLE);
                // Children arrive in the snapshot's order, so that order becomes the row order. An
                // empty or missing node gives an empty list and an adapter with no rows.
                for (DataSnapshot post : dataSnapshot.getChildren()) {
                    // The child's key becomes Post_Key. The arguments must follow the Posts
                    // constructor order: uid, time, date, postimage, the four descriptions,
                    // profileimage, fullname, subcategory.
                    post_list.add(new Posts(post.getKey(), field(post, "uid"), field(post, "time"), field(post, "date"),
                            field(post, "postimage"), field(post, "description"), field(post, "description1"),
                            field(post, "description2"), field(post, "description3"), field(post, "profileimage"),
                            field(post, "fullname"), field(post, "subcategory")));
                }
                postList.setAdapter(new Post_View_Adapterdevotion(MainActivitydevotion.this, post_list));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                P_Bar.setVisibility(View.INVISIBLE);
                Toast.makeText(MainActivitydevotion.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reads one named child as a string. Every name passed here must exist on each post, because
     * an absent child has no value to convert.
     */
    private static String field(DataSnapshot post, String name) {
        return post.child(name).getValue().toString();
    }
}
