/*
 * Holds the typed children of one page thumbnail item so an adapter can fill them without repeated
 * id searches. inflate creates the item tree and passes it to bind. bind resolves fav, label, mask
 * and thumbnail in that order and returns the holder, or throws naming the first absent id.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

/**
 * View binding for pdfreader_item_splitview: fav the bookmark mark, label the page label, mask
 * the deletion mask and thumbnail the page image.
 */
public final class PdfreaderItemSplitviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView fav;

  @NonNull
  public final TextView label;

  @NonNull
  public final ConstraintLayout mask;

  @NonNull
  public final ImageView thumbnail;

  private PdfreaderItemSplitviewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView fav,
      @NonNull TextView label, @NonNull ConstraintLayout mask, @NonNull ImageView thumbnail) {
    this.rootView = rootView;
    this.fav = fav;
    this.label = label;
    this.mask = mask;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderItemSplitviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderItemSplitviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attachToParent false first so the parent supplies layout params.
    // It is added by hand only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pdfreader_item_splitview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderItemSplitviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fav;
      ImageView fav = ViewBindings.findChildViewById(rootView, id);
      if (fav == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.mask;
      // mask is looked up as a ConstraintLayout. Because findChildViewById is generic, a view with
      // this id of another type fails with ClassCastException here instead of taking the
      // missing-id path.
      ConstraintLayout mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      return new PdfreaderItemSplitviewBinding((ConstraintLayout) rootView, fav, label, mask,
          thumbnail);
    }
    // id keeps the value set just before the failed lookup, for example R.id.mask when fav and
    // label exist but mask does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
