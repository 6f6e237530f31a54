/*
 * Covers sign-in and first-run routing under Robolectric with the in-memory auth and database: a
 * launcher login, rejected inputs, home sending a signed-out user to LoginActivity, a user without
 * a Users record sent through SetupActivity, and logout. The tests assert which activity was
 * started next, by class name, instead of running it.
 */
package com.ixsara.app.Trumpetmedia.media;

import static com.ixsara.app.Trumpetmedia.media.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.LoginActivity;
import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.MainActivity;
import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.SetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void signedOut() {
        reset();
    }

    /**
     * Gives the class name of the next activity this one started, or null if it started none, and
     * each call consumes that intent.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Starts the app from its launcher entry and signs in there. */
    private static LoginActivity login(String email, String password) {
        Context app = RuntimeEnvironment.getApplication();
        // Taking the intent from the package manager makes the test also prove that LoginActivity
        // is the app's launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        idle();
        return login;
    }

    @Test
    public void signingInFromTheLauncherOpensHome() {
        LoginActivity login = login("ana@example.com", "secret");

        assertEquals(MainActivity.class.getName(), started(login));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void anEmptyFieldOrABadEmailSignsNobodyIn() {
        // Each call builds its own LoginActivity, so each started() sees only that attempt.
        // FirebaseAuth here accepts any password and any email with text on both sides of '@', so
        // the first case passes only if the app itself rejects the empty field.
        assertNull(started(login("ana@example.com", "")));
        assertNull(started(login("", "secret")));
        assertNull(started(login("not-an-email", "secret")));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void homeWithNobodySignedInOpensLogin() {
        // There is no idle() here, because the test expects the redirect to happen during setup()
        // itself.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), started(home));
    }

    @Test
    public void aUserWithoutRecordSetsUpAUsernameThenGoesHome() {
        // The user is only signed in, with no Users record seeded, so home must start
        // SetupActivity once idle() has run.
        String uid = signIn("new@example.com");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(SetupActivity.class.getName(), started(home));

        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // Saving while the username field is still empty must write no user record.
        setup.findViewById(R.id.setup_save_button).performClick();
        idle();
        assertNull(read("Users/" + uid));

        ((EditText) setup.findViewById(R.id.setup_username)).setText("newbie");
        setup.findViewById(R.id.setup_save_button).performClick();
        idle();
        assertEquals("newbie", read("Users/" + uid + "/username"));
        assertEquals(MainActivity.class.getName(), started(setup));
    }

    @Test
    public void logoutSignsOutAndOpensLogin() {
        String uid = signIn("ana@example.com");
        seed("Users/" + uid, map("username", "ana"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        // logout is called directly, with null for its View argument.
        home.logout(null);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), started(home));
    }
}
