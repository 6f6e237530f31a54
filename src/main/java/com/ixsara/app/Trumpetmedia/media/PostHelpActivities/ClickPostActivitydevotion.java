/*
 * Reuses the post detail screen for the devotion feed. The constructor points the inherited lookup
 * at "Devotion" before onCreate runs, and after the parent has built the screen the title is set
 * from the "name" extra.
 */
package com.ixsara.app.Trumpetmedia.media.PostHelpActivities;

import android.os.Bundle;

/**
 * Shows the post that was tapped in the devotion feed, from Devotion/PostKey, titled with the
 * "name" extra.
 */
public class ClickPostActivitydevotion extends ClickPostActivity {

    public ClickPostActivitydevotion() {
        PostsNode = "Devotion";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
    }
}
