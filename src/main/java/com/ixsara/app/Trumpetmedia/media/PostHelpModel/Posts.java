/*
 * Carries one feed post as twelve strings: the database key plus the eleven fields each post node
 * holds. Everything is set once through the constructor and read back through getters. A caller
 * must pass the arguments in declaration order, key first. Because all twelve share one type, the
 * compiler cannot catch two swapped arguments.
 */
package com.ixsara.app.Trumpetmedia.media.PostHelpModel;

/**
 * One post of a feed, as MainActivity and MainActivitydevotion read it from the database.
 */
public class Posts {

    /**
     * Post_Key is the node's key rather than a stored child. The other names match the child keys
     * of a post node that the feeds read.
     */
    private String Post_Key, uid, time, date, postimage, description, description1, description2, description3,
            profileimage, fullname, subcategory;

    public Posts(String Post_Key, String uid, String time, String date, String postimage, String description,
                 String description1, String description2, String description3, String profileimage,
                 String fullname, String subcategory) {
        this.Post_Key = Post_Key;
        this.uid = uid;
        this.time = time;
        this.date = date;
        this.postimage = postimage;
        this.description = description;
        this.description1 = description1;
        this.description2 = description2;
        this.description3 = description3;
        this.profileimage = profileimage;
        this.fullname = fullname;
        this.subcategory = subcategory;
    }

    public String getPost_Key() {
        return Post_Key;
    }

    public String getUid() {
        return uid;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getPostimage() {
        return postimage;
    }

    public String getDescription() {
        return description;
    }

    public String getDescription1() {
        return description1;
    }

    public String getDescription2() {
        return description2;
    }

    public String getDescription3() {
        return description3;
    }

    public String getProfileimage() {
        return profileimage;
    }

    public String getFullname() {
        return fullname;
    }

    public String getSubcategory() {
        return subcategory;
    }
}
