/*
 * Binds a tooltip layout: a RelativeLayout root holding a box with title, subtitle and content
 * text, a nested container, and top and bottom arrow images. Callers inflate the layout or pass an
 * existing root to bind, which finds each child by id in field order and throws on the first one
 * absent. The tooltipDialogContentView field is the root itself, so it and getRoot() return the
 * same object.
 */
package ai.norlafen.android.databinding;

import ai.norlafen.android.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TootipDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView bottomArrow;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tooltipContent;

  @NonNull
  public final LinearLayout tooltipDialogBox;

  /**
   * Not looked up; bind fills it with the root, so changes made through it act on the whole
   * tooltip.
   */
  @NonNull
  public final RelativeLayout tooltipDialogContentView;

  @NonNull
  public final TextView tooltipSubtitle;

  @NonNull
  public final ImageView tooltipTopArrow;

  private TootipDialogBinding(@NonNull RelativeLayout rootView, @NonNull ImageView bottomArrow,
      @NonNull RelativeLayout container, @NonNull TextView title,
      @NonNull TextView tooltipContent, @NonNull LinearLayout tooltipDialogBox,
      @NonNull RelativeLayout tooltipDialogContentView, @NonNull TextView tooltipSubtitle,
      @NonNull ImageView tooltipTopArrow) {
    this.rootView = rootView;
    this.bottomArrow = bottomArrow;
    this.container = container;
    this.title = title;
    this.tooltipContent = tooltipContent;
    this.tooltipDialogBox = tooltipDialogBox;
    this.tooltipDialogContentView = tooltipDialogContentView;
    this.tooltipSubtitle = tooltipSubtitle;
    this.tooltipTopArrow = tooltipTopArrow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TootipDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tooltip; the caller attaches getRoot() to a window or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TootipDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so attachment is decided only by attachToParent, and a
    // true value needs a non-null parent.
    View root = inflater.inflate(R.layout.tootip_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TootipDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, reported below.
    int id;
    missingId: {
      id = R.id.bottom_arrow;
      ImageView bottomArrow = ViewBindings.findChildViewById(rootView, id);
      if (bottomArrow == null) {
        break missingId;
      }

      // container is a child RelativeLayout distinct from the root; it must be found below the
      // root, unlike tooltipDialogContentView.
      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tooltip_content;
      TextView tooltipContent = ViewBindings.findChildViewById(rootView, id);
      if (tooltipContent == null) {
        break missingId;
      }

      id = R.id.tooltip_dialog_box;
      LinearLayout tooltipDialogBox = ViewBindings.findChildViewById(rootView, id);
      if (tooltipDialogBox == null) {
        break missingId;
      }

      // No lookup: the child search skips the root, so the root's own id is bound by cast; a root
      // of another type throws ClassCastException.
      RelativeLayout tooltipDialogContentView = (RelativeLayout) rootView;

      id = R.id.tooltip_subtitle;
      TextView tooltipSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tooltipSubtitle == null) {
        break missingId;
      }

      id = R.id.tooltip_top_arrow;
      ImageView tooltipTopArrow = ViewBindings.findChildViewById(rootView, id);
      if (tooltipTopArrow == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as tooltipDialogContentView.
      return new TootipDialogBinding((RelativeLayout) rootView, bottomArrow, container, title,
          tooltipContent, tooltipDialogBox, tooltipDialogContentView, tooltipSubtitle,
          tooltipTopArrow);
    }
    // Example: with only tooltip_subtitle missing, every earlier lookup succeeds, id holds
    // R.id.tooltip_subtitle and the message names it, and tooltip_top_arrow is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
