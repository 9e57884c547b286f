/*
 * Binds the toolbar layout, whose root is itself the Toolbar, together with its title text.
 * inflate builds the tree and calls bind, which casts the root, searches for toolbar_title and
 * returns the holder, or throws naming that id.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

/**
 * View binding for pdfreader_toolbar. The root Toolbar doubles as toolbar; toolbarTitle shows the
 * title.
 */
public final class PdfreaderToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  private PdfreaderToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar rootView2,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.toolbar = rootView2;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is created detached and receives no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdfreader_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root needs no lookup, so its cast can only fail with ClassCastException, never through
      // the missing-id path.
      Toolbar rootView2 = (Toolbar) rootView;

      // toolbar_title is the only id checked, so whenever the exception is thrown its message
      // names toolbar_title.
      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      return new PdfreaderToolbarBinding((Toolbar) rootView, rootView2, toolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
