/*
 * Gives each Robolectric test a fresh StubServer, with useAsProxy() called before the test and the
 * server stopped after it. Subclasses seed users and messages straight on the server through
 * call(), signUp() and send(), then drive screens with launch(), login() and the view helpers.
 * start() builds and resumes an activity and records its controller, and next() turns the intent
 * an activity fired into the next screen, so a test walks from screen to screen as a user would.
 * Answers to the app's requests are awaited by waitFor(), which keeps idling the main looper until
 * a condition holds.
 */
package com.gallerix.honestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerix.honestapp.Fragment.FavoriteMessageFragment;
import com.gallerix.honestapp.Fragment.ReceiveMessageFragment;
import com.gallerix.honestapp.stub.StubServer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the stub server for each test and drives the app from its launcher activity. */
public abstract class AppTestBase {

    protected StubServer server;
    /** The controller of the activity started last. */
    protected ActivityController<? extends Activity> controller;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        server.useAsProxy();
        // Both flags are static, so a value left by one test would still be set when the next
        // test's fragments read it.
        ReceiveMessageFragment.isChange = false;
        FavoriteMessageFragment.isChange = false;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Signs a user up on the server; the user name is also the password's start. */
    protected JSONObject signUp(String userName, String name) throws Exception {
        Map<String, Object> form = new HashMap<>();
        form.put("userName", userName);
        form.put("name", name);
        form.put("email", userName + "@mail.example");
        form.put("mobile", "0123456789");
        form.put("password", userName + "-pass");
        return call("POST", "signUp", form).getJSONObject("data");
    }

    protected JSONObject call(String method, String call, Map<String, Object> form) throws Exception {
        return server.handle(method, call, form, "https://messaging.example/app/webapi/API/");
    }

    protected void send(JSONObject from, JSONObject to, String text) throws Exception {
        Map<String, Object> form = new HashMap<>();
        form.put("from_userId", from.getString("userId"));
        form.put("to_userId", to.getString("userId"));
        form.put("message", text);
        call("POST", "sendMessage", form);
    }

    /** Starts the activity that the manifest names as launcher. */
    protected Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    protected Activity start(Intent intent) throws Exception {
        // The activity class comes from the intent's component name; setup() takes it through
        // create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Each start replaces controller, so it holds the newest activity; HomeTest recreates Home
        // through it.
        controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Starts the activity that the given one asked for, as the system would. */
    protected Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each intent is
        // started once, and fail() throws, so a null never reaches start().
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no activity started from " + from);
        }
        return start(intent);
    }

    /** Logs in through the launcher and returns the Home screen. */
    protected HomeActivity login(String userName) throws Exception {
        return login(launch(), userName);
    }

    protected HomeActivity login(Activity login, String userName) throws Exception {
        type(login, R.id.user_name, userName);
        type(login, R.id.password, userName + "-pass");
        click(login, R.id.login);
        // The login answer arrives asynchronously; peekNextStartedActivity only looks, leaving the
        // intent in the queue for next() to take.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return (HomeActivity) next(login);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper before the caller checks the
        // screen.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, as the app's answers arrive on it. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 15_000_000_000 ns is 15 seconds; the 20 ms sleep lets background threads deliver answers
        // between checks, and fail() throws, which ends the loop.
        long deadline = System.nanoTime() + 15_000_000_000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** The text of the snackbar now shown on the activity, or null. */
    protected static String snackbar(Activity activity) {
        // The design library's snackbar text id is looked up under the decor view, so a snackbar
        // anywhere in the window is found.
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    protected static String waitForSnackbar(Activity activity) throws InterruptedException {
        waitFor(() -> snackbar(activity) != null);
        return snackbar(activity);
    }

    /** The shown view under the root whose text is the given one. */
    protected static View withText(View root, String text) {
        // Depth-first, parents before children: a match needs the view itself visible and its
        // whole text equal, so "Sign up" does not match "Sign up now".
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void clickText(Activity activity, String text) {
        // withText returns null when nothing matches, so an absent text ends the test with a
        // NullPointerException here.
        withText(activity.getWindow().getDecorView(), text).performClick();
        idle();
    }

    /** The texts of the shown views with the id under the root, top to bottom. */
    protected static String texts(View root, int id) {
        StringBuilder out = new StringBuilder();
        collect(root, id, out);
        // Each text is followed by "\n" and the end is trimmed, so rows "second" and "first" give
        // "second\nfirst", and no match gives "".
        return out.toString().trim();
    }

    private static void collect(View view, int id, StringBuilder out) {
        // An invisible view's whole subtree is skipped, so a hidden placeholder adds nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    protected static void assertHeader(HomeActivity home, String header) {
        assertEquals(header, ((TextView) home.findViewById(R.id.header_text)).getText().toString());
    }
}
