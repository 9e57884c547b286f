/*
 * Wraps the loading screen layout in a holder whose two image fields give callers direct access to
 * the rings without id lookups. inflate builds the tree and delegates to bind. bind finds both
 * rings and returns the holder, or throws when either is absent.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

/**
 * View binding for pdfreader_activity_loading_reader: the two rotating rings of the loading
 * screen.
 */
public final class PdfreaderActivityLoadingReaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView firstSpinner;

  @NonNull
  public final ImageView secondSpinner;

  private PdfreaderActivityLoadingReaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView firstSpinner, @NonNull ImageView secondSpinner) {
    this.rootView = rootView;
    this.firstSpinner = firstSpinner;
    this.secondSpinner = secondSpinner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderActivityLoadingReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderActivityLoadingReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdfreader_activity_loading_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderActivityLoadingReaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // circle1 is searched first. If it is missing, the block exits there and the message names
      // circle1 even when circle2 is also absent.
      id = R.id.circle1;
      ImageView firstSpinner = ViewBindings.findChildViewById(rootView, id);
      if (firstSpinner == null) {
        break missingId;
      }

      id = R.id.circle2;
      ImageView secondSpinner = ViewBindings.findChildViewById(rootView, id);
      if (secondSpinner == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout without a check, so binding a view of another type
      // throws ClassCastException rather than the missing-id error.
      return new PdfreaderActivityLoadingReaderBinding((ConstraintLayout) rootView, firstSpinner,
          secondSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
