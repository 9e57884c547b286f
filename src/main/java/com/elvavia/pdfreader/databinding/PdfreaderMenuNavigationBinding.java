/*
 * Binds the pdfreader_menu_navigation layout, whose one required child is a TabLayout with id
 * segmentControl. inflate passes the inflated root to bind. bind finds the tab layout, reuses the
 * root as rootContainer and builds the binding, or throws a NullPointerException naming the id
 * when the tab layout is absent.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.elvavia.pdfreader.R;

public final class PdfreaderMenuNavigationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout segmentControl;

  @NonNull
  public final ConstraintLayout rootContainer;

  private PdfreaderMenuNavigationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout segmentControl, @NonNull ConstraintLayout rootContainer) {
    this.rootView = rootView;
    this.segmentControl = segmentControl;
    this.rootContainer = rootContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderMenuNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderMenuNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the parent only supplies layout params and the returned view is the layout root;
    // attaching happens below, and attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.pdfreader_menu_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderMenuNavigationBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the labeled block only routes the absent case to the shared error
    // after it.
    missingId: {
      id = R.id.segmentControl;
      TabLayout segmentControl = ViewBindings.findChildViewById(rootView, id);
      if (segmentControl == null) {
        break missingId;
      }

      // rootContainer and rootView are the same object; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      return new PdfreaderMenuNavigationBinding((ConstraintLayout) rootView, segmentControl,
          rootContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
