/*
 * Shows two notification switches and keeps each one in step with a boolean in shared preferences.
 * bind reads the stored value to set the switch, then saves every later change back under the same
 * key. The view and context are captured only on the first onCreateView, and the fragment is a
 * lazily created static singleton.
 */
package com.gallerix.honestapp.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.gallerix.honestapp.Constants.Constant;
import com.gallerix.honestapp.R;
import com.gallerix.honestapp.Util.Utility;

public class SettingFragment extends Fragment {

    View view;
    Context context;
    public static SettingFragment settingFragment;

    public static SettingFragment createInstance(){
        if (settingFragment == null){
            settingFragment  = new SettingFragment();
        }
        return settingFragment;
    }

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_setting, container, false);
            context = getActivity();
            bind(R.id.show_notification, Constant.isNoficationShow);
            bind(R.id.notification_sound, Constant.isNoficationSound);
        }
        return view;
    }

    private void bind(int id, final String key) {
        SwitchCompat switchCompat = (SwitchCompat) view.findViewById(id);
        // The stored state is applied before the listener is attached, so restoring it does not
        // write the value back. A key never saved reads as false, which leaves the switch off.
        switchCompat.setChecked(Utility.getNotificationBoolean(context, key));
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utility.setSharedPreferenceBoolean(context, key, isChecked);
            }
        });
    }
}
