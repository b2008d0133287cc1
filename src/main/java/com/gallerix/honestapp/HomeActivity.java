/*
 * Hosts the main screens inside a drawer layout and switches among five fragments. onCreate resets
 * each fragment class's static instance field, and init then shows the Messages screen. menuClick
 * is the single path for switching: it closes the drawer, marks the chosen row, sets the header
 * text and passes the fragment with its number as a tag to fragmentPullPush. fragmentPullPush
 * keeps a back stack of screen numbers, and previous_fragment holds the number of the screen now
 * showing. onBackPressed reads the top of that stack to go back and asks before closing when one
 * entry is left; logout clears the login flag and opens LoginActivity.
 */
package com.gallerix.honestapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.gallerix.honestapp.Constants.Constant;
import com.gallerix.honestapp.Fragment.FavoriteMessageFragment;
import com.gallerix.honestapp.Fragment.HomeFragment;
import com.gallerix.honestapp.Fragment.ProfileFragment;
import com.gallerix.honestapp.Fragment.ReceiveMessageFragment;
import com.gallerix.honestapp.Fragment.SearchUserFragment;
import com.gallerix.honestapp.Fragment.SendMessageFragment;
import com.gallerix.honestapp.Fragment.SettingFragment;
import com.gallerix.honestapp.HTTP.MyDialog;
import com.gallerix.honestapp.Util.Utility;
import com.gallerix.honestapp.View.TextViewBoldLight;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    DrawerLayout drawerLayout;
    FragmentManager fragmentManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The screens are built anew below, so the ones the system saved are not restored on top.
        super.onCreate(null);
        setContentView(R.layout.home_layout);
        context = this;
        // These static fields are reset before init, because init calls menuClick, which gets each
        // fragment through createInstance.
        HomeFragment.homeFragment = null;
        FavoriteMessageFragment.favoriteMessageFragment = null;
        ProfileFragment.profileFragment = null;
        SearchUserFragment.searchUserFragment = null;
        SettingFragment.settingFragment = null;
        ReceiveMessageFragment.receiveMessageFragment = null;
        SendMessageFragment.sendMessageFragment = null;
        setToolbar();
        init();
    }


    private void init() {
        fragmentManager = getSupportFragmentManager();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Runs after fragmentManager and drawerLayout are set, because menuClick uses both.
        menuClick(1);
        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.favorite).setOnClickListener(this);
        findViewById(R.id.profile).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }


    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The menu icon stands in for the up arrow, and onOptionsItemSelected opens the drawer
        // when it is tapped.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                // The keyboard is hidden so it does not stay open over the drawer.
                Utility.hideSoftKeyboard(context);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The View parameter gives it the form a layout onClick handler needs; callers in this class
     * pass null.
     */
    public void drawerClose(View view) {
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * item is 1 Messages, 2 Search, 3 Favorites, 4 Profile or 5 Settings; any other value only
     * closes the drawer and clears all row markers.
     */
    public void menuClick(int item) {
        drawerClose(null);
        // All markers are cleared first, so exactly one shows after a valid item.
        findViewById(R.id.home_selected).setVisibility(View.GONE);
        findViewById(R.id.search_selected).setVisibility(View.GONE);
        findViewById(R.id.favorite_selected).setVisibility(View.GONE);
        findViewById(R.id.setting_selected).setVisibility(View.GONE);
        findViewById(R.id.profile_selected).setVisibility(View.GONE);
        Fragment active_fragment = null;
        switch (item) {
            case 1:
                findViewById(R.id.home_selected).setVisibility(View.VISIBLE);
                ((TextViewBoldLight) findViewById(R.id.header_text)).setText("Messages");
                active_fragment = HomeFragment.createInstance();
                break;
            case 2:
                findViewById(R.id.search_selected).setVisibility(View.VISIBLE);
                ((TextViewBoldLight) findViewById(R.id.header_text)).setText("Search");
                active_fragment = SearchUserFragment.createInstance();
                break;
            case 3:
                findViewById(R.id.favorite_selected).setVisibility(View.VISIBLE);
                ((TextViewBoldLight) findViewById(R.id.header_text)).setText("Favorites");
                active_fragment = FavoriteMessageFragment.createInstance();
                break;
            case 4:
                findViewById(R.id.profile_selected).setVisibility(View.VISIBLE);
                ((TextViewBoldLight) findViewById(R.id.header_text)).setText("Profile");
                active_fragment = ProfileFragment.createInstance();
                break;
            case 5:
                findViewById(R.id.setting_selected).setVisibility(View.VISIBLE);
                ((TextViewBoldLight) findViewById(R.id.header_text)).setText("Settings");
                active_fragment = SettingFragment.createInstance();
                break;
        }
        if (active_fragment != null) {
            try {
                // The number becomes the back-stack tag, for example 3 becomes "3", and
                // onBackPressed parses it back.
                fragmentPullPush("" + item, active_fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tag of the screen now showing; the first value, "fragment", matches no item, so the first
     * menuClick always adds a screen.
     */
    String previous_fragment = "fragment";

    private void fragmentPullPush(String flag, Fragment fragment) {
        // Choosing the screen already showing does nothing.
        if (flag.equals(previous_fragment)) {
            return;
        }
        boolean is_not_found = true;
        Log.e("flag", " : " + flag);
        Log.e("flag count", " : " + fragmentManager.getBackStackEntryCount());
        // Each entry is named after the screen that was showing when it was added, so a match
        // means flag was left earlier. Example: showing 1 then 3 leaves entries "fragment" and
        // "1"; choosing 1 again pops "1" inclusively, which removes Favorites and reveals
        // Messages.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            if (fragmentManager.getBackStackEntryAt(i).getName().equals(flag)) {
                Log.e("Fragment", fragmentManager.getBackStackEntryAt(i).getName());
                fragmentManager.popBackStack(flag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                is_not_found = false;
                try {
                    // A revealed Messages or Favorites screen is not rebuilt, so isChange is
                    // called on ReceiveMessageFragment for 1 and on FavoriteMessageFragment for 3.
                    if (flag.equalsIgnoreCase("1")) {
                        ReceiveMessageFragment.createInstance().isChange();
                    } else if (flag.equalsIgnoreCase("3")) {
                        FavoriteMessageFragment.createInstance().isChange();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        if (is_not_found) {
            // The new fragment is added over the current one rather than replacing it, and the
            // entry is named after the screen being left.
            fragmentManager.beginTransaction().add(R.id.container, fragment).addToBackStack(previous_fragment).commit();
        }
        previous_fragment = flag;
    }


    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerClose(null);
        } else {
            // A count of one means only the first screen's entry, "fragment", is left, so going
            // back would close the app and the user is asked first.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                final Dialog dialog = MyDialog.confirmation(context, "Close App", "Are you want to close app?");
                ((TextView) dialog.findViewById(R.id.ok)).setText("Close App");
                dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        HomeActivity.this.finish();
                        System.exit(0);
                    }
                });
            } else {
                // The top entry names the screen left most recently; after 1 then 3 it is "1", so
                // menuClick(1) pops back to Messages. When more than one entry exists, the top is
                // never "fragment", so the parse gets a number.
                menuClick(Integer.parseInt(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each drawer row to its menuClick number; close only shuts the drawer.
        if (v.getId() == R.id.home) {
            menuClick(1);
        } else if (v.getId() == R.id.search) {
            menuClick(2);
        } else if (v.getId() == R.id.favorite) {
            menuClick(3);
        } else if (v.getId() == R.id.profile) {
            menuClick(4);
        } else if (v.getId() == R.id.setting) {
            menuClick(5);
        } else if (v.getId() == R.id.close) {
            drawerClose(null);
        } else if (v.getId() == R.id.logout) {
            // Only the login flag is cleared before LoginActivity opens; finish removes this
            // screen so back does not return to it.
            Utility.setSharedPreferenceBoolean(context, Constant.is_login, false);
            startActivity(new Intent(context, LoginActivity.class));
            finish();
        }
    }

    /**
     * Takes a View so a layout onClick handler can call it; it does the same as tapping Search in
     * the drawer.
     */
    public void searchClick(View view) {
        menuClick(2);
    }
}
