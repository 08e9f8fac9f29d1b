// Stands in for androidx.databinding:databinding-runtime, which is published only on Google's
// Maven repository and so is not served by any registry this build can reach.
package androidx.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * Base of the bindings made for layouts that DataBindingUtil inflates. It only keeps the root.
 */
public abstract class ViewDataBinding implements ViewBinding {

    private final View mRoot;

    protected ViewDataBinding(View root) {
        mRoot = root;
    }

    @Override
    public View getRoot() {
        return mRoot;
    }
}
