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
 * View binding for pdfreader_item_splitview: c the bookmark mark, d the page label, e the
 * deletion mask and f the page thumbnail.
 */
public final class PdfreaderItemSplitviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView c;

  @NonNull
  public final TextView d;

  @NonNull
  public final ConstraintLayout e;

  @NonNull
  public final ImageView f;

  private PdfreaderItemSplitviewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView c,
      @NonNull TextView d, @NonNull ConstraintLayout e, @NonNull ImageView f) {
    this.rootView = rootView;
    this.c = c;
    this.d = d;
    this.e = e;
    this.f = f;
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
      ImageView c = ViewBindings.findChildViewById(rootView, id);
      if (c == null) {
        break missingId;
      }

      id = R.id.label;
      TextView d = ViewBindings.findChildViewById(rootView, id);
      if (d == null) {
        break missingId;
      }

      id = R.id.mask;
      ConstraintLayout e = ViewBindings.findChildViewById(rootView, id);
      if (e == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView f = ViewBindings.findChildViewById(rootView, id);
      if (f == null) {
        break missingId;
      }

      return new PdfreaderItemSplitviewBinding((ConstraintLayout) rootView, c, d, e, f);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
