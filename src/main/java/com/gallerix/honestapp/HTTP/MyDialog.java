/*
 * Shows errors and confirmations to the user. Every snackbar helper builds a long-duration
 * snackbar with the error background through errorSnackbar, then shows it either in its default
 * place or moved to the top. confirmation shows a title-less dialog built from a layout.
 */
package com.gallerix.honestapp.HTTP;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallerix.honestapp.R;

public class MyDialog {

    private static final int ERROR_COLOR = Color.parseColor("#c01414");

    public static void snackBar_No_Internet(View view) {
        snackBar_Error_Bottom(view, "Please check your internet connection");
    }

    public static void snackBar_SomethinkWrong(View view) {
        snackBar_Error_Bottom(view, "Something went wrong, please try again.");
    }

    public static void snackBar_Error_Bottom(View view, String message) {
        errorSnackbar(view, message).show();
    }

    /**
     * Gravity can only be changed when the snackbar's view sits in a FrameLayout, because only
     * FrameLayout.LayoutParams carries a gravity. With any other parent the snackbar keeps its
     * default position.
     */
    public static void snackBar_Error_Top(View view, String message) {
        Snackbar snackbar = errorSnackbar(view, message);
        ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP;
        }
        snackbar.show();
    }

    /**
     * Builds the snackbar without showing it, so callers can adjust it before calling show.
     */
    private static Snackbar errorSnackbar(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ERROR_COLOR);
        return snackbar;
    }

    /**
     * Shows a dialog with the title, the message and an OK that dismisses it; callers may set
     * their own click on R.id.ok.
     */
    public static Dialog confirmation(Context context, String title, String message) {
        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView. The layout
        // supplies its own title view instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
