/*
 * Static helpers shared by the screens: they read and write strings and booleans in the default
 * shared preferences, check the network, show and hide the keyboard, validate emails and downscale
 * a picked image.
 */
package com.gallerix.honestapp.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.io.InputStream;

public class Utility {

    private static final int MAX_IMAGE_SIZE = 1024;

    /**
     * A missing key yields the empty string, which callers test with equalsIgnoreCase("").
     */
    public static String getSharedPreferences(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setSharedPreference(Context context, String key, String value) {
        // apply updates the in-memory preferences at once, so later reads see the value, while the
        // disk write happens in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void setSharedPreferenceBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getNotificationBoolean(Context context, String key) {
        // A key never written reads as false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // No active network gives null and is treated as offline. A network that exists but is not
        // connected also gives false.
        return info != null && info.isConnected();
    }

    public static void hideSoftKeyboard(Context context) {
        // The context must be an Activity or the cast throws. When no view has focus, nothing
        // happens.
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean emailValidator(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The picture at the uri, scaled down so that its longer side is at most MAX_IMAGE_SIZE.
     */
    public static Bitmap scaleImage(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            // The stream is closed in finally, even when decoding throws.
            in.close();
        }
        // A 4000x3000 picture gives a scale of 1024/4000 = 0.256 and a 1024x768 result. An 800x600
        // picture gives 1024/800, which is clamped to 1, so the decoded bitmap comes back
        // unscaled.
        float scale = Math.min(1f, (float) MAX_IMAGE_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale == 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }
}
