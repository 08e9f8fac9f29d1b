/*
 * Binds a screen layout with a header of top icons, a frame, an add button and an included footer.
 * inflate loads the layout and hands it to bind, which looks up each view by id in field order and
 * wraps the footer in its own FooterBinding, so callers reach the footer's views through the
 * footer field. Any absent view stops bind with an exception naming the first missing id, and no
 * partial binding is returned.
 */
package ai.norlafen.android.databinding;

import ai.norlafen.android.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class SimpleServiceAuthActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fabAddPassword;

  /**
   * Holds a nested binding rather than a view; its views belong to the included footer layout.
   */
  @NonNull
  public final FooterBinding footer;

  @NonNull
  public final FrameLayout groupArea;

  @NonNull
  public final LinearLayout llTopMenus;

  @NonNull
  public final RelativeLayout rlHeader;

  @NonNull
  public final AppCompatImageView topadd;

  @NonNull
  public final AppCompatImageView toplogout;

  @NonNull
  public final AppCompatImageView topsearch;

  private SimpleServiceAuthActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fabAddPassword, @NonNull FooterBinding footer,
      @NonNull FrameLayout groupArea, @NonNull LinearLayout llTopMenus,
      @NonNull RelativeLayout rlHeader, @NonNull AppCompatImageView topadd,
      @NonNull AppCompatImageView toplogout, @NonNull AppCompatImageView topsearch) {
    this.rootView = rootView;
    this.fabAddPassword = fabAddPassword;
    this.footer = footer;
    this.groupArea = groupArea;
    this.llTopMenus = llTopMenus;
    this.rlHeader = rlHeader;
    this.topadd = topadd;
    this.toplogout = toplogout;
    this.topsearch = topsearch;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleServiceAuthActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is built without a parent and left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleServiceAuthActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; when attachToParent is true the view is added
    // below, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.simple_service_auth_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleServiceAuthActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, reported below.
    int id;
    missingId: {
      id = R.id.fabAddPassword;
      FloatingActionButton fabAddPassword = ViewBindings.findChildViewById(rootView, id);
      if (fabAddPassword == null) {
        break missingId;
      }

      id = R.id.footer;
      // Kept as a plain View and handed to FooterBinding.bind, which builds the footer's own
      // fields from it.
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // The footer is bound before the remaining lookups, so its binding runs even when a later
      // view such as groupArea turns out to be missing.
      FooterBinding bindingFooter = FooterBinding.bind(footer);

      id = R.id.groupArea;
      FrameLayout groupArea = ViewBindings.findChildViewById(rootView, id);
      if (groupArea == null) {
        break missingId;
      }

      id = R.id.llTopMenus;
      LinearLayout llTopMenus = ViewBindings.findChildViewById(rootView, id);
      if (llTopMenus == null) {
        break missingId;
      }

      id = R.id.rlHeader;
      RelativeLayout rlHeader = ViewBindings.findChildViewById(rootView, id);
      if (rlHeader == null) {
        break missingId;
      }

      id = R.id.topadd;
      AppCompatImageView topadd = ViewBindings.findChildViewById(rootView, id);
      if (topadd == null) {
        break missingId;
      }

      id = R.id.toplogout;
      AppCompatImageView toplogout = ViewBindings.findChildViewById(rootView, id);
      if (toplogout == null) {
        break missingId;
      }

      id = R.id.topsearch;
      AppCompatImageView topsearch = ViewBindings.findChildViewById(rootView, id);
      if (topsearch == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so this layout's root must be that type.
      return new SimpleServiceAuthActivityBinding((RelativeLayout) rootView, fabAddPassword,
          bindingFooter, groupArea, llTopMenus, rlHeader, topadd, toplogout, topsearch);
    }
    // Example: if toplogout is absent, id was last set to R.id.toplogout, so the message names
    // that id and topsearch is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
