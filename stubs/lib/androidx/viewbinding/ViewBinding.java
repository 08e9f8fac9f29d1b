// Stands in for androidx.viewbinding:viewbinding, which is published only on Google's Maven
// repository and so is not served by any registry this build can reach.
package androidx.viewbinding;

import android.view.View;

/**
 * A generated holder of a layout's views.
 */
public interface ViewBinding {

    /**
     * The outermost view of the bound layout.
     */
    View getRoot();
}
