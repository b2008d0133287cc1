/*
 * Robolectric tests of the screens before Home: the launcher's choice between login and Home,
 * login checks and server errors, signing up from the login link, and password recovery. Users are
 * seeded on the stub server with AppTestBase.signUp(), and each error is read from the snackbar
 * the screen shows.
 */
package com.gallerix.honestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.gallerix.honestapp.Constants.Constant;
import com.gallerix.honestapp.Util.Utility;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void startShowsLoginThenHomeOnceLoggedIn() throws Exception {
        Activity first = launch();
        assertTrue(first instanceof LoginActivity);
        signUp("alice", "Alice");
        HomeActivity home = login("alice");
        assertHeader(home, "Messages");

        // With the login flag stored, the launcher finishes itself and asks for HomeActivity
        // instead of showing the form.
        Activity again = launch();
        assertTrue(again.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginChecksFieldsThenServer() throws Exception {
        signUp("alice", "Alice");
        Activity login = launch();
        click(login, R.id.login);
        assertEquals("Please enter user name.", waitForSnackbar(login));
        type(login, R.id.user_name, "alice");
        type(login, R.id.password, "wrong-password");
        click(login, R.id.login);
        // A snackbar from the previous click may still be up, so the wait is for this exact text
        // rather than any snackbar.
        waitFor(() -> "Invalid user name or password.".equals(snackbar(login)));

        HomeActivity home = login("alice");
        // Login must leave the server's userId, the user's name and the login flag in preferences.
        assertEquals(server.user("alice").getString("userId"), Utility.getSharedPreferences(home, Constant.userId));
        assertEquals("Alice", Utility.getSharedPreferences(home, Constant.name));
        assertTrue(Utility.getNotificationBoolean(home, Constant.is_login));
    }

    @Test
    public void signUpFromLoginLink() throws Exception {
        signUp("taken", "Taken");
        Activity login = launch();
        clickText(login, "Sign up");
        Activity signUp = next(login);
        type(signUp, R.id.user_name, "carol");
        type(signUp, R.id.name, "Carol");
        // An email without a domain is refused before the taken user name is tried.
        type(signUp, R.id.email, "carol@");
        type(signUp, R.id.mobile, "0123456789");
        type(signUp, R.id.password, "carol-pass");
        click(signUp, R.id.register);
        assertEquals("Please enter valid email.", waitForSnackbar(signUp));

        type(signUp, R.id.email, "carol@mail.example");
        type(signUp, R.id.user_name, "taken");
        click(signUp, R.id.register);
        // "taken" was signed up at the start of this test, so this refusal follows from the
        // server's answer.
        waitFor(() -> "User name already taken.".equals(snackbar(signUp)));

        type(signUp, R.id.user_name, "carol");
        click(signUp, R.id.register);
        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertTrue(next(signUp) instanceof HomeActivity);
        assertEquals("carol@mail.example", server.user("carol").getString("email"));
        // The device token sent at sign-up must equal the one Firebase reports in this test.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.user("carol").getString("deviceToken"));
        assertEquals("Carol", Utility.getSharedPreferences(signUp, Constant.name));

        // Clearing the flag makes launch() show the login form again, so the new account's
        // password can be checked.
        Utility.setSharedPreferenceBoolean(signUp, Constant.is_login, false);
        assertHeader(login("carol"), "Messages");
    }

    @Test
    public void forgotPasswordPostsTheEmail() throws Exception {
        signUp("alice", "Alice");
        Activity login = launch();
        click(login, R.id.forgot);
        Activity forgot = next(login);
        type(forgot, R.id.email, "alice@mail.example");
        click(forgot, R.id.submit);
        // The progress dialog closing with no snackbar marks the success case.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(snackbar(forgot));

        // A single space counts as an empty field here, giving the snackbar below.
        type(forgot, R.id.email, " ");
        click(forgot, R.id.submit);
        assertEquals("Please enter user name.", waitForSnackbar(forgot));

        type(forgot, R.id.email, "nobody@mail.example");
        click(forgot, R.id.submit);
        waitFor(() -> "No account found with this email.".equals(snackbar(forgot)));
    }
}
