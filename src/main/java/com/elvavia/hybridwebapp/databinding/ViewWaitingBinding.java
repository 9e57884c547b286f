/*
 * Wraps the view_waiting layout, whose root is the only view it exposes. inflate builds the layout
 * and can attach it to a parent. bind checks the root and casts it, with no child lookups.
 */
package com.elvavia.hybridwebapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elvavia.hybridwebapp.R;

/**
 * Typed handle to the view_waiting root, which has no child with an ID.
 */
public final class ViewWaitingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ViewWaitingBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWaitingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewWaitingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added by hand rather than by inflate, so the bound view is the layout's own
    // root. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_waiting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewWaitingBinding bind(@NonNull View rootView) {
    // This null check is the only guard before the cast. Any root other than a RelativeLayout
    // throws ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ViewWaitingBinding((RelativeLayout) rootView);
  }
}
