/*
 * Shared helpers for the Robolectric tests. reset clears the cached FirebaseDatabase and
 * FirebaseAuth instances, so the next getInstance builds fresh ones for each test. seed writes a
 * path and read reads one back, and both drain the main looper so that pending callbacks have run
 * before they return. map and post build the nested maps that are stored as values, and row lays a
 * list out so its child views exist.
 */
package com.ixsara.app.Trumpetmedia.media;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** Test helpers: a fresh database and auth stand-in per test, seeding, and running the main looper. */
public final class Backend {

    private Backend() {
    }

    public static void reset() {
        // Nulling both cached instances keeps the data and session of one test out of the next.
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseAuth.class, "instance", null);
    }

    /** Signs the email in through the auth stand-in and returns its uid. */
    public static String signIn(String email) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret");
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    public static void seed(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** Reads a value back as the app would see it, after what is pending has run. */
    public static Object read(String path) {
        // The value is held in a one-element array because the anonymous listener can only write
        // through an effectively final local. It stays null when the path holds nothing or the
        // read is cancelled.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key then value, so map("a", 1, "b", 2) gives {a=1, b=2}. An odd
        // count throws ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** A post with every field the feeds read. */
    public static Map<String, Object> post(String name, String date, String description) {
        // The three extra descriptions derive from the one given; "First", for example, yields
        // "First 1", "First 2" and "First 3".
        return map("uid", "poster-uid", "fullname", name, "time", "10:00", "date", date, "description", description,
                "description1", description + " 1", "description2", description + " 2", "description3", description + " 3",
                "postimage", "https://images.example/post.png", "profileimage", "", "subcategory", "Morning");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out so that its rows exist, and returns row i. */
    public static View row(ViewGroup list, int i) {
        // Exact specs of 1080 by 4000 pixels give the list a size, so it creates rows for the
        // items that fit. getChildAt counts only those laid-out rows, so i must fall within them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(i);
    }
}
