/*
 * Robolectric tests of the message lists on Home: received, sent and favorites. Each test seeds
 * users and messages on the stub server, logs in, then polls a list's visible texts until they
 * match, because the lists fill from server answers. Rows appear newest first, and an empty list
 * shows its not_found text instead of rows.
 */
package com.gallerix.honestapp;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.gallerix.honestapp.Fragment.FavoriteMessageFragment;
import com.gallerix.honestapp.Fragment.ReceiveMessageFragment;
import com.gallerix.honestapp.Fragment.SendMessageFragment;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestBase {

    private View received() {
        // Fetched anew on every check instead of kept, so each read looks at whatever view
        // createInstance() gives at that moment.
        return ReceiveMessageFragment.createInstance().getView();
    }

    private View favorites() {
        return FavoriteMessageFragment.createInstance().getView();
    }

    private static void waitForTexts(View root, int id, String expected) throws InterruptedException {
        // texts() joins visible rows with "\n", so "second\nfirst" means two rows with the newer
        // on top.
        waitFor(() -> texts(root, id).equals(expected));
    }

    @Test
    public void receivedAndSentListsAndRefresh() throws Exception {
        JSONObject alice = signUp("alice", "Alice");
        JSONObject bob = signUp("bob", "Bob");
        send(bob, alice, "first");
        send(bob, alice, "second");
        HomeActivity home = login("alice");
        waitForTexts(received(), R.id.message, "second\nfirst");
        waitForTexts(SendMessageFragment.createInstance().getView(), R.id.not_found, "You have not sent any message yet.");

        send(bob, alice, "third");
        send(alice, bob, "hello Bob");
        for (View list : new View[]{received(), SendMessageFragment.createInstance().getView()}) {
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swiperefresh);
            // mListener is private in SwipeRefreshLayout, so reflection is used to run both lists'
            // refresh handlers as a swipe would.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        }
        waitForTexts(received(), R.id.message, "third\nsecond\nfirst");
        waitForTexts(SendMessageFragment.createInstance().getView(), R.id.name, "To Bob (bob)");
        // The placeholder is hidden once the sent list has a row, and texts() skips hidden views.
        assertEquals("", texts(SendMessageFragment.createInstance().getView(), R.id.not_found));
    }

    @Test
    public void theNextUserSeesTheirOwnLists() throws Exception {
        JSONObject erin = signUp("erin", "Erin");
        JSONObject bob = signUp("bob", "Bob");
        signUp("frank", "Frank");
        send(bob, erin, "first");
        send(bob, erin, "second");
        send(erin, bob, "hello Bob");
        HomeActivity home = login("frank");
        waitForTexts(received(), R.id.not_found, "No messages received yet.");
        waitForTexts(SendMessageFragment.createInstance().getView(), R.id.not_found, "You have not sent any message yet.");
        // Logout starts the login screen, which the second login uses instead of a fresh launch.
        click(home, R.id.logout);

        login(next(home), "erin");
        // Erin's lists must replace Frank's empty ones, not add to them.
        waitForTexts(received(), R.id.message, "second\nfirst");
        waitForTexts(SendMessageFragment.createInstance().getView(), R.id.name, "To Bob (bob)");
    }

    @Test
    public void favoriteThenDeleteAReceivedMessage() throws Exception {
        JSONObject alice = signUp("alice", "Alice");
        JSONObject bob = signUp("bob", "Bob");
        send(bob, alice, "kind words");
        send(bob, alice, "more words");
        HomeActivity home = login("alice");
        waitForTexts(received(), R.id.mark_favorite, "Mark favorite\nMark favorite");

        // findViewById returns the first match, the top row, which holds the newer "more words".
        received().findViewById(R.id.mark_favorite).performClick();
        waitForTexts(received(), R.id.mark_favorite, "Unmark favorite\nMark favorite");
        click(home, R.id.favorite);
        waitForTexts(favorites(), R.id.message, "more words");

        home.onBackPressed();
        idle();
        // Deleting the top row removes "more words", the favorite, so the favorites list ends
        // empty.
        received().findViewById(R.id.delete).performClick();
        waitForTexts(received(), R.id.message, "kind words");
        click(home, R.id.favorite);
        waitForTexts(favorites(), R.id.not_found, "No favorite messages yet.");
        assertEquals("", texts(favorites(), R.id.message));
    }

    @Test
    public void unmarkInFavoritesReloadsReceived() throws Exception {
        JSONObject alice = signUp("alice", "Alice");
        send(signUp("bob", "Bob"), alice, "kind words");
        // Marks the message as favorite on the server before login, so the first load must already
        // show "Unmark favorite".
        call("POST", "favoriteUnfavorite", Collections.singletonMap("messageId", "3"));
        HomeActivity home = login("alice");
        waitForTexts(received(), R.id.mark_favorite, "Unmark favorite");

        click(home, R.id.favorite);
        waitForTexts(favorites(), R.id.message, "kind words");
        favorites().findViewById(R.id.mark_favorite).performClick();
        waitForTexts(favorites(), R.id.message, "");

        home.onBackPressed();
        // After unmarking in favorites, going back must show the received row unmarked.
        waitForTexts(received(), R.id.mark_favorite, "Mark favorite");
    }
}
