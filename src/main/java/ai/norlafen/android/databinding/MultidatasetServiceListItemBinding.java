/*
 * Gives typed access to the icon and the two text views of the multidataset_service_list_item
 * layout, whose root is a RelativeLayout. inflate hands the inflated root to bind, which looks up
 * icon, textbottom and textheader in that order and builds the object only when all three are
 * found. The first missing one ends the lookups and raises a NullPointerException with its
 * resource name.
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

public final class MultidatasetServiceListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView textbottom;

  @NonNull
  public final TextView textheader;

  /**
   * Private and only called from bind; textbottom and textheader are both TextView, so swapping
   * them here or in the call in bind would still compile and silently mix up the two fields.
   */
  private MultidatasetServiceListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView icon, @NonNull TextView textbottom, @NonNull TextView textheader) {
    this.rootView = rootView;
    this.icon = icon;
    this.textbottom = textbottom;
    this.textheader = textheader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultidatasetServiceListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultidatasetServiceListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view the item's own root, which bind casts to
    // RelativeLayout; the parent, if any, only gives it layout params.
    View root = inflater.inflate(R.layout.multidataset_service_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultidatasetServiceListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.textbottom;
      TextView textbottom = ViewBindings.findChildViewById(rootView, id);
      if (textbottom == null) {
        break missingId;
      }

      id = R.id.textheader;
      TextView textheader = ViewBindings.findChildViewById(rootView, id);
      if (textheader == null) {
        break missingId;
      }

      return new MultidatasetServiceListItemBinding((RelativeLayout) rootView, icon, textbottom,
          textheader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
