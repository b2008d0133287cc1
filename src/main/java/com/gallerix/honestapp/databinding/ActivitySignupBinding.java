/*
 * Holds typed references to the sign-up layout's five text fields and its register button, each
 * looked up once by id from the root in the constructor. DataBinderMapper creates it when the
 * layout id is activity_signup.
 */
package com.gallerix.honestapp.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

import com.gallerix.honestapp.R;
import com.gallerix.honestapp.View.ButtonBoldLight;
import com.gallerix.honestapp.View.EditTextLightBold;

/**
 * The binding of its layout, as the binding compiler would generate it: a field for each view with an id.
 */
public class ActivitySignupBinding extends LayoutBinding {
    public final EditTextLightBold userName;
    public final EditTextLightBold name;
    public final EditTextLightBold email;
    public final EditTextLightBold mobile;
    public final EditTextLightBold password;
    public final ButtonBoldLight register;

    public ActivitySignupBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // A view of another type under one of these ids makes its cast throw ClassCastException.
        // An id missing from the layout leaves that field null.
        userName = (EditTextLightBold) root.findViewById(R.id.user_name);
        name = (EditTextLightBold) root.findViewById(R.id.name);
        email = (EditTextLightBold) root.findViewById(R.id.email);
        mobile = (EditTextLightBold) root.findViewById(R.id.mobile);
        password = (EditTextLightBold) root.findViewById(R.id.password);
        register = (ButtonBoldLight) root.findViewById(R.id.register);
        setRootTag(root);
    }
}
