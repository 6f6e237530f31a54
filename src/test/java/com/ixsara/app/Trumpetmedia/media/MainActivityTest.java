package com.ixsara.app.Trumpetmedia.media;

import static com.ixsara.app.Trumpetmedia.media.Backend.*;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private String uid;

    @Before
    public void signedInWithRecord() {
        reset();
        uid = signIn("ana@example.com");
        seed("Users/" + uid, map("username", "ana"));
    }

    @Test
    public void homeFeedShowsEachPostAndHidesProgress() {
        seed("Categories/p1", post("Maria", "01-06-2019", "First"));
        seed("Categories/p2", post("Jon", "02-06-2019", "Second"));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        assertEquals(View.INVISIBLE, home.findViewById(R.id.Post_progress).getVisibility());
        RecyclerView list = home.findViewById(R.id.all_users_post_list);
        assertEquals(2, list.getAdapter().getItemCount());
        View second = row(list, 1);
        assertEquals("Jon", ((TextView) second.findViewById(R.id.post_user_name)).getText().toString());
        assertEquals("    02-06-2019    ", ((TextView) second.findViewById(R.id.post_date)).getText().toString());
        assertEquals("Second", ((TextView) second.findViewById(R.id.posts_description)).getText().toString());
        assertEquals("Second 3", ((TextView) second.findViewById(R.id.posts_description3)).getText().toString());
    }
}
