/*
 * Picks the binding class for an inflated layout by comparing its layout id with the three bound
 * layouts and building the match over the given root view. The view-array form always returns
 * null, getLayoutId always returns 0, and _all is the only BR id it turns into a name.
 */
package android.databinding;

import android.view.View;

import com.gallerix.honestapp.BR;
import com.gallerix.honestapp.R;
import com.gallerix.honestapp.databinding.ActivityForgotBinding;
import com.gallerix.honestapp.databinding.ActivityLoginBinding;
import com.gallerix.honestapp.databinding.ActivitySignupBinding;

/**
 * Maps the bound layouts to their binding classes, as the binding compiler would generate it.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * An id matching none of the three layouts falls through to null, so callers must handle a
     * missing binding.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_login) {
            return new ActivityLoginBinding(bindingComponent, view);
        } else if (layoutId == R.layout.activity_signup) {
            return new ActivitySignupBinding(bindingComponent, view);
        } else if (layoutId == R.layout.activity_forgot) {
            return new ActivityForgotBinding(bindingComponent, view);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        return 0;
    }

    String convertBrIdToString(int id) {
        return id == BR._all ? "_all" : null;
    }
}
