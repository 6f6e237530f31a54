/*
 * Holds a chat receiver's name and id, fixed at construction because the class has no setters.
 */
package com.ixsara.app.Trumpetmedia.media.PostHelpModel;

public class Chat_Model {

    private String Receiver_Name;
    private String Receiver_Id;

    /**
     * Stores both arguments as given, with no null or empty checks.
     */
    public Chat_Model(String name, String id) {
        Receiver_Name = name;
        Receiver_Id = id;
    }

    public String getReceiver_Name() {
        return Receiver_Name;
    }

    public String getReceiver_Id() {
        return Receiver_Id;
    }


}
