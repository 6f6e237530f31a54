/*
 * Home screen for a signed-in user. onCreate sends anyone not signed in to login. Otherwise it
 * reads ad unit ids from the database to build two banner views and an interstitial, loads the
 * Categories node once into the post list, and wires the message button to the support chat.
 * onStart and onStop pair up a live listener on the Users node that sends a user with no profile
 * record to setup. A 40-second countdown and two delayed ad tasks on a shared Handler run
 * alongside, and onDestroy clears that Handler. The public methods that take a View switch
 * screens, toggle overlay panels or open external links.
 */
package com.ixsara.app.Trumpetmedia.media.PostHelpActivities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.onesignal.OneSignal;
import com.ixsara.app.Trumpetmedia.media.PostHelpAdapter.Post_View_Adapter;
import com.ixsara.app.Trumpetmedia.media.PostHelpChat.Chat_Activity;
import com.ixsara.app.Trumpetmedia.media.PostHelpModel.Posts;
import com.ixsara.app.Trumpetmedia.media.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    /**
     * Loading indicator shown until the posts read returns; Fetch_Posts hides it on both the
     * success and the cancel path.
     */
    private AVLoadingIndicatorView P_Bar;
    /**
     * Container for the medium-rectangle ad. That ad's listener shows or hides it, and the
     * 39-second task hides it.
     */
    ConstraintLayout conadmob;
    /**
     * Built only inside the ad-id callback, so it stays null until that read returns; inbox tests
     * for null for this reason.
     */
    private InterstitialAd mInterstitialAd;
    TextView seconds;
    Button Send_Message;
    TextView aText;
    TextView aaText;
    private AdView mAdView;
    ConstraintLayout settingscon;
    private FirebaseAuth mAuth;
    private DatabaseReference UsersRef, PostsRef;
    String currentUserID;
    Boolean LikeChecker = false;
    private RecyclerView postList;
    /**
     * Uid of the support account. support() matches chat entries against it and writes a mirrored
     * chat entry under it.
     */
    String Reciver_UID = "pL9x4efdGigkPkY8lbehQ92t9Fb2";

    private DatabaseReference AdmobRef;
    /**
     * Kept so onStop can detach the exact listener that CheckUserExistence added; it stays null if
     * onStart took the login branch.
     */
    private ValueEventListener UserExistenceListener;
    /**
     * Created when the activity is built on the main thread, so runnables posted to it run on the
     * UI thread and may touch views.
     */
    private Handler AdHandler = new Handler();
    String admobid, bannerid, interstitialid, rewardedvideoid;

    /**
     * Filled by Fetch_Posts; the adapter is given this same list instance.
     */
    ArrayList<Posts> post_list = new ArrayList<>();

    /**
     * Navigation panel that navigation shows and closenav hides.
     */
    ConstraintLayout nav;


    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneSignal.startInit(this).init();
        setContentView(R.layout.activity_main);

        P_Bar = findViewById(R.id.Post_progress);
        mAuth = FirebaseAuth.getInstance();
        // With nobody signed in there is no uid to read, so go to login at once.
        if (mAuth.getCurrentUser() == null) {
            SendUserToLoginActivity();
            return;
        }
        currentUserID = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Categories");
        AdmobRef =  FirebaseDatabase.getInstance().getReference().child("!!!!!!!!!!!AdmobIds!!!!!!!!!!!!!!!");
        conadmob = findViewById(R.id.conadmob);
        seconds = findViewById(R.id.seconds);
        aaText = findViewById(R.id.aaa);



        //timer
        new CountDownTimer(40000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Integer division truncates the remaining milliseconds, e.g. 39,600 ms left shows
                // 39.
                seconds.setText(millisUntilFinished / 1000 + "");
            }

            public void onFinish() {
                // The countdown ends at 40 s, one second after the 39-second task hides conadmob
                // and five seconds before the interstitial task runs, if the ad ids arrived right
                // away.
                seconds.setText("Done !");
            }

        }.start();


        // Single read of one ad-configuration record. All ad setup happens in this callback, so no
        // ads exist until it returns, and none are built if the record is missing or the read is
        // cancelled.
        AdmobRef.child("5YmZcSNdt0W1mFjfkNNumpG9UIc207-June-201915:29").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    admobid = dataSnapshot.child("AdmobAppid").getValue().toString();
                    bannerid = dataSnapshot.child("Banner-adUnitId").getValue().toString();
                    interstitialid = dataSnapshot.child("Interstitial-AdUnitId").getValue().toString();
                    rewardedvideoid = dataSnapshot.child("RewardedVideo-AdUnitId").getValue().toString();


                    // adMobView is cast to RelativeLayout, so the layout must declare that id on a
                    // RelativeLayout or the cast throws ClassCastException; the same holds for
                    // adMobVie below.
                    View view = findViewById(R.id.adMobView);

                    //Banner
                    AdView adView = new AdView(MainActivity.this);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(bannerid);
                    ((RelativeLayout) view).addView(adView);
                    // Request for Ads
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // Load ads into Banner Ads
                    adView.loadAd(adRequest);

//MediumRectangle
                    View view1 = findViewById(R.id.adMobVie);

                    // The second ad view uses the same bannerid at MEDIUM_RECTANGLE size and
                    // reuses the AdRequest built for the banner. Only its listener drives
                    // conadmob.
                    AdView adView1 = new AdView(MainActivity.this);
                    adView1.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    adView1.setAdUnitId(bannerid);
                    ((RelativeLayout) view1).addView(adView1);
                    // Load ads into Banner Ads
                    adView1.loadAd(adRequest);

                    // The container appears only after this ad has loaded. It is hidden again on a
                    // load failure, a click, or when the user leaves the app, so a failed or
                    // already-used ad does not keep its space on screen.
                    adView1.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded ()
                        {
                            conadmob.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            conadmob.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdOpened() {

                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            conadmob.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            conadmob.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdClosed() {

                        }
                    });



//Screen Ad
                    mInterstitialAd = new InterstitialAd(MainActivity.this);
                    // set the ad unit ID
                    mInterstitialAd.setAdUnitId(interstitialid);
                    AdRequest adRequestin = new AdRequest.Builder().build();
                    // Load ads into Interstitial Ads
                    mInterstitialAd.loadAd(adRequestin);

//delayed
//ad hide 39 seconds
                    AdHandler.postDelayed(
                            new Runnable() {
                                // Both delays count from when the ad ids arrive, not from
                                // onCreate. At 39 s after that, the medium-rectangle container is
                                // hidden whatever its state.
                                public void run() {
                                    conadmob.setVisibility(View.GONE);
                                }
                            },
                            39000);
//ad show 45 seconds
                    AdHandler.postDelayed(
                            new Runnable() {
                                public void run() {
                                    // At 45 s the interstitial is shown only if it has finished
                                    // loading. Otherwise only a debug line is logged and nothing
                                    // is scheduled again.
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    } else {
                                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                                    }
                                }
                            },
                            45000);


//Ad Statements
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Shows the interstitial as soon as it finishes loading, so it can
                            // appear well before the 45-second task, which makes its own isLoaded
                            // check.
                            mInterstitialAd.show();
                        }
                        @Override
                        public void onAdOpened() {
                            // Code to be executed when the ad is displayed.
                        }

                        @Override
                        public void onAdLeftApplication() {
                            // Code to be executed when the user has left the app.
                        }
                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                        }

                        @Override
                        public void onAdClicked() {
                            // Code to be executed when the user clicks on an ad.
                        }
                    });





                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        aText = findViewById(R.id.a);
        postList = findViewById(R.id.all_users_post_list);
        // Tells RecyclerView that changes to its items don't change its own size, so it can skip
        // measuring the list view again on updates.
        postList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Neither reversed nor stacked from the end, so rows run top to bottom in the order the
        // adapter receives them, which is the date order from Fetch_Posts.
        linearLayoutManager.setReverseLayout(false);
        linearLayoutManager.setStackFromEnd(false);
        postList.setLayoutManager(linearLayoutManager);
        settingscon = findViewById(R.id.settingscon);
        nav = findViewById(R.id.nav);
        Send_Message = findViewById(R.id.Send_Message_Id);

        UsersRef.child(currentUserID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {


                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Called after postList is configured, because its callback sets the adapter on postList.
        Fetch_Posts();

// Opens the support chat directly; unlike inbox, it does not first try to show the interstitial.
Send_Message.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        support();

    }
});

    }


    /**
     * Inflates admm with a null parent, so the root's layout params are dropped, and shows it as
     * the view of a new AlertDialog.
     */
    private void dialogbanner(String txt){

        AlertDialog.Builder dialog=new AlertDialog.Builder(MainActivity.this);
LayoutInflater inflater=getLayoutInflater();
View window=inflater.inflate(R.layout.admm,null);

        dialog.setView(window);
        dialog.show();
    }

    /**
     * Opens the chat between the current user and the support uid. It reuses an existing chat key
     * if one is found, and otherwise first creates matching entries under both users' Chats nodes.
     */
    private void support() {
        FirebaseDatabase.getInstance().getReference("Users").child(mAuth.getCurrentUser().getUid()).child("Chats").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Every chat is checked, and the key of the last one whose Receiver_ID equals the
                // support uid is kept. Children come in key order, so if there are duplicates the
                // later key wins.
                String Post_Stamp = "";
                for (DataSnapshot chat : dataSnapshot.getChildren()) {
                    if (chat.child("Receiver_ID").getValue().equals(Reciver_UID)) {
                        Post_Stamp = chat.getKey();
                    }
                }

                // No chat matched, so a new key is made from the support uid followed by the
                // current epoch milliseconds; chats created in different milliseconds get
                // different keys.
                if (Post_Stamp.equals("")) {
                    DatabaseReference Chat_Reference = FirebaseDatabase.getInstance().getReference("Users");
                    String Geneate_Key = Reciver_UID + System.currentTimeMillis();

                    HashMap<String, Object> childupdates = new HashMap<>();

                    childupdates.put("Receiver_ID", Reciver_UID);


                    // The support account's mirrored entry is written only after this user's entry
                    // succeeds, and the chat screen opens only after both writes succeed. A failed
                    // write has no failure listener, so nothing opens and no message is shown.
                    Chat_Reference.child(mAuth.getCurrentUser().getUid()).child("Chats").child(Geneate_Key).updateChildren(childupdates).addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            HashMap<String, Object> Ids = new HashMap<>();
                            // The mirrored entry points back at the current user, so both sides
                            // find the chat under the same key.
                            Ids.put("Receiver_ID", mAuth.getCurrentUser().getUid());

                            Chat_Reference.child(Reciver_UID).child("Chats").child(Geneate_Key).updateChildren(Ids).addOnSuccessListener(new OnSuccessListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    // Both branches pass the same three extras; Post_Stamp is the
                                    // chat key shared under both users' Chats nodes.
                                    Intent intent = new Intent(MainActivity.this, Chat_Activity.class);
                                    intent.putExtra("Receiver_Id", Reciver_UID);
                                    intent.putExtra("Post_Stamp", Geneate_Key);
                                    intent.putExtra("Friend_Name", "Shqip App Support");
                                    startActivity(intent);
                                }
                            });
                        }
                    });

                } else {
                    Intent intent = new Intent(MainActivity.this, Chat_Activity.class);
                    intent.putExtra("Receiver_Id", Reciver_UID);
                    intent.putExtra("Post_Stamp", Post_Stamp);
                    intent.putExtra("Friend_Name", "Shqip App Support");
                    startActivity(intent);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });


    }


    /**
     * Reads every child of Categories once, builds a Posts object from each, then attaches the
     * adapter.
     */
    private void Fetch_Posts() {
        // orderByChild("date") sorts children by the stored date value. String dates therefore
        // sort by their characters, which matches time order only when the date format makes the
        // two agree.
        PostsRef.orderByChild("date").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                P_Bar.setVisibility(View.INVISIBLE);

                for (DataSnapshot post : dataSnapshot.getChildren()) {

                    String Post_Stamp = post.getKey();
                    // Each post must carry all ten fields read here; a missing one makes
                    // getValue() return null, and toString() then throws.
                    String uid = post.child("uid").getValue().toString();
                    String fullname = post.child("fullname").getValue().toString();

                    String time = post.child("time").getValue().toString();
                    String date = post.child("date").getValue().toString();
                    String description = post.child("description").getValue().toString();
                    String description1 = post.child("description1").getValue().toString();
                    String description2 = post.child("description2").getValue().toString();
                    String description3 = post.child("description3").getValue().toString();
                    String postimage = post.child("postimage").getValue().toString();
                    String profileimage = post.child("profileimage").getValue().toString();


                    Posts posts = new Posts(Post_Stamp, uid, time, date, postimage, description,description1, description2, description3, profileimage, fullname, fullname);

                    post_list.add(posts);
                }

                // The adapter is created once, after the loop, so all rows appear together when
                // the read finishes.
                postList.setAdapter(new Post_View_Adapter(MainActivity.this, post_list));

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                P_Bar.setVisibility(View.INVISIBLE);
                Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Checks sign-in on every start. This covers coming back after logout: the user is signed out,
     * so this sends them to login again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FirebaseUser currentUser=mAuth.getCurrentUser();
        if(currentUser==null){
            SendUserToLoginActivity();
        }
        else
        {
           CheckUserExistence(); //user exists method
        }
    }


    private void CheckUserExistence() {
        final String current_user_id= mAuth.getCurrentUser().getUid(); //getting the current user
        //listening if the data changes and switch to setup if user has no data; onStop stops listening
        UserExistenceListener = UsersRef.addValueEventListener( new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(! dataSnapshot.hasChild(current_user_id))
                {
                    SendUserToSetupActivity(); //no data, send to set up
                }} //else - user exists already

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }});}

    @Override
    protected void onStop() {
        super.onStop();
        // This removal pairs with the add in CheckUserExistence on each start, so listeners don't
        // pile up across stop and start cycles.
        if (UserExistenceListener != null) UsersRef.removeEventListener(UserExistenceListener);
    }

    @Override
    protected void onDestroy() {
        // Drops both pending ad tasks so they don't run against views after the activity is
        // destroyed.
        AdHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void SendUserToSetupActivity() {  //if user has no data yet
        Intent setupintent = new Intent( MainActivity.this, SetupActivity.class); //getting to setup
        // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return to this screen
        // without a profile.
        setupintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(setupintent);
        finish();
    }

    private void SendUserToLoginActivity() {
        Intent loginintent = new Intent( MainActivity.this, LoginActivity.class); //getting to login\register
            // The same flags clear the back stack before login, so Back after login cannot reach
            // this signed-out screen.
            loginintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginintent);
            finish();
        }





    /**
     * This and the screen switches below finish this activity, so Back from the target screen
     * doesn't return here.
     */
    public void post(View view) {
        Intent intent = new Intent(MainActivity.this,You.class);
        startActivity(intent);
        finish();
    }


    /**
     * Restarts this same screen with no transition and finishes the current instance, which
     * reloads posts and ads from scratch.
     */
    public void podcast(View view) {
        Intent intent = new Intent(MainActivity.this,MainActivity.class);

        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }


    public void devotion(View view) {
        Intent intent = new Intent(MainActivity.this,MainActivitydevotion.class);

        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }


    public void bible(View view) {
        Intent intent = new Intent(MainActivity.this,StudyBible.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }



    public void connect(View view) {
        Intent intent = new Intent(MainActivity.this,Connect.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }


    public void television(View view) {
        Intent intent = new Intent(MainActivity.this,websiteTelelvision.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }


    public void navigation(View view) {

        // VISIBLE here and INVISIBLE in closenav keep the panel's layout space reserved while it
        // is hidden.
        nav.setVisibility(View.VISIBLE);

    }

    public void closenav(View view) {
        nav.setVisibility(View.INVISIBLE);
    }

    /**
     * Signs out and opens login, but keeps this activity alive. If the user comes back, onStart
     * finds no user and sends them to login again.
     */
    public void logout(View view) {

        FirebaseAuth.getInstance().signOut();
        startActivity(new Intent(MainActivity.this,LoginActivity.class));
        overridePendingTransition(0,0);

    }

    /**
     * Tries the interstitial first, then always opens the support chat, whether or not the ad
     * showed.
     */
    public void inbox(View view) {
        // the interstitial is only created once the ad ids have been read
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
        support();

    }



    public void settings(View view) {
        // Settings overlay; closeconsettings hides it with INVISIBLE, so it keeps its layout
        // space.
        settingscon.setVisibility(View.VISIBLE);
        }

    public void closeconsettings(View view) {
        settingscon.setVisibility(View.INVISIBLE);

    }

    public void postgo(View view) {
        // Opens the post screen without finishing this one, so Back returns here.
        startActivity(new Intent(MainActivity.this, PostActivity.class));
        overridePendingTransition(0, 0);
    }



    public void ab(View view)
{
    // ACTION_VIEW on an https URI hands the page to whatever app handles web links.
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setData(Uri.parse("https://ministry.example/about-us/"));
    startActivity(i);

}

    public void nt(View view) {

        // Only shows a fixed toast; nothing is read for notifications.
        Toast.makeText(MainActivity.this, "Notification section is empty", Toast.LENGTH_LONG).show();

    }

    public void hp(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://ministry.example/contact-us/"));
        startActivity(i);

    }

    public void closedialog(View view) {
        // Starts a new copy of this screen without finishing the current one, so each call adds
        // another instance to the back stack.
        Intent intent = new Intent(MainActivity.this,MainActivity.class);
        startActivity(intent);
        overridePendingTransition(0,0);

    }

    public void aaaa(View view) {
        // Hides the aaa text with GONE, so its space in the layout collapses.
        aaText.setVisibility(View.GONE);
    }



    public void share(View view) {
        // ACTION_SEND with type text/plain and the store link as EXTRA_TEXT; it is started
        // directly, not wrapped in a chooser.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        String shareBody = "Hey check out my app at: https://play.google.com/store/apps/details?id=com.ixsara.app.Trumpetmedia.media";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }

    public void rateus(View view) {
        // Opens the app's store listing through ACTION_VIEW, like ab and hp.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixsara.app.Trumpetmedia.media"));
        startActivity(i);

    }
}
