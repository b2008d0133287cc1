package com.gallerix.honestapp.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

import com.gallerix.honestapp.R;
import com.gallerix.honestapp.View.ButtonBoldLight;
import com.gallerix.honestapp.View.EditTextLightBold;
import com.gallerix.honestapp.View.TextViewLightBold;

/**
 * The binding of its layout, as the binding compiler would generate it: a field for each view with an id.
 */
public class ActivityLoginBinding extends LayoutBinding {
    public final EditTextLightBold userName;
    public final EditTextLightBold password;
    public final ButtonBoldLight login;
    public final TextViewLightBold forgot;

    public ActivityLoginBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        userName = (EditTextLightBold) root.findViewById(R.id.user_name);
        password = (EditTextLightBold) root.findViewById(R.id.password);
        login = (ButtonBoldLight) root.findViewById(R.id.login);
        forgot = (TextViewLightBold) root.findViewById(R.id.forgot);
        setRootTag(root);
    }
}
