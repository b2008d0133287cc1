/*
 * Lets the signed-in user edit their name, email and profile picture. onCreate restores any
 * pending camera file Uri, fills the two fields and the picture from shared preferences, and wires
 * two taps. The update button checks that both fields are non-empty and PUTs them through
 * APIRequest. Tapping the picture offers Gallery or Camera; either path starts an activity for a
 * result, and onActivityResult sets uri and calls upload, which scales the image, compresses it to
 * JPEG and posts it with AQuery. The fields fileUri and uri carry the chosen picture between these
 * steps, so the camera path needs fileUri set before the camera returns.
 */
package com.gallerix.honestapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.gallerix.honestapp.Constants.Constant;
import com.gallerix.honestapp.HTTP.APIRequest;
import com.gallerix.honestapp.HTTP.MyDialog;
import com.gallerix.honestapp.InterFace.RequestCallBack;
import com.gallerix.honestapp.Util.MarshMallowPermission;
import com.gallerix.honestapp.Util.Utility;
import com.gallerix.honestapp.View.EditTextLightBold;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class EditProfile extends AppCompatActivity {
    /**
     * Set to this in onCreate before init runs, because init and the callbacks read preferences
     * and build views through it.
     */
    Context context;
    ImageView profile_pic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brings back the camera target after the activity is recreated, for example when the
        // screen rotates while the camera app is open; onActivityResult reads it when the camera
        // finishes.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
        }
        setContentView(R.layout.activity_edit_profile);
        context = this;
        // The layout must be set first, since setToolbar and init both look up views in it.
        setToolbar();
        init();
    }

    /**
     * Fills both fields from shared preferences, then wires the update button and the picture tap.
     */
    private void init() {
        ((EditTextLightBold) findViewById(R.id.name)).setText(Utility.getSharedPreferences(context, Constant.name));
        ((EditTextLightBold) findViewById(R.id.email)).setText(Utility.getSharedPreferences(context, Constant.email));
        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks use trimmed text, so a field holding only spaces counts as empty;
                // name is checked first, so only one error shows at a time.
                if (((EditTextLightBold) findViewById(R.id.name)).getText().toString().trim().isEmpty()) {
                    MyDialog.snackBar_Error_Top(findViewById(R.id.edit_main), "Please enter name.");
                } else if (((EditTextLightBold) findViewById(R.id.email)).getText().toString().trim().isEmpty()) {
                    MyDialog.snackBar_Error_Top(findViewById(R.id.edit_main), "Please enter email.");
                } else {
                    update();
                }
            }
        });
        // An empty stored address shows the default drawable directly instead of giving Picasso an
        // empty path; a load that fails also falls back to the same drawable.
        if (!Utility.getSharedPreferences(context, Constant.profilePic).equalsIgnoreCase("")) {
            Picasso.with(context)
                    .load(Utility.getSharedPreferences(context, Constant.profilePic))
                    .placeholder(R.drawable.ic_penguin)
                    .error(R.drawable.ic_penguin)
                    .into((CircularImageView) findViewById(R.id.profilePic));
        } else {
            ((CircularImageView) findViewById(R.id.profilePic)).setImageResource(R.drawable.ic_penguin);
        }
        findViewById(R.id.profilePic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker();
            }
        });
    }

    /**
     * Hides the title in favour of the layout's own header and uses a back arrow as the up button;
     * getSupportActionBar is non-null here because setSupportActionBar was just called.
     */
    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's back arrow behaves the same as the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the trimmed name and email. On success the values sent are stored locally, so text
     * edited while the request is pending is not saved.
     */
    private void update() {
        final JSONObject param = new JSONObject();
        try {
            param.put("userId", Utility.getSharedPreferences(context, Constant.userId));
            param.put("name", ((EditTextLightBold) findViewById(R.id.name)).getText().toString().trim());
            param.put("email", ((EditTextLightBold) findViewById(R.id.email)).getText().toString().trim());
        } catch (Exception e) {
            // A failed put leaves that key out, and the request is still sent without it.
            e.printStackTrace();
        }
        new APIRequest(findViewById(R.id.edit_main), false).request(Request.Method.PUT, Constant.updateProfile, param, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Stored values change only when the server reports success; the server's
                    // message is shown either way.
                    if (jsonObject.getBoolean("success")) {
                        Utility.setSharedPreference(context, Constant.name, param.getString("name"));
                        Utility.setSharedPreference(context, Constant.email, param.getString("email"));
                    }
                    MyDialog.snackBar_Error_Bottom(findViewById(R.id.edit_main), jsonObject.getString("message"));
                } catch (Exception e) {
                    // A response without success or message is only logged, and nothing is shown
                    // to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * which is the position in the item list, so 0 is Gallery and 1 is Camera.
     */
    private void picker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose Image Source");
        builder.setItems(new CharSequence[]
                        {"Gallery", "Camera"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                MarshMallowPermission marshMallowPermission = new MarshMallowPermission(EditProfile.this);
                                // When storage permission is missing, only the request is made and
                                // no picker opens, so the user must tap Gallery again after
                                // granting it.
                                if (!marshMallowPermission.checkPermissionForExternalStorage()) {
                                    marshMallowPermission.requestPermissionForExternalStorage();
                                } else {
                                    Intent pictureActionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                    pictureActionIntent.setType("image/*");
                                    Intent intent = Intent.createChooser(pictureActionIntent, "Choose a Picture");
                                    // The picked image comes back in onActivityResult under
                                    // ACTION_REQUEST_GALLERY.
                                    startActivityForResult(intent, ACTION_REQUEST_GALLERY);
                                }
                                break;

                            case 1:
                                // API 23 and above take the runtime-permission path with a
                                // FileProvider Uri; older versions use captureImage, which gives
                                // the camera a plain file Uri.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    getPhotoFromCamera();
                                } else {
                                    captureImage();
                                }
                                break;
                            default:
                                break;
                        }

                    }
                });
        builder.show();
    }

    /**
     * The picture to upload, set in onActivityResult from fileUri or from the gallery result and
     * read by upload.
     */
    Uri uri;
    /**
     * Where the camera writes its picture; set just before the camera starts and kept across
     * recreation through the instance state bundle.
     */
    private Uri fileUri;
    boolean is_edit;
    /**
     * Folder names for getPhotoFromCamera, which puts pictures under external storage in
     * intraday/images.
     */
    String directory_name_app = "intraday";
    String directory_name_images = "images";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            // The picture is taken from fileUri, set before launch, rather than from data.
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                uri = fileUri;
                upload();
            }
        } else if (requestCode == ACTION_REQUEST_GALLERY) {
            // A cancelled pick or a missing result Intent skips the upload.
            if (resultCode == RESULT_OK && data != null) {
                uri = data.getData();
                upload();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save file url in bundle as it will be null on screen orientation
        // changes
        outState.putParcelable("file_uri", fileUri);
    }

    /**
     * Used below API 23: names a timestamped file in the public Pictures folder and tells the
     * camera to write there.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        // No file could be made for the picture, so no camera starts.
        if (fileUri == null) {
            return;
        }
        // start the image capture Intent
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Returns null when no file could be named, so callers must check before using the result.
     */
    public Uri getOutputMediaFileUri(int type) {
        File file = getOutputMediaFile(type);
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * The only type getOutputMediaFile accepts; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * returning image
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Android File Upload");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // mkdirs returns false when the folder could not be made, and null tells the caller to
            // give up.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "Oops! Failed create "
                        + "Android File Upload" + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            // Only a path is built here; the file itself is created later by the camera app.
            mediaFile = new File(mediaStorageDir.getAbsolutePath()
                    + File.separator + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Static because the static getOutputMediaFile logs with it.
     */
    private static String TAG = "learn";

    /**
     * Checks camera permission, then storage permission; a missing one is requested and the method
     * returns without starting the camera, so only one permission is asked for per tap and the
     * user taps Camera again afterwards.
     */
    public void getPhotoFromCamera() {

        MarshMallowPermission marshMallowPermission = new MarshMallowPermission(this);
        if (!marshMallowPermission.checkPermissionForCamera()) {
            marshMallowPermission.requestPermissionForCamera();
        } else {
            if (!marshMallowPermission.checkPermissionForExternalStorage()) {
                marshMallowPermission.requestPermissionForExternalStorage();
            } else {
                Intent takePictureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                        + File.separator + directory_name_app);
                mediaStorageDir = new File(mediaStorageDir, directory_name_images);
                if (!mediaStorageDir.exists()) {
                    // The result of mkdirs is ignored; if the folder is missing, createTempFile
                    // below throws IOException, which is only logged, and no camera starts.
                    mediaStorageDir.mkdirs();
                }
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                try {
                    // createTempFile inserts random characters between prefix and suffix and
                    // creates an empty file, so names do not collide even within one second.
                    File mediaFile = File.createTempFile("IMG_" + timeStamp, ".jpg", mediaStorageDir);
                    // The authority is the package name plus .provider; getUriForFile throws if no
                    // FileProvider with that authority covers this folder.
                    fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", mediaFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(takePictureIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Returns the picture as JPEG bytes at quality 30 on the 0–100 scale.
     */
    public byte[] getJpegBytes(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 30 gives a smaller upload at the cost of detail.
        bmp.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        return baos.toByteArray();
    }

    /**
     * These two codes tell the gallery and camera results apart in onActivityResult; they only
     * need to differ.
     */
    private static final int ACTION_REQUEST_GALLERY = 111;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    /**
     * Shows the progress bar, sends userId, userName and the scaled JPEG bytes of uri to BASE_URL
     * plus updateProfilePicture, and updates the stored address and the picture view from the
     * reply.
     */
    private void upload() {

        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        Map<String, Object> param = new HashMap<>();
        try {
            param.put("userId", Utility.getSharedPreferences(context, Constant.userId));
            param.put("userName", Utility.getSharedPreferences(context, Constant.userName));
            param.put("profilePic", getJpegBytes(Utility.scaleImage(context, uri)));
        } catch (Exception e) {
            e.printStackTrace();
            // Without the picture there is nothing to upload.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            MyDialog.snackBar_SomethinkWrong(findViewById(R.id.edit_main));
            return;
        }
        // Once the picture is read, the progress bar shown above is hidden only inside this callback.
        new AQuery(context).ajax(Constant.BASE_URL + Constant.updateProfilePicture, param, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    // Hidden first, so it goes away even if the JSON handling below throws.
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    // A null json means no parsed reply came back, which is reported as a
                    // connection problem.
                    if (json != null) {
                        if (json.getBoolean("success")) {
                            // The server's new address is stored, but the view below loads the
                            // local uri that was just picked.
                            Utility.setSharedPreference(context, Constant.profilePic, json.getJSONObject("data").getString("profilePic"));
                            // If the server returned an empty address, the default drawable is
                            // shown instead.
                            if (!Utility.getSharedPreferences(context, Constant.profilePic).equalsIgnoreCase("")) {
                                Picasso.with(context)
                                        .load(uri)
                                        .placeholder(R.drawable.loading)
                                        .error(R.drawable.ic_penguin)
                                        .into(((CircularImageView) findViewById(R.id.profilePic)));
                            } else {
                                ((CircularImageView) findViewById(R.id.profilePic)).setImageResource(R.drawable.ic_penguin);
                            }
                        } else {
                            // A reply with success false shows the server's own message.
                            MyDialog.snackBar_Error_Bottom(findViewById(R.id.edit_main), json.getString("message"));
                        }
                    } else {
                        MyDialog.snackBar_Error_Top(findViewById(R.id.edit_main), "Please check your internet connection");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
