package com.ixsara.app.Trumpetmedia.media.PostHelpActivities;

import android.support.v7.app.AppCompatActivity;

/**
 * The "Television" screen, opened from MainActivity. The app says nothing of what it shows, so it shows
 * only its title, which is its label in the manifest.
 */
public class websiteTelelvision extends AppCompatActivity {
}
