/*
 * Binds the pdfreader_activity_split_view layout: a ConstraintLayout root holding a RecyclerView,
 * a CoordinatorLayout top bar, a top container and two included layouts, a shadow toolbar and a
 * split-view navigation bar, each wrapped in its own binding. Both inflate overloads end in bind.
 * bind searches five ids in order, binds each included layout as soon as its view is found, and
 * returns an instance or throws naming the first id it could not find.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

public final class PdfreaderActivitySplitViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding for the view at R.id.pdfreader_splitview_toolbar. It uses the shadow toolbar
   * binding, unlike the reader and help screens, which bind pdfreader_tool_bar with
   * PdfreaderToolbarBinding.
   */
  @NonNull
  public final PdfreaderShadowToolbarBinding pdfreaderSplitviewToolbar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Same id as the reader screen's segmentControlContainer, but bound here with
   * PdfreaderSplitviewNavigationBinding.
   */
  @NonNull
  public final PdfreaderSplitviewNavigationBinding segmentControlContainer;

  /**
   * Alias of the root view, not a separate child.
   */
  @NonNull
  public final ConstraintLayout splitViewRoot;

  @NonNull
  public final CoordinatorLayout topBar;

  @NonNull
  public final ConstraintLayout topContainer;

  private PdfreaderActivitySplitViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull PdfreaderShadowToolbarBinding pdfreaderSplitviewToolbar,
      @NonNull RecyclerView recyclerView,
      @NonNull PdfreaderSplitviewNavigationBinding segmentControlContainer,
      @NonNull ConstraintLayout rootView2, @NonNull CoordinatorLayout topBar,
      @NonNull ConstraintLayout topContainer) {
    this.rootView = rootView;
    this.pdfreaderSplitviewToolbar = pdfreaderSplitviewToolbar;
    this.recyclerView = recyclerView;
    this.segmentControlContainer = segmentControlContainer;
    this.splitViewRoot = rootView2;
    this.topBar = topBar;
    this.topContainer = topContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderActivitySplitViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderActivitySplitViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; addView attaches the root and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.pdfreader_activity_split_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderActivitySplitViewBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported.
    int id;
    // Example: if recyclerView is missing, the toolbar has already been found and its nested
    // binding created when the break happens; that binding is then dropped and the exception names
    // recyclerView.
    missingId: {
      id = R.id.pdfreader_splitview_toolbar;
      View pdfreaderSplitviewToolbar = ViewBindings.findChildViewById(rootView, id);
      if (pdfreaderSplitviewToolbar == null) {
        break missingId;
      }
      PdfreaderShadowToolbarBinding binding_pdfreaderSplitviewToolbar = PdfreaderShadowToolbarBinding.bind(pdfreaderSplitviewToolbar);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.segmentControlContainer;
      View segmentControlContainer = ViewBindings.findChildViewById(rootView, id);
      if (segmentControlContainer == null) {
        break missingId;
      }
      PdfreaderSplitviewNavigationBinding binding_segmentControlContainer = PdfreaderSplitviewNavigationBinding.bind(segmentControlContainer);

      // The cast comes after the toolbar, recyclerView and navigation steps, so a wrongly typed
      // root throws ClassCastException only once those three have succeeded.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = R.id.topBar;
      CoordinatorLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.top_container;
      ConstraintLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      // Only reached when all five lookups succeed; rootView is passed both as the root and as
      // splitViewRoot.
      return new PdfreaderActivitySplitViewBinding((ConstraintLayout) rootView,
          binding_pdfreaderSplitviewToolbar, recyclerView, binding_segmentControlContainer,
          rootView2, topBar, topContainer);
    }
    // id still holds the id of the failed lookup, so the message names the first child that was
    // not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
