/*
 * Robolectric tests of HomeActivity's navigation: each signs up and logs in a user through
 * AppTestBase, then moves among the screens by the drawer and the toolbar. Results are checked
 * through the header text, the fragments' static instance fields and the back-stack count. The
 * tests cover back-button order and the exit dialog, logout, and keeping a single Messages entry
 * when the activity is recreated.
 */
package com.gallerix.honestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.gallerix.honestapp.Constants.Constant;
import com.gallerix.honestapp.Fragment.FavoriteMessageFragment;
import com.gallerix.honestapp.Fragment.HomeFragment;
import com.gallerix.honestapp.Fragment.ProfileFragment;
import com.gallerix.honestapp.Fragment.SearchUserFragment;
import com.gallerix.honestapp.Fragment.SettingFragment;
import com.gallerix.honestapp.Util.Utility;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    @Test
    public void drawerItemsBackAndLogout() throws Exception {
        signUp("alice", "Alice");
        HomeActivity home = login("alice");
        assertTrue(HomeFragment.homeFragment.isVisible());

        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // The toolbar's home button opens the drawer; the drawer slides, so settle() must run
        // before isDrawerOpen reports the result.
        shadowOf(home).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        click(home, R.id.search);
        settle(drawer);
        assertHeader(home, "Search");
        assertTrue(SearchUserFragment.searchUserFragment.isVisible());
        click(home, R.id.favorite);
        settle(drawer);
        assertHeader(home, "Favorites");
        assertTrue(FavoriteMessageFragment.favoriteMessageFragment.isVisible());
        click(home, R.id.profile);
        settle(drawer);
        assertHeader(home, "Profile");
        assertTrue(ProfileFragment.profileFragment.isVisible());
        click(home, R.id.setting);
        settle(drawer);
        assertHeader(home, "Settings");
        assertTrue(SettingFragment.settingFragment.isVisible());

        // Choosing an item closes the drawer, so it is shut after the last one.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Screens were opened as Search, Favorites, Profile, Settings, so four backs show Profile,
        // Favorites, Search and then Messages.
        for (String header : new String[]{"Profile", "Favorites", "Search", "Messages"}) {
            home.onBackPressed();
            idle();
            assertHeader(home, header);
        }
        assertFalse(SearchUserFragment.searchUserFragment.isAdded());
        // On Messages, back opens a closing dialog instead of leaving the activity.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you want to close app?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        dialog.dismiss();
        // Logout clears the login flag and starts LoginActivity, which next() takes from the
        // queue.
        click(home, R.id.logout);
        assertFalse(Utility.getNotificationBoolean(home, Constant.is_login));
        assertTrue(next(home) instanceof LoginActivity);
    }

    @Test
    public void tappingTheShownScreenKeepsIt() throws Exception {
        signUp("alice", "Alice");
        HomeActivity home = login("alice");
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        shadowOf(home).clickMenuItem(android.R.id.home);
        settle(drawer);
        click(home, R.id.home);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertHeader(home, "Messages");
        // Tapping the screen already shown must not add to the back stack, which holds one entry
        // for Messages.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());

        // The toolbar's own "Search" view is found by its text; tapping it twice adds only one
        // entry, taking the count from 1 to 2.
        View toolbarSearch = withText(home.findViewById(R.id.toolbar), "Search");
        toolbarSearch.performClick();
        idle();
        toolbarSearch.performClick();
        idle();
        assertHeader(home, "Search");
        assertEquals(2, home.getSupportFragmentManager().getBackStackEntryCount());
        home.onBackPressed();
        idle();
        assertHeader(home, "Messages");
        assertTrue(HomeFragment.homeFragment.isVisible());
    }

    @Test
    public void turningTheScreenKeepsOneMessagesScreen() throws Exception {
        signUp("alice", "Alice");
        login("alice");
        // recreate() rebuilds the activity as a rotation would; controller then holds the new
        // instance, and the static homeFragment must be attached to it with the back stack still
        // at one entry.
        controller.recreate();
        idle();
        HomeActivity home = (HomeActivity) controller.get();
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(home, HomeFragment.homeFragment.getActivity());
        home.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Robolectric draws no frames: runs the drawer's slide as frames would. */
    private static void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms advance the looper clock by one second; computeScroll() after each
        // lets the drawer move the way a drawn frame would.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }
}
