/*
 * Checks the home screen against a seeded database with a signed-in user. The tests cover the feed
 * rows, the forty-second countdown, ads built from stored unit ids, and the support chat created
 * once and then reused. They also cover the navigation buttons and the menu and settings panels
 * with their share, rate and link actions. Views are found by their visible text through click,
 * and started reads the next intent the activity launched.
 */
package com.ixsara.app.Trumpetmedia.media;

import static com.ixsara.app.Trumpetmedia.media.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.Connect;
import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.MainActivity;
import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.MainActivitydevotion;
import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.PostActivity;
import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.StudyBible;
import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.You;
import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.websiteTelelvision;
import com.ixsara.app.Trumpetmedia.media.PostHelpChat.Chat_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private String uid;

    @Before
    public void signedInWithRecord() {
        reset();
        uid = signIn("ana@example.com");
        // The user already has a Users record, so the home screen does not send them to
        // SetupActivity.
        seed("Users/" + uid, map("username", "ana"));
    }

    @Test
    public void homeFeedShowsEachPostAndHidesProgress() {
        seed("Categories/p1", post("Maria", "01-06-2019", "First"));
        seed("Categories/p2", post("Jon", "02-06-2019", "Second"));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        // The progress view is hidden once the feed has loaded.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.Post_progress).getVisibility());
        RecyclerView list = home.findViewById(R.id.all_users_post_list);
        assertEquals(2, list.getAdapter().getItemCount());
        View second = row(list, 1);
        assertEquals("Jon", ((TextView) second.findViewById(R.id.post_user_name)).getText().toString());
        // The date is shown padded by four spaces on each side.
        assertEquals("    02-06-2019    ", ((TextView) second.findViewById(R.id.post_date)).getText().toString());
        assertEquals("Second", ((TextView) second.findViewById(R.id.posts_description)).getText().toString());
        // Row 1 is the second seeded post, so the key order p1, p2 sets the row order. "Second 3"
        // is the description3 that post() built from "Second".
        assertEquals("Second 3", ((TextView) second.findViewById(R.id.posts_description3)).getText().toString());
    }

    /**
     * The uid the home screen uses as the support chat partner. Extras and Users entries are
     * compared against it.
     */
    private static final String SUPPORT = "pL9x4efdGigkPkY8lbehQ92t9Fb2";

    private static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return home;
    }

    /** Clicks the view of activity_main that carries this word, as a person would. */
    private static void click(View view, String word) {
        // contentEquals compares with the view's text whatever its CharSequence type. The walk
        // visits every view, so every match is clicked, not only the first.
        if (view instanceof TextView && word.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) click(((ViewGroup) view).getChildAt(i), word);
        }
    }

    /**
     * Each call takes the next started intent off the queue, so a second call returns the one
     * after, or null when none is left.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theCountdownRunsFromFortyToDone() {
        MainActivity home = home();
        TextView seconds = home.findViewById(R.id.seconds);
        int left = Integer.parseInt(seconds.getText().toString());
        // Either value is accepted because setup may already have let one tick pass.
        assertTrue(left == 39 || left == 40);
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Twenty seconds of looper time must take exactly twenty off the display; 40, for example,
        // becomes 20.
        assertEquals(left - 20, Integer.parseInt(seconds.getText().toString()));
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // Another 21 seconds, 41 in total, runs past the end of the countdown, which then shows
        // "Done !".
        assertEquals("Done !", seconds.getText().toString());
    }

    @Test
    public void adsAreMadeFromTheStoredIds() {
        // Stores the ad ids at the node the home screen reads them from.
        seed("!!!!!!!!!!!AdmobIds!!!!!!!!!!!!!!!/5YmZcSNdt0W1mFjfkNNumpG9UIc207-June-201915:29", map("AdmobAppid", "app",
                "Banner-adUnitId", "banner", "Interstitial-AdUnitId", "interstitial", "RewardedVideo-AdUnitId", "video"));
        MainActivity home = home();

        AdView banner = (AdView) ((ViewGroup) home.findViewById(R.id.adMobView)).getChildAt(0);
        AdView rectangle = (AdView) ((ViewGroup) home.findViewById(R.id.adMobVie)).getChildAt(0);
        assertEquals(AdSize.BANNER, banner.getAdSize());
        assertEquals("banner", banner.getAdUnitId());
        assertEquals(AdSize.MEDIUM_RECTANGLE, rectangle.getAdSize());
        // Both ad views get the banner unit id; only their sizes differ.
        assertEquals("banner", rectangle.getAdUnitId());
        assertEquals("interstitial", ((InterstitialAd) ReflectionHelpers.getField(home, "mInterstitialAd")).getAdUnitId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.conadmob).getVisibility());
        // The ad container is gone after 39 seconds of looper time.
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(39));
        assertEquals(View.GONE, home.findViewById(R.id.conadmob).getVisibility());
    }

    @Test
    public void theSupportChatIsCreatedOnceThenReusedWithoutAds() {
        MainActivity home = home();
        // Without stored ids, no ad view is added.
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.adMobView)).getChildCount());

        home.findViewById(R.id.Send_Message_Id).performClick();
        idle();
        Intent chat = started(home);
        assertEquals(Chat_Activity.class.getName(), chat.getComponent().getClassName());
        assertEquals(SUPPORT, chat.getStringExtra("Receiver_Id"));
        assertEquals("Shqip App Support", chat.getStringExtra("Friend_Name"));
        String stamp = chat.getStringExtra("Post_Stamp");
        // The first press creates a chat under a new stamp for both users, each side pointing at
        // the other.
        assertEquals(map("Receiver_ID", SUPPORT), read("Users/" + uid + "/Chats/" + stamp));
        assertEquals(map("Receiver_ID", uid), read("Users/" + SUPPORT + "/Chats/" + stamp));

        // Users is read before the second open so the test can show that reusing the chat writes
        // nothing.
        Object users = read("Users");
        click(home.getWindow().getDecorView(), "Inbox");
        idle();
        // Inbox opens the same stamp as before.
        assertEquals(stamp, started(home).getStringExtra("Post_Stamp"));
        assertEquals(users, read("Users"));
    }

    @Test
    public void navigationOpensEachScreen() {
        Object[][] targets = {{"You", You.class}, {"Home", MainActivity.class}, {"Devotion", MainActivitydevotion.class},
                {"Bible", StudyBible.class}, {"Connect", Connect.class}, {"TV", websiteTelelvision.class}};
        for (Object[] target : targets) {
            // Each target gets a fresh home screen, because the click finishes the one it came
            // from.
            MainActivity home = home();
            click(home.getWindow().getDecorView(), (String) target[0]);
            assertEquals(((Class<?>) target[1]).getName(), started(home).getComponent().getClassName());
            assertTrue(home.isFinishing());
        }
        MainActivity home = home();
        click(home.getWindow().getDecorView(), "Post");
        assertEquals(PostActivity.class.getName(), started(home).getComponent().getClassName());
        // Unlike the other targets, Post opens its screen on top and leaves home running.
        assertFalse(home.isFinishing());
    }

    @Test
    public void panelsAndMenuDoWhatTheySay() {
        MainActivity home = home();
        View decor = home.getWindow().getDecorView();
        click(decor, "Menu");
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav).getVisibility());
        click(decor, "Close");
        assertEquals(View.INVISIBLE, home.findViewById(R.id.nav).getVisibility());
        click(decor, "Settings");
        assertEquals(View.VISIBLE, home.findViewById(R.id.settingscon).getVisibility());
        click(decor, "Close settings");
        assertEquals(View.INVISIBLE, home.findViewById(R.id.settingscon).getVisibility());
        home.findViewById(R.id.aaa).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.aaa).getVisibility());

        click(decor, "Notifications");
        assertEquals("Notification section is empty", ShadowToast.getTextOfLatestToast());
        click(decor, "Share");
        Intent share = started(home);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text carries the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.ixsara.app.Trumpetmedia.media"));
        click(decor, "Rate us");
        assertEquals("https://play.google.com/store/apps/details?id=com.ixsara.app.Trumpetmedia.media", started(home).getDataString());
        click(decor, "About us");
        assertEquals("https://ministry.example/about-us/", started(home).getDataString());
        click(decor, "Contact us");
        assertEquals("https://ministry.example/contact-us/", started(home).getDataString());

        // Clicking the root of a freshly inflated admm layout starts MainActivity while home keeps
        // running, and nothing further is started.
        home.getLayoutInflater().inflate(R.layout.admm, null).performClick();
        assertEquals(MainActivity.class.getName(), started(home).getComponent().getClassName());
        assertFalse(home.isFinishing());
        assertNull(started(home));
    }
}
