/*
 * Binds the pdfreader_activity_reader layout: a ConstraintLayout root with top and bottom
 * containers, two RelativeLayouts, a CoordinatorLayout top bar, and three included layouts wrapped
 * in their own bindings (bottom bar, toolbar and menu navigation). bind searches eight ids in a
 * fixed order and binds each included layout as soon as its view is found. It then either returns
 * a full instance or throws naming the first id that was not found. Both inflate overloads end in
 * the same bind.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

public final class PdfreaderActivityReaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomContainer;

  @NonNull
  public final RelativeLayout container;

  /**
   * Nested binding over the view found at R.id.pdfreader_bottom_bar; the raw View is not stored in
   * a field.
   */
  @NonNull
  public final PdfreaderBottombarBinding pdfreaderBottomBar;

  @NonNull
  public final PdfreaderToolbarBinding pdfreaderToolBar;

  /**
   * Not looked up by id: it is the root itself, cast again in bind, so it is the same view getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout readerRoot;

  /**
   * Bound with PdfreaderMenuNavigationBinding, while the split-view binding maps the same id,
   * segmentControlContainer, to PdfreaderSplitviewNavigationBinding. Code working with that id
   * must therefore use the binding type of its own screen.
   */
  @NonNull
  public final PdfreaderMenuNavigationBinding segmentControlContainer;

  @NonNull
  public final RelativeLayout swipeContainer;

  @NonNull
  public final CoordinatorLayout topBar;

  @NonNull
  public final ConstraintLayout topContainer;

  private PdfreaderActivityReaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomContainer, @NonNull RelativeLayout container,
      @NonNull PdfreaderBottombarBinding pdfreaderBottomBar,
      @NonNull PdfreaderToolbarBinding pdfreaderToolBar, @NonNull ConstraintLayout rootView2,
      @NonNull PdfreaderMenuNavigationBinding segmentControlContainer,
      @NonNull RelativeLayout swipeContainer, @NonNull CoordinatorLayout topBar,
      @NonNull ConstraintLayout topContainer) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.container = container;
    this.pdfreaderBottomBar = pdfreaderBottomBar;
    this.pdfreaderToolBar = pdfreaderToolBar;
    this.readerRoot = rootView2;
    this.segmentControlContainer = segmentControlContainer;
    this.swipeContainer = swipeContainer;
    this.topBar = topBar;
    this.topContainer = topContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderActivityReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderActivityReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the result is the layout root; the parent only contributes layout
    // params, and it must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.pdfreader_activity_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderActivityReaderBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported.
    int id;
    // Example of the ordering: with bottom_container and container present but
    // pdfreader_bottom_bar missing, the break leaves id at R.id.pdfreader_bottom_bar and no nested
    // binding is created at all.
    missingId: {
      id = R.id.bottom_container;
      ConstraintLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.pdfreader_bottom_bar;
      View pdfreaderBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (pdfreaderBottomBar == null) {
        break missingId;
      }
      // The nested bind runs at once, before the remaining ids are searched; an exception from it
      // leaves this method without reaching the missing-id report.
      PdfreaderBottombarBinding binding_pdfreaderBottomBar = PdfreaderBottombarBinding.bind(pdfreaderBottomBar);

      id = R.id.pdfreader_tool_bar;
      View pdfreaderToolBar = ViewBindings.findChildViewById(rootView, id);
      if (pdfreaderToolBar == null) {
        break missingId;
      }
      PdfreaderToolbarBinding binding_pdfreaderToolBar = PdfreaderToolbarBinding.bind(pdfreaderToolBar);

      // Cast after three lookups and two nested binds, so a root that is not a ConstraintLayout
      // throws ClassCastException here only if those earlier steps all succeeded.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = R.id.segmentControlContainer;
      View segmentControlContainer = ViewBindings.findChildViewById(rootView, id);
      if (segmentControlContainer == null) {
        break missingId;
      }
      PdfreaderMenuNavigationBinding binding_segmentControlContainer = PdfreaderMenuNavigationBinding.bind(segmentControlContainer);

      id = R.id.swipe_container;
      RelativeLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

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

      // All eight lookups succeeded. rootView goes in twice, once as the root and once as
      // readerRoot.
      return new PdfreaderActivityReaderBinding((ConstraintLayout) rootView, bottomContainer,
          container, binding_pdfreaderBottomBar, binding_pdfreaderToolBar, rootView2,
          binding_segmentControlContainer, swipeContainer, topBar, topContainer);
    }
    // The message names whichever id the last attempted lookup used.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
