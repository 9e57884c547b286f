/*
 * Wraps the launch_screen layout in a typed object. Both inflate methods build the views and pass
 * the root to bind. bind looks up the one child, centerContainer, and casts the root to
 * RelativeLayout. The binding then gives out the root and that child.
 */
package com.elvavia.hybridwebapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.hybridwebapp.R;

/**
 * Typed handles to the launch_screen views. bind either fills every field or throws.
 */
public final class LaunchScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout centerContainer;

  private LaunchScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout centerContainer) {
    this.rootView = rootView;
    this.centerContainer = centerContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LaunchScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LaunchScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; the root is added below instead, so the
    // view returned and bound is the layout's own root. With attachToParent true, parent must not
    // be null.
    View root = inflater.inflate(R.layout.launch_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LaunchScreenBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labelled block leaves id holding the ID that was not found, so the
    // single throw below can name it.
    missingId: {
      id = R.id.centerContainer;
      LinearLayout centerContainer = ViewBindings.findChildViewById(rootView, id);
      if (centerContainer == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails here with a ClassCastException.
      return new LaunchScreenBinding((RelativeLayout) rootView, centerContainer);
    }
    // getResourceName gives the ID's full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
