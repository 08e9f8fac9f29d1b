// Stands in for androidx.databinding:databinding-runtime, which is published only on Google's
// Maven repository and so is not served by any registry this build can reach.
package androidx.databinding;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

/**
 * Inflates a layout and binds it to its generated binding class, found by naming convention
 * instead of a generated mapper: layout fragment_login binds with
 * PACKAGE.databinding.FragmentLoginBinding, whose static bind(View) is called.
 */
public final class DataBindingUtil {

    private DataBindingUtil() {
    }

    /**
     * Inflates layoutId, adds it to parent when attachToParent is true, and returns its binding.
     * The package is the one that owns the layout resource, else the context's package name.
     *
     * @throws IllegalArgumentException when no binding class with a bind(View) method exists.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        Resources resources = inflater.getContext().getResources();
        String className = "databinding." + bindingName(resources.getResourceEntryName(layoutId));
        String[] packages = {
                resources.getResourcePackageName(layoutId),
                inflater.getContext().getPackageName()
        };
        ClassLoader loader = DataBindingUtil.class.getClassLoader();
        for (String pkg : packages) {
            Class<?> bindingClass;
            try {
                bindingClass = Class.forName(pkg + "." + className, true, loader);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                return (T) bindingClass.getMethod("bind", View.class).invoke(null, root);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(bindingClass.getName() + " has no bind(View)", e);
            }
        }
        throw new IllegalArgumentException("No binding class " + className + " in "
                + String.join(" or ", packages));
    }

    /**
     * fragment_login gives FragmentLoginBinding.
     */
    private static String bindingName(String layoutName) {
        StringBuilder name = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) {
                name.append(part.substring(0, 1).toUpperCase(Locale.ROOT)).append(part.substring(1));
            }
        }
        return name.append("Binding").toString();
    }
}
