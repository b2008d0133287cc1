/*
 * Robolectric tests of the app's Firebase services, each created from its manifest entry. Messages
 * are pushed as data maps straight into the messaging service's onMessageReceived, and the posted
 * notifications are read from the shadow NotificationManager to check content, sound, the opened
 * activity and the settings switches. A second test checks that a refreshed token is stored and
 * later sent when a user logs in.
 */
package com.gallerix.honestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.gallerix.honestapp.Constants.Constant;
import com.gallerix.honestapp.Util.Utility;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    /** The service that the manifest registers for the push action, created as the system would. */
    private static <T extends Service> T service(String action, Class<T> type) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only the first service found for the action is used; none found throws
        // IndexOutOfBoundsException.
        String name = app.getPackageManager().queryIntentServices(new Intent(action).setPackage(app.getPackageName()), 0)
                .get(0).serviceInfo.name;
        return Robolectric.buildService(Class.forName(name).asSubclass(type)).create().get();
    }

    private static void push(String title, String message) throws Exception {
        Map<String, String> data = new HashMap<>();
        // A null title leaves the key out, so the message arrives with only "message".
        if (title != null) {
            data.put("title", title);
        }
        data.put("message", message);
        // Each push builds a new service instance, so no service state carries over between
        // pushes.
        service("com.google.firebase.MESSAGING_EVENT", FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void messageNotificationFollowsTheSettings() throws Exception {
        signUp("alice", "Alice");
        HomeActivity home = login("alice");
        push("New message", "Someone wrote to you");
        Notification notification = posted().get(0);
        assertEquals("New message", shadowOf(notification).getContentTitle().toString());
        assertEquals("Someone wrote to you", shadowOf(notification).getContentText().toString());
        assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
        // The activity a tap opens is read from the intent saved in the shadow PendingIntent.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());

        click(home, R.id.setting);
        home.findViewById(R.id.notification_sound).performClick();
        push("Quiet", "no sound");
        // The count grows to two, so the second notification is posted alongside the first, not in
        // its place.
        assertEquals(2, posted().size());
        for (Notification each : posted()) {
            if (shadowOf(each).getContentTitle().toString().equals("Quiet")) {
                assertEquals(0, each.defaults & Notification.DEFAULT_SOUND);
            }
        }

        // A push without a title must post nothing.
        push(null, "data without a title");
        assertEquals(2, posted().size());
        // With the show switch off, even a titled push posts nothing.
        home.findViewById(R.id.show_notification).performClick();
        push("Hidden", "notifications are off");
        assertEquals(2, posted().size());
    }

    @Test
    public void tokenRefreshIsStoredAndSentAtLogin() throws Exception {
        service("com.google.firebase.INSTANCE_ID_EVENT", FirebaseInstanceIdService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        assertEquals(token, Utility.getSharedPreferences(RuntimeEnvironment.getApplication(), Constant.device_token));

        signUp("alice", "Alice");
        login("alice");
        // AppTestBase.signUp() sends no deviceToken, so the token the server holds must come from
        // the login request.
        assertEquals(token, server.user("alice").getString("deviceToken"));
    }
}
