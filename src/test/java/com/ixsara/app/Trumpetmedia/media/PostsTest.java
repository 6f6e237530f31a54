/*
 * Drives the home and devotion feeds under Robolectric against the in-memory Firebase classes.
 * Each test starts from the user and posts seeded in signedInWithAPost, takes a feed's first row,
 * taps it, and checks the row, the database and the next started activity. The database answers
 * listeners by posting to the main looper, so every screen start or tap is followed by idle()
 * before anything is asserted.
 */
package com.ixsara.app.Trumpetmedia.media;

import static com.ixsara.app.Trumpetmedia.media.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.ClickPostActivity;
import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.ClickPostActivitydevotion;
import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.MainActivity;
import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.MainActivitydevotion;
import com.ixsara.app.Trumpetmedia.media.PostHelpChat.Chat_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    private String uid;

    @Before
    public void signedInWithAPost() {
        // reset() comes before any seeding, since the database and auth objects here are
        // process-wide singletons that outlive a single test.
        reset();
        uid = signIn("ana@example.com");
        // A username record is seeded because, as SignInTest shows, home sends a user without one
        // to SetupActivity instead of showing the feed.
        seed("Users/" + uid, map("username", "ana"));
        seed("Categories/p1", post("Maria", "01-06-2019", "First"));
        seed("Devotion/d1", post("Pastor", "03-06-2019", "Psalm"));
    }

    /**
     * setup() creates, starts and resumes the feed, and idle() then lets its list data arrive
     * before row 0 is taken.
     */
    private static View firstRow(Class<? extends Activity> feed) {
        Activity activity = Robolectric.buildActivity(feed).setup().get();
        idle();
        return row((RecyclerView) activity.findViewById(R.id.all_users_post_list), 0);
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so a later call sees only a
     * newer start.
     */
    private static Intent started(View row) {
        return shadowOf((Activity) row.getContext()).getNextStartedActivity();
    }

    @Test
    public void aLikeTapTogglesMyLikeAndTheRowFollows() {
        View row = firstRow(MainActivity.class);
        ImageButton like = row.findViewById(R.id.like_button);
        TextView count = row.findViewById(R.id.display_no_of_likes);

        like.performClick();
        idle();
        assertEquals(true, read("Likes/p1/" + uid));
        assertEquals("1 Likes", count.getText().toString());
        assertEquals(R.drawable.like, shadowOf(like.getDrawable()).getCreatedFromResId());

        // With its only like removed, Likes/p1 has no children left, and the database deletes such
        // a node, so read gives null rather than an empty map.
        like.performClick();
        idle();
        assertNull(read("Likes/p1"));
        assertEquals("0 Likes", count.getText().toString());
        assertEquals(R.drawable.dislike, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    /**
     * Each feed is liked and unliked so that its listeners are attached, and is then destroyed.
     * The database must hold no registration afterwards, so everything the screen or its rows
     * added must be removed by the end of onDestroy.
     */
    @Test
    public void aClosedFeedLeavesNoListenerBehind() {
        for (Class<? extends Activity> feed : Arrays.asList(MainActivity.class, MainActivitydevotion.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(feed).setup();
            idle();
            View like = row((RecyclerView) screen.get().findViewById(R.id.all_users_post_list), 0).findViewById(R.id.like_button);
            like.performClick();
            idle();
            like.performClick();
            idle();
            screen.pause().stop().destroy();
            // registrations is private in FirebaseDatabase, hence the reflection, and the feed's
            // class name in the message tells which feed left a listener behind.
            assertEquals(feed.getName(), 0, ((List<?>) ReflectionHelpers.getField(FirebaseDatabase.getInstance(), "registrations")).size());
        }
    }

    @Test
    public void messagingThePosterCreatesTheMirroredChatOnceThenReusesIt() {
        View row = firstRow(MainActivity.class);
        row.findViewById(R.id.Send_Message_Id).performClick();
        idle();

        Intent chat = started(row);
        assertEquals(Chat_Activity.class.getName(), chat.getComponent().getClassName());
        assertEquals("poster-uid", chat.getStringExtra("Receiver_Id"));
        assertEquals("Maria", chat.getStringExtra("Friend_Name"));
        // The stamp is chosen by the app, so it is read from the intent and then used as the key
        // under both users' Chats.
        String stamp = chat.getStringExtra("Post_Stamp");
        assertEquals(map("Receiver_ID", "poster-uid"), read("Users/" + uid + "/Chats/" + stamp));
        assertEquals(map("Receiver_ID", uid), read("Users/poster-uid/Chats/" + stamp));

        // The whole Users tree is read before the second tap, and an equal tree afterwards shows
        // that the existing chat was reused and nothing new was written.
        Object before = read("Users");
        row.findViewById(R.id.Send_Message_Id).performClick();
        idle();
        assertEquals(stamp, started(row).getStringExtra("Post_Stamp"));
        assertEquals(before, read("Users"));
    }

    @Test
    public void tappingAHomePostOpensIt() {
        View row = firstRow(MainActivity.class);
        row.performClick();
        Intent open = started(row);
        assertEquals(ClickPostActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p1", open.getStringExtra("PostKey"));

        ClickPostActivity post = Robolectric.buildActivity(ClickPostActivity.class, open).setup().get();
        idle();
        assertEquals("First", ((TextView) post.findViewById(R.id.posts_description)).getText().toString());
        assertEquals("First 3", ((TextView) post.findViewById(R.id.posts_description3)).getText().toString());
    }

    /**
     * Unlike the home feed, the devotion click also passes a name extra, which the opened screen
     * shows as its title.
     */
    @Test
    public void theDevotionFeedListsItsPostsAndOpensThem() {
        View row = firstRow(MainActivitydevotion.class);
        assertEquals("Psalm", ((TextView) row.findViewById(R.id.posts_description)).getText().toString());

        row.performClick();
        Intent open = started(row);
        assertEquals(ClickPostActivitydevotion.class.getName(), open.getComponent().getClassName());
        assertEquals("d1", open.getStringExtra("PostKey"));
        assertEquals("Morning", open.getStringExtra("name"));

        ClickPostActivitydevotion post = Robolectric.buildActivity(ClickPostActivitydevotion.class, open).setup().get();
        idle();
        assertEquals("Morning", post.getTitle().toString());
        assertEquals("Psalm 1", ((TextView) post.findViewById(R.id.posts_description1)).getText().toString());
    }
}
