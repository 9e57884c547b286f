/*
 * Binds the pdfreader_activity_toc layout, whose ConstraintLayout root contains one included
 * layout, layout_toc, wrapped in a PdfreaderLayoutTocBinding. Both inflate overloads end in bind,
 * which either returns an instance or throws naming layout_toc when that view is absent.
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

public final class PdfreaderActivityTocBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding for the view at R.id.layout_toc, the only child this class looks up.
   */
  @NonNull
  public final PdfreaderLayoutTocBinding layoutToc;

  /**
   * The same view as the root, obtained by casting it a second time in bind.
   */
  @NonNull
  public final ConstraintLayout tocRoot;

  private PdfreaderActivityTocBinding(@NonNull ConstraintLayout rootView,
      @NonNull PdfreaderLayoutTocBinding layoutToc, @NonNull ConstraintLayout rootView2) {
    this.rootView = rootView;
    this.layoutToc = layoutToc;
    this.tocRoot = rootView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderActivityTocBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderActivityTocBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root is returned; the parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.pdfreader_activity_toc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderActivityTocBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported.
    int id;
    // With a single lookup, the missing-id exception can only ever name layout_toc.
    missingId: {
      id = R.id.layout_toc;
      View layoutToc = ViewBindings.findChildViewById(rootView, id);
      if (layoutToc == null) {
        break missingId;
      }
      PdfreaderLayoutTocBinding binding_layoutToc = PdfreaderLayoutTocBinding.bind(layoutToc);

      // A root of any other type throws ClassCastException here, after layout_toc has already been
      // found and bound.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      return new PdfreaderActivityTocBinding((ConstraintLayout) rootView, binding_layoutToc,
          rootView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
