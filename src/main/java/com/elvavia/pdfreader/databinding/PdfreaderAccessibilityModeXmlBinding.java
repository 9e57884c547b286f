/*
 * Wraps pdfreader_accessibility_mode_xml. inflate builds the views and hands the root to bind.
 * bind looks up the fontDys row, the size row and the tts button, in that order, and wraps each
 * row in its own binding. The first ID not found ends the lookups, and the exception names it.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

/**
 * View binding for pdfreader_accessibility_mode_xml: the article settings of the accessibility
 * sheet. The two rows are bindings of included layouts.
 */
public final class PdfreaderAccessibilityModeXmlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by the ID xmlAccessibilityDysContainer, whose name differs from this field's.
   */
  @NonNull
  public final PdfreaderAccessibilityXmlFontBinding fontDysLayout;

  /**
   * Found by the ID xmlAccessibilitySizeContainer.
   */
  @NonNull
  public final PdfreaderAccessibilityXmlSizeBinding fontSizeLayout;

  @NonNull
  public final ImageButton ttsButton;

  private PdfreaderAccessibilityModeXmlBinding(@NonNull ConstraintLayout rootView,
      @NonNull PdfreaderAccessibilityXmlFontBinding fontDysLayout,
      @NonNull PdfreaderAccessibilityXmlSizeBinding fontSizeLayout,
      @NonNull ImageButton ttsButton) {
    this.rootView = rootView;
    this.fontDysLayout = fontDysLayout;
    this.fontSizeLayout = fontSizeLayout;
    this.ttsButton = ttsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderAccessibilityModeXmlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderAccessibilityModeXmlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdfreader_accessibility_mode_xml, parent, false);
    // Attaching by hand keeps the bound root the layout's own ConstraintLayout. It needs a
    // non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderAccessibilityModeXmlBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still set to the missing view's
    // ID.
    missingId: {
      id = R.id.xmlAccessibilityDysContainer;
      View fontDysLayout = ViewBindings.findChildViewById(rootView, id);
      if (fontDysLayout == null) {
        break missingId;
      }
      // The row's own bind runs before the next lookup, so a fault inside this row throws before
      // the size row or the button is checked.
      PdfreaderAccessibilityXmlFontBinding binding_fontDysLayout = PdfreaderAccessibilityXmlFontBinding.bind(fontDysLayout);

      id = R.id.xmlAccessibilitySizeContainer;
      View fontSizeLayout = ViewBindings.findChildViewById(rootView, id);
      if (fontSizeLayout == null) {
        break missingId;
      }
      PdfreaderAccessibilityXmlSizeBinding binding_fontSizeLayout = PdfreaderAccessibilityXmlSizeBinding.bind(fontSizeLayout);

      id = R.id.tts;
      ImageButton ttsButton = ViewBindings.findChildViewById(rootView, id);
      if (ttsButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new PdfreaderAccessibilityModeXmlBinding((ConstraintLayout) rootView,
          binding_fontDysLayout, binding_fontSizeLayout, ttsButton);
    }
    // The message carries the full package:type/name of the first ID not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
