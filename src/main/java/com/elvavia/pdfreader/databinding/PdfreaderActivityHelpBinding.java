/*
 * Binds the pdfreader_activity_help layout: a ConstraintLayout root with a coordinator, two
 * containers, an included toolbar and a WebView. The toolbar view is not stored directly; bind
 * hands it to PdfreaderToolbarBinding.bind and keeps the nested binding instead. Both inflate
 * overloads lead to bind, which either returns a complete instance or throws naming the first
 * missing id.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

public final class PdfreaderActivityHelpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout containerHelp;

  @NonNull
  public final CoordinatorLayout coordinator;

  /**
   * The same object as rootView. bind casts the root a second time and passes it as rootView2, so
   * helpRoot and getRoot() return the same view.
   */
  @NonNull
  public final ConstraintLayout helpRoot;

  /**
   * Nested binding for the included toolbar, found under R.id.pdfreader_tool_bar; the raw toolbar
   * View is not kept in any field.
   */
  @NonNull
  public final PdfreaderToolbarBinding toolbar;

  @NonNull
  public final ConstraintLayout topContainer;

  @NonNull
  public final WebView webview;

  private PdfreaderActivityHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerHelp, @NonNull CoordinatorLayout coordinator,
      @NonNull ConstraintLayout rootView2, @NonNull PdfreaderToolbarBinding toolbar,
      @NonNull ConstraintLayout topContainer, @NonNull WebView webview) {
    this.rootView = rootView;
    this.containerHelp = containerHelp;
    this.coordinator = coordinator;
    this.helpRoot = rootView2;
    this.toolbar = toolbar;
    this.topContainer = topContainer;
    this.webview = webview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The method returns the layout's own root, not the parent, because attachToRoot is false;
    // addView attaches it only when asked.
    View root = inflater.inflate(R.layout.pdfreader_activity_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderActivityHelpBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.container_help;
      ConstraintLayout containerHelp = ViewBindings.findChildViewById(rootView, id);
      if (containerHelp == null) {
        break missingId;
      }

      id = R.id.coordinator;
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      // The root is cast here, before the toolbar lookup. If container_help and coordinator exist
      // but the root is not a ConstraintLayout, this throws ClassCastException even when later
      // children are missing.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = R.id.pdfreader_tool_bar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested bind runs before top_container and webview are searched, so any exception it
      // throws leaves this method before those two are checked.
      PdfreaderToolbarBinding binding_toolbar = PdfreaderToolbarBinding.bind(toolbar);

      id = R.id.top_container;
      ConstraintLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      return new PdfreaderActivityHelpBinding((ConstraintLayout) rootView, containerHelp,
          coordinator, rootView2, binding_toolbar, topContainer, webview);
    }
    // id names the lookup that failed, for example R.id.webview when every earlier child was
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
