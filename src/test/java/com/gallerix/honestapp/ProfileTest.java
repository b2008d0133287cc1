/*
 * Robolectric tests of the profile screens and settings. Most tests open EditProfile from the
 * Profile fragment, then either update the text fields or pick a picture from the gallery or
 * camera, answering the app's permission requests and started activities through Robolectric's
 * shadows. The uploaded picture is read back from the stub server and checked for format and size.
 * A last test checks that the settings switches keep their values across a new launch.
 */
package com.gallerix.honestapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.gallerix.honestapp.Constants.Constant;
import com.gallerix.honestapp.Fragment.ProfileFragment;
import com.gallerix.honestapp.Fragment.SettingFragment;
import com.gallerix.honestapp.Util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    private Activity openEditProfile() throws Exception {
        signUp("alice", "Alice");
        HomeActivity home = login("alice");
        click(home, R.id.profile);
        // The Profile fragment is reached through its static instance field, and its fields must
        // show what signUp() sent.
        View profile = ProfileFragment.profileFragment.getView();
        assertEquals("Alice", texts(profile, R.id.name));
        assertEquals("alice", texts(profile, R.id.user_name));
        assertEquals("alice@mail.example", texts(profile, R.id.email));
        profile.findViewById(R.id.edit).performClick();
        return next(home);
    }

    /** Picks the picture source in EditProfile's chooser: 0 gallery, 1 camera. */
    private static void choose(Activity edit, int which) {
        edit.findViewById(R.id.profilePic).performClick();
        idle();
        // The chooser is taken as the newest dialog, so it must be the last one shown; the item's
        // position picks the source.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, which, which);
        idle();
    }

    @Test
    public void editNameAndEmail() throws Exception {
        Activity edit = openEditProfile();
        type(edit, R.id.name, " ");
        click(edit, R.id.update);
        // A single space counts as an empty name.
        assertEquals("Please enter name.", waitForSnackbar(edit));
        type(edit, R.id.name, "Alice Liddell");
        type(edit, R.id.email, "liddell@mail.example");
        click(edit, R.id.update);
        waitFor(() -> "Profile updated successfully.".equals(snackbar(edit)));
        assertEquals("Alice Liddell", server.user("alice").getString("name"));
        assertEquals("liddell@mail.example", Utility.getSharedPreferences(edit, Constant.email));

        // onResume is called directly so the fragment shows the updated name without navigating
        // away and back.
        ProfileFragment.profileFragment.onResume();
        assertEquals("Alice Liddell", texts(ProfileFragment.profileFragment.getView(), R.id.name));
    }

    @Test
    public void pictureFromGalleryIsUploaded() throws Exception {
        Activity edit = openEditProfile();
        choose(edit, 0);
        // Without the storage permission, choosing the gallery only requests it; Robolectric
        // records the request as an activity started for result.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(edit).getNextStartedActivityForResult().intent.getAction());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(edit).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(edit, 0);
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // A 40×30 PNG is written to a temp file and its file URI returned as the chooser's result,
        // as a picked image would be.
        File picture = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> !Utility.getSharedPreferences(edit, Constant.profilePic).isEmpty());
        String userId = server.user("alice").getString("userId");
        assertEquals(server.user("alice").getString("profilePic"), Utility.getSharedPreferences(edit, Constant.profilePic));
        byte[] jpeg = server.picture(userId);
        // The first two bytes, 0xFF 0xD8, are the JPEG start-of-image marker, so the PNG reached
        // the server re-encoded as JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void cameraPictureIsScaledAndUploaded() throws Exception {
        Activity edit = openEditProfile();
        // Granted up front, so choosing the camera goes straight to the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(edit, 1);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // EXTRA_OUTPUT is a content URI under the app's provider authority, where the camera is
        // asked to write.
        assertEquals("com.gallerix.honestapp.provider", output.getAuthority());

        // The test writes a 2000×1500 JPEG to that URI itself, as a camera would, and returns null
        // data since the picture is already at the output URI.
        try (OutputStream out = edit.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> !Utility.getSharedPreferences(edit, Constant.profilePic).isEmpty());
        assertEquals(server.user("alice").getString("profilePic"), Utility.getSharedPreferences(edit, Constant.profilePic));
        byte[] jpeg = server.picture(server.user("alice").getString("userId"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        // Only bounds are decoded; 1024×768 keeps the 4:3 ratio of 2000×1500 with the long side at
        // 1024.
        assertEquals("1024x768", bounds.outWidth + "x" + bounds.outHeight);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void settingsSwitchesKeepTheirValues() throws Exception {
        signUp("alice", "Alice");
        HomeActivity home = login("alice");
        click(home, R.id.setting);
        SwitchCompat show = (SwitchCompat) SettingFragment.settingFragment.getView().findViewById(R.id.show_notification);
        SwitchCompat sound = (SwitchCompat) SettingFragment.settingFragment.getView().findViewById(R.id.notification_sound);
        // Both switches start on for a newly signed-up user.
        assertTrue(show.isChecked() && sound.isChecked());
        // performClick toggles the switch, and the change must be saved at once to preferences,
        // leaving the show switch on.
        sound.performClick();
        assertFalse(Utility.getNotificationBoolean(home, Constant.isNoficationSound));
        assertTrue(Utility.getNotificationBoolean(home, Constant.isNoficationShow));

        // The launcher goes straight to Home since the login flag is stored, and the switches
        // there must be read back from preferences.
        HomeActivity again = (HomeActivity) next(launch());
        click(again, R.id.setting);
        assertFalse(((SwitchCompat) SettingFragment.settingFragment.getView().findViewById(R.id.notification_sound)).isChecked());
        assertTrue(((SwitchCompat) SettingFragment.settingFragment.getView().findViewById(R.id.show_notification)).isChecked());
    }
}
