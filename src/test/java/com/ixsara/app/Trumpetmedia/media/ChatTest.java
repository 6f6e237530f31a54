/*
 * Drives the chat screens against a seeded database. Before each test, one user is signed in and
 * both users' records point a shared chat stamp s1 at each other, which is what Chat_Activity and
 * Chat_List read. The tests cover message order and the one-time notification, and blocking and
 * unblocking from both sides. They also check the dialog shown while blocked, including after a
 * stop and restart, and that the chat list opens a chat with the right extras.
 */
package com.ixsara.app.Trumpetmedia.media;

import static com.ixsara.app.Trumpetmedia.media.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.app.Trumpetmedia.media.PostHelpActivities.Message;
import com.ixsara.app.Trumpetmedia.media.PostHelpChat.Chat_Activity;
import com.ixsara.app.Trumpetmedia.media.PostHelpChat.Chat_List;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private String uid;

    @Before
    public void aChatWithBo() {
        reset();
        uid = signIn("ana@example.com");
        // Each side's Chats entry under s1 names the other user as Receiver_ID, so either user's
        // list finds the same chat.
        seed("Users/" + uid, map("username", "ana", "Chats", map("s1", map("Receiver_ID", "bo"))));
        seed("Users/bo", map("username", "bo", "Chats", map("s1", map("Receiver_ID", uid))));
    }

    private static ActivityController<Chat_Activity> chatScreen() {
        // These are the three extras Chat_Activity reads: the friend's id, the chat node's stamp,
        // and the name shown in Friend_Name_View_ID.
        Intent intent = new Intent().putExtra("Receiver_Id", "bo").putExtra("Post_Stamp", "s1").putExtra("Friend_Name", "Bo");
        // setup runs create, start and resume. idle then lets the database listeners deliver
        // before the test looks at the views.
        ActivityController<Chat_Activity> chat = Robolectric.buildActivity(Chat_Activity.class, intent).setup();
        idle();
        return chat;
    }

    private static Chat_Activity openChat() {
        return chatScreen().get();
    }

    private static void send(Chat_Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.Massage_here)).setText(text);
        chat.findViewById(R.id.Send_Data).performClick();
        idle();
    }

    private static String messageAt(ListView list, int i, int gravity) {
        View row = row(list, i);
        // Gravity tells whose message a row holds: the friend's sits left and one's own right. The
        // mask keeps only the horizontal bits of the layout's gravity.
        assertEquals(gravity, ((LinearLayout) row.findViewById(R.id.Message_Layout_Control)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        return ((TextView) row.findViewById(R.id.Message_View_Id)).getText().toString();
    }

    @Test
    public void messagesShowInOrderMineAtTheEndAndOnlyTheFirstSendFilesANotification() {
        // Pushed before the screen opens, so it is the oldest message and row 0.
        FirebaseDatabase.getInstance().getReference("Chats/s1/Chat").push().setValue(new Message("Hi Ana", "bo", "bo"));
        Chat_Activity chat = openChat();
        assertEquals("Bo", ((TextView) chat.findViewById(R.id.Friend_Name_View_ID)).getText().toString());

        // An empty send writes nothing, so no notification node exists afterwards.
        send(chat, "");
        assertNull(read("Notifications/s1"));
        send(chat, "Hello Bo");
        send(chat, "Again");

        // A send clears the input box.
        assertEquals("", ((EditText) chat.findViewById(R.id.Massage_here)).getText().toString());
        ListView list = chat.findViewById(R.id.List_View_Id);
        // Three rows: the friend's greeting plus the two sends with text; the empty send added
        // none.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Hi Ana", messageAt(list, 0, Gravity.LEFT));
        assertEquals("Hello Bo", messageAt(list, 1, Gravity.RIGHT));
        // The stored sender name is the username from the Users record, not the Friend_Name extra.
        assertEquals("ana", ((Message) list.getAdapter().getItem(1)).getName());

        Map<?, ?> notifications = (Map<?, ?>) read("Notifications/s1/" + uid);
        // Two real sends leave one entry, because only the first send files a notification.
        assertEquals(1, notifications.size());
        assertEquals(map("To", "bo", "From", uid, "Type", "Message"), notifications.values().iterator().next());
    }

    @Test
    public void blockAndUnblockMarkTheFriendsEntry() {
        Chat_Activity chat = openChat();
        Button block = chat.findViewById(R.id.Block_Button_Id);

        block.performClick();
        idle();
        // Blocking writes into the friend's entry for this chat, not into one's own.
        assertEquals("Block", read("Users/bo/Chats/s1/Status"));
        assertEquals("UnBlock", block.getText().toString());
        assertEquals(R.drawable.ic_unblock, shadowOf(block.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.Send_Data).getVisibility());
        // A newly opened screen reads the stored status, so its button already says UnBlock.
        assertEquals("UnBlock", ((Button) openChat().findViewById(R.id.Block_Button_Id)).getText().toString());

        block.performClick();
        idle();
        assertEquals("UnBlock", read("Users/bo/Chats/s1/Status"));
        assertEquals("Block", block.getText().toString());
        assertEquals(R.drawable.ic_block, shadowOf(block.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.Send_Data).getVisibility());
    }

    @Test
    public void beingBlockedByTheFriendShowsTheBlockDialogAlsoAfterLeavingAndReturning() {
        ActivityController<Chat_Activity> chat = chatScreen();
        assertNull(ShadowDialog.getLatestDialog());

        seed("Users/" + uid + "/Chats/s1/Status", "Block");
        // The status under one's own entry is what the friend's block writes, and the dialog
        // follows its changes live.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        seed("Users/" + uid + "/Chats/s1/Status", "UnBlock");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // After a full pause-to-resume cycle the status is still watched, so setting Block again
        // brings the dialog back.
        chat.pause().stop().restart().start().resume();
        seed("Users/" + uid + "/Chats/s1/Status", "Block");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theChatListShowsMyPartnersAndOpensTheirChat() {
        Chat_List chats = Robolectric.buildActivity(Chat_List.class).setup().get();
        idle();
        // Row 0 is the one chat seeded before the test, and it shows the partner's name.
        View row = row((RecyclerView) chats.findViewById(R.id.Like_View_Id), 0);
        assertEquals("bo", ((TextView) row.findViewById(R.id.Request_Name_View_Id)).getText().toString());

        row.findViewById(R.id.Chat_Friend_Layout_Id).performClick();
        idle();
        // Clicking the row starts Chat_Activity with the stamp and partner id from the seeded
        // entry.
        Intent open = shadowOf(chats).getNextStartedActivity();
        assertEquals(Chat_Activity.class.getName(), open.getComponent().getClassName());
        assertEquals("s1", open.getStringExtra("Post_Stamp"));
        assertEquals("bo", open.getStringExtra("Receiver_Id"));
    }
}
