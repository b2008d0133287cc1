/*
 * Shows the stored user's name, user name, email and picture from shared preferences, and opens
 * EditProfile from the edit button. The view and context are captured only on the first
 * onCreateView. onResume then fills the fields from preferences each time the screen returns, so
 * it relies on onCreateView having run first. The fragment is a lazily created static singleton.
 */
package com.gallerix.honestapp.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.gallerix.honestapp.Constants.Constant;
import com.gallerix.honestapp.EditProfile;
import com.gallerix.honestapp.R;
import com.gallerix.honestapp.Util.Utility;
import com.squareup.picasso.Picasso;

public class ProfileFragment extends Fragment {

    View view;
    Context context;
    public static ProfileFragment profileFragment;

    public static ProfileFragment createInstance(){
        if (profileFragment == null){
            profileFragment  = new ProfileFragment();
        }
        return profileFragment;
    }

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_profile, container, false);
            // Takes the context from the hosting activity on first inflation. The edit click and
            // every onResume reuse it.
            context = getActivity();
            view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, EditProfile.class));
                }
            });
        }
        return view;
    }

    /**
     * Shows the stored profile each time the screen comes back, so edits made in EditProfile appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((TextView) view.findViewById(R.id.name)).setText(Utility.getSharedPreferences(context, Constant.name));
        ((TextView) view.findViewById(R.id.user_name)).setText(Utility.getSharedPreferences(context, Constant.userName));
        ((TextView) view.findViewById(R.id.email)).setText(Utility.getSharedPreferences(context, Constant.email));
        // An empty stored picture URL, which is also what a missing key yields, shows the bundled
        // placeholder directly. Otherwise Picasso loads the URL and shows the same placeholder
        // while loading and on error.
        if (!Utility.getSharedPreferences(context, Constant.profilePic).equalsIgnoreCase(""))
            Picasso.with(context).load(Utility.getSharedPreferences(context, Constant.profilePic)).placeholder(R.drawable.ic_penguin).error(R.drawable.ic_penguin).into(((CircularImageView) view.findViewById(R.id.profilePic)));
        else
            ((CircularImageView) view.findViewById(R.id.profilePic)).setImageResource(R.drawable.ic_penguin);
    }
}
