/*
 * Fields are set only by the three-argument constructor, since the class has no setters. The
 * getter names fix the keys message, user_id and name under which each message is stored.
 */
package com.ixsara.app.Trumpetmedia.media.PostHelpActivities;

/**
 * One chat message under Chats/stamp/Chat. The database writes it through its getters and reads it
 * back through the no-argument constructor.
 */
public class Message {

    private String message;
    private String user_id;
    private String name;

    public Message() {
    }

    public Message(String message, String user_id, String name) {
        this.message = message;
        this.user_id = user_id;
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }
}
