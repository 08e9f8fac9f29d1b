/*
 * Binds one search result row: it inflates or takes a RelativeLayout root, looks up its icon, eye
 * image and three text views by id, and keeps them as final fields so callers skip repeated
 * lookups. Both inflate overloads end in bind, which checks each view in field order and throws on
 * the first one absent, so a returned binding has every field set.
 */
package ai.norlafen.android.databinding;

import ai.norlafen.android.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivProvider;

  /**
   * Same object as rootView, because the layout's root carries this id; bind casts the root
   * instead of searching for it.
   */
  @NonNull
  public final RelativeLayout llMain;

  @NonNull
  public final ImageView passeye;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView userPassword;

  @NonNull
  public final TextView userUri;

  private SearchListItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivProvider,
      @NonNull RelativeLayout llMain, @NonNull ImageView passeye, @NonNull TextView userName,
      @NonNull TextView userPassword, @NonNull TextView userUri) {
    this.rootView = rootView;
    this.ivProvider = ivProvider;
    this.llMain = llMain;
    this.passeye = passeye;
    this.userName = userName;
    this.userPassword = userPassword;
    this.userUri = userUri;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater never attaches by itself; attachToParent then decides, and a
    // true value needs a non-null parent.
    View root = inflater.inflate(R.layout.search_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, reported below.
    int id;
    missingId: {
      id = R.id.ivProvider;
      ImageView ivProvider = ViewBindings.findChildViewById(rootView, id);
      if (ivProvider == null) {
        break missingId;
      }

      // The child search only looks below the root, so the root itself is taken by cast; a root
      // that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout llMain = (RelativeLayout) rootView;

      id = R.id.passeye;
      ImageView passeye = ViewBindings.findChildViewById(rootView, id);
      if (passeye == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_password;
      TextView userPassword = ViewBindings.findChildViewById(rootView, id);
      if (userPassword == null) {
        break missingId;
      }

      id = R.id.user_uri;
      TextView userUri = ViewBindings.findChildViewById(rootView, id);
      if (userUri == null) {
        break missingId;
      }

      return new SearchListItemBinding((RelativeLayout) rootView, ivProvider, llMain, passeye,
          userName, userPassword, userUri);
    }
    // Here id holds the last id tried; if passeye was absent, the message ends with a name like
    // ai.norlafen.android:id/passeye.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
