package com.gallerix.honestapp.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

import com.gallerix.honestapp.R;
import com.gallerix.honestapp.View.ButtonBoldLight;
import com.gallerix.honestapp.View.EditTextLightBold;

/**
 * The binding of its layout, as the binding compiler would generate it: a field for each view with an id.
 */
public class ActivityForgotBinding extends LayoutBinding {
    public final EditTextLightBold email;
    public final ButtonBoldLight submit;

    public ActivityForgotBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        email = (EditTextLightBold) root.findViewById(R.id.email);
        submit = (ButtonBoldLight) root.findViewById(R.id.submit);
        setRootTag(root);
    }
}
