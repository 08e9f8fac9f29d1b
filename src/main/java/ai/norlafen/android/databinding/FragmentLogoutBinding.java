package ai.norlafen.android.databinding;

import ai.norlafen.android.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the two buttons of fragment_logout, whose root must be a LinearLayout. It extends
 * ViewDataBinding because LogoutFragment obtains it through DataBindingUtil.inflate, which calls
 * bind(View) by reflection.
 */
public final class FragmentLogoutBinding extends ViewDataBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final Button btnLogoutAll;

  private FragmentLogoutBinding(@NonNull LinearLayout rootView, @NonNull Button btnLogout,
      @NonNull Button btnLogoutAll) {
    super(rootView);
    this.rootView = rootView;
    this.btnLogout = btnLogout;
    this.btnLogoutAll = btnLogoutAll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLogoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind receives this layout's root. Parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_logout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks btnLogout, then btnLogoutAll, and names the first one missing. The cast to LinearLayout
   * is reached only after both are found.
   */
  @NonNull
  public static FragmentLogoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnLogout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnLogoutAll;
      Button btnLogoutAll = ViewBindings.findChildViewById(rootView, id);
      if (btnLogoutAll == null) {
        break missingId;
      }

      return new FragmentLogoutBinding((LinearLayout) rootView, btnLogout, btnLogoutAll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
