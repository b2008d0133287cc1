/*
 * Robolectric tests of finding a user and sending them a message three ways: from the search
 * screen, from a SendMessage screen started with a user's JSON in the "data" extra, and from an
 * http link the manifest routes to SendIntentMessage. Each test first signs up accounts and logs
 * in through AppTestBase helpers, then drives views and reads back dialog, snackbar and list
 * texts. sendFrom holds the shared success path, and a GET getMessage call confirms what reached
 * the receiver.
 */
package com.gallerix.honestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gallerix.honestapp.Fragment.SearchUserFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SendTest extends AppTestBase {

    /**
     * A missing id makes findViewById return null and fails here with a NullPointerException; a
     * view that is not a TextView gives a ClassCastException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Sends the message from the open send screen and checks the success dialog. */
    private void sendFrom(Activity send, String message) throws Exception {
        type(send, R.id.message, message);
        click(send, R.id.send);
        // The success dialog appears only after the send is answered, so its texts are read only
        // once a dialog with an ok button exists.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        assertEquals("Success", text(ShadowDialog.getLatestDialog(), R.id.title));
        assertEquals("Message sent successfully.", text(ShadowDialog.getLatestDialog(), R.id.message));
        // An emptied message field is part of what success means, alongside the dialog texts.
        assertEquals("", ((TextView) send.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void searchUsersAndOpenSendMessage() throws Exception {
        signUp("alice", "Alice");
        signUp("bob", "Bob Alinsky");
        signUp("carol", "Carol Bobson");
        HomeActivity home = login("alice");
        click(home, R.id.search);
        View search = SearchUserFragment.searchUserFragment.getView();
        TextView field = (TextView) search.findViewById(R.id.search_user);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView);

        field.setText("al");
        // Nothing is awaited here because the expected result is an empty list; idle() lets
        // pending work run before the count is checked.
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        field.setText("ali");
        // "ali" matches alice by user name and name, and bob only through "Bob Alinsky"; carol
        // matches neither, so two rows are expected, alice first.
        waitFor(() -> texts(search, R.id.name).equals("Alice\nBob Alinsky"));
        assertEquals("alice\nbob", texts(search, R.id.user_name));
        field.setText("zzz");
        waitFor(() -> texts(search, R.id.not_found).equals("No user found."));
        assertEquals(0, list.getAdapter().getItemCount());

        // "bob ali" is a substring of "Bob Alinsky" but not of "Carol Bobson", so only one row is
        // expected even though both names contain "bob".
        field.setText("bob ali");
        waitFor(() -> texts(search, R.id.name).equals("Bob Alinsky"));
        list.getChildAt(0).performClick();
        Activity send = next(home);
        assertTrue(send instanceof SendMessage);
        assertEquals("Bob Alinsky", ((TextView) send.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void sendMessageReachesTheOtherUser() throws Exception {
        signUp("alice", "Alice");
        JSONObject bob = signUp("bob", "Bob");
        login("alice");
        // Bob's sign-up JSON goes in as the "data" extra, so the search screen is skipped.
        Activity send = start(new Intent(RuntimeEnvironment.getApplication(), SendMessage.class).putExtra("data", bob.toString()));
        click(send, R.id.send);
        // An empty message gives only a snackbar; the following sendFrom then checks the normal
        // path on the same screen.
        assertEquals("Please write message first.", waitForSnackbar(send));
        sendFrom(send, "you are kind");
        assertEquals("you are kind", call("GET", "getMessage/" + bob.getString("userId"), null)
                .getJSONArray("data").getJSONObject(0).getString("message"));
    }

    @Test
    public void sendThroughALink() throws Exception {
        signUp("alice", "Alice");
        JSONObject bob = signUp("bob", "Bob");
        login("alice");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bob.sample-host.example"));
        // resolveActivity finds the activity that the manifest registers for this link, and
        // setClassName pins the intent to it so start() opens that screen.
        link.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity send = start(link);
        assertTrue(send instanceof SendIntentMessage);
        waitFor(() -> ((TextView) send.findViewById(R.id.name)).getText().toString().equals("Bob"));
        sendFrom(send, "hi from a link");
        assertEquals(1, call("GET", "getMessage/" + bob.getString("userId"), null).getJSONArray("data").length());

        // The same intent keeps its class name, and only the user in the host changes.
        link.setData(Uri.parse("http://nobody.sample-host.example"));
        Activity unknown = start(link);
        // The dialog left from the first send also has an ok button, so the wait alone could be
        // met by it; the title and message checks below tell the two apart.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Error!", text(error, R.id.title));
        assertEquals("User not found.", text(error, R.id.message));
        // The screen stays open while the error shows and finishes only once ok is clicked.
        assertFalse(unknown.isFinishing());
        error.findViewById(R.id.ok).performClick();
        assertTrue(unknown.isFinishing());
    }
}
