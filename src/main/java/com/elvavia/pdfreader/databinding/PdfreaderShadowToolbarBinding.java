/*
 * Binds the pdfreader_shadow_toolbar layout. Its root ConstraintLayout is exposed as shadowLayout,
 * and the toolbar child it holds is bound through PdfreaderToolbarBinding. inflate passes the
 * inflated root to bind, which casts it, finds the toolbar by id and wraps it, or throws a
 * NullPointerException naming the id when the toolbar is absent.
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

import com.elvavia.pdfreader.R;

public final class PdfreaderShadowToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout shadowLayout;

  @NonNull
  public final PdfreaderToolbarBinding toolbar;

  private PdfreaderShadowToolbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout shadowLayout, @NonNull PdfreaderToolbarBinding toolbar) {
    this.rootView = rootView;
    this.shadowLayout = shadowLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderShadowToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderShadowToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as this layout's root; attaching is done by hand, and
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.pdfreader_shadow_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderShadowToolbarBinding bind(@NonNull View rootView) {
    int id;
    // shadowLayout is the root itself, the same object getRoot returns, so a root of another type
    // throws ClassCastException here.
    ConstraintLayout shadowLayout = (ConstraintLayout) rootView;

    id = R.id.pdfreader_tool_bar;
    View toolbar = ViewBindings.findChildViewById(rootView, id);
    if (toolbar == null) {
      // With only one lookup, the error is thrown inline instead of through a labeled block.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    PdfreaderToolbarBinding binding_toolbar = PdfreaderToolbarBinding.bind(toolbar);

    return new PdfreaderShadowToolbarBinding((ConstraintLayout) rootView, shadowLayout,
        binding_toolbar);
  }
}
