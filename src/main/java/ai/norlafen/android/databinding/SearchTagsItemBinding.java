/*
 * Binds a tag row whose LinearLayout root holds one TextView, tagname; inflate builds the row from
 * the layout and hands it to bind, which finds the text view or throws.
 */
package ai.norlafen.android.databinding;

import ai.norlafen.android.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchTagsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tagname;

  private SearchTagsItemBinding(@NonNull LinearLayout rootView, @NonNull TextView tagname) {
    this.rootView = rootView;
    this.tagname = tagname;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchTagsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchTagsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; attaching happens only when attachToParent is true,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.search_tags_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchTagsItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, reported below.
    int id;
    missingId: {
      id = R.id.tagname;
      TextView tagname = ViewBindings.findChildViewById(rootView, id);
      if (tagname == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout; otherwise ClassCastException is thrown
      // instead of the missing-view error.
      return new SearchTagsItemBinding((LinearLayout) rootView, tagname);
    }
    // Reached only when tagname is absent, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
