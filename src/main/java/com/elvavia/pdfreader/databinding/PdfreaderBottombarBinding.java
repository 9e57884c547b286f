/*
 * Binds the bottom bar layout: the accessibility, bookmark, search and share buttons plus the
 * bookmark badge become typed fields. inflate creates the tree and calls bind, which resolves the
 * children one by one and returns the holder or throws on the first absent id. The root layout
 * needs no id lookup; bind casts it and stores it twice.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

/**
 * View binding for pdfreader_bottombar: the four bottom bar buttons and the bookmark indicator.
 * bottomBar is the same view as getRoot().
 */
public final class PdfreaderBottombarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button accessibilityButton;

  @NonNull
  public final Button bookmarkButton;

  @NonNull
  public final ImageView bookmarkIndicator;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final Button searchButton;

  @NonNull
  public final Button shareButton;

  private PdfreaderBottombarBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button accessibilityButton, @NonNull Button bookmarkButton,
      @NonNull ImageView bookmarkIndicator, @NonNull ConstraintLayout rootView2,
      @NonNull Button searchButton, @NonNull Button shareButton) {
    this.rootView = rootView;
    this.accessibilityButton = accessibilityButton;
    this.bookmarkButton = bookmarkButton;
    this.bookmarkIndicator = bookmarkIndicator;
    this.bottomBar = rootView2;
    this.searchButton = searchButton;
    this.shareButton = shareButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderBottombarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderBottombarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdfreader_bottombar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderBottombarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Ids are checked in the order accessibility, bookmark, badge, search, share. The first
      // absent one leaves id set to it, so a layout lacking both badge and btn_shared reports
      // badge.
      id = R.id.btn_accessibility;
      Button accessibilityButton = ViewBindings.findChildViewById(rootView, id);
      if (accessibilityButton == null) {
        break missingId;
      }

      id = R.id.btn_bookmark;
      Button bookmarkButton = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkButton == null) {
        break missingId;
      }

      id = R.id.badge;
      ImageView bookmarkIndicator = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkIndicator == null) {
        break missingId;
      }

      // The root itself serves as bottomBar, so this step needs no findChildViewById and cannot
      // break out of the block. The cast fails with ClassCastException if the root is not a
      // ConstraintLayout.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = R.id.btn_search;
      Button searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.btn_shared;
      Button shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      return new PdfreaderBottombarBinding((ConstraintLayout) rootView, accessibilityButton,
          bookmarkButton, bookmarkIndicator, rootView2, searchButton, shareButton);
    }
    // Reached only by a break, so id always holds a resource the layout lacked when the exception
    // is built; the field name shareButton and the id btn_shared differ, so the message shows the
    // id name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
