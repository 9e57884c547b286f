/*
 * Binds the views of the pdfreader_layout_toc layout to typed fields, so callers reach them
 * without their own id lookups. Both inflate overloads inflate the layout and pass its root to
 * bind. bind finds each required child by id, wraps the toolbar child in its own
 * PdfreaderToolbarBinding and hands everything to the private constructor. If a required child is
 * absent, bind throws a NullPointerException naming that id instead of returning a partly filled
 * binding.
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

public final class PdfreaderLayoutTocBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView blur;

  @NonNull
  public final ConstraintLayout containerForWebview;

  @NonNull
  public final ConstraintLayout containerToc;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final PdfreaderToolbarBinding toolbar;

  @NonNull
  public final ConstraintLayout topContainer;

  private PdfreaderLayoutTocBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView blur,
      @NonNull ConstraintLayout containerForWebview, @NonNull ConstraintLayout containerToc,
      @NonNull ConstraintLayout rootContainer, @NonNull PdfreaderToolbarBinding toolbar,
      @NonNull ConstraintLayout topContainer) {
    this.rootView = rootView;
    this.blur = blur;
    this.containerForWebview = containerForWebview;
    this.containerToc = containerToc;
    this.rootContainer = rootContainer;
    this.toolbar = toolbar;
    this.topContainer = topContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderLayoutTocBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderLayoutTocBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return this layout's own root, which bind needs; the parent
    // still supplies layout params, and attaching is done by hand below. Passing attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.pdfreader_layout_toc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderLayoutTocBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break out of this block leaves id holding
    // the first absent view, which the error after the block reports.
    missingId: {
      id = R.id.blur;
      ImageView blur = ViewBindings.findChildViewById(rootView, id);
      if (blur == null) {
        break missingId;
      }

      id = R.id.container_for_webview;
      ConstraintLayout containerForWebview = ViewBindings.findChildViewById(rootView, id);
      if (containerForWebview == null) {
        break missingId;
      }

      id = R.id.container_toc;
      ConstraintLayout containerToc = ViewBindings.findChildViewById(rootView, id);
      if (containerToc == null) {
        break missingId;
      }

      // No lookup is needed here because the root is the container; a root of another type fails
      // at this cast with a ClassCastException.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.pdfreader_tool_bar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar child is exposed as a nested binding rather than as a plain View.
      PdfreaderToolbarBinding binding_toolbar = PdfreaderToolbarBinding.bind(toolbar);

      id = R.id.top_container;
      ConstraintLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      return new PdfreaderLayoutTocBinding((ConstraintLayout) rootView, blur, containerForWebview,
          containerToc, rootContainer, binding_toolbar, topContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
