/*
 * Wraps the pdfreader_accessibility_xml_size layout, whose ConstraintLayout root holds an
 * ImageView and a Stepper from the app's ui package. Both inflate overloads end in bind, which
 * finds the two children and fails on the first one that is missing.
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
import com.elvavia.pdfreader.ui.Stepper;

public final class PdfreaderAccessibilityXmlSizeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView fontSizeImage;

  /**
   * Resolved from R.id.pdfreader_stepper. The typed lookup assigns the result to Stepper, so a
   * view with that id of any other class fails with ClassCastException.
   */
  @NonNull
  public final Stepper pdfreaderStepper;

  private PdfreaderAccessibilityXmlSizeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView fontSizeImage, @NonNull Stepper pdfreaderStepper) {
    this.rootView = rootView;
    this.fontSizeImage = fontSizeImage;
    this.pdfreaderStepper = pdfreaderStepper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderAccessibilityXmlSizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderAccessibilityXmlSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; addView does the attaching and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.pdfreader_accessibility_xml_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderAccessibilityXmlSizeBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported.
    int id;
    // Lookups run in the order img_font_size, then pdfreader_stepper. If both are missing, only
    // img_font_size is named, because the first break ends the search.
    missingId: {
      id = R.id.img_font_size;
      ImageView fontSizeImage = ViewBindings.findChildViewById(rootView, id);
      if (fontSizeImage == null) {
        break missingId;
      }

      id = R.id.pdfreader_stepper;
      Stepper pdfreaderStepper = ViewBindings.findChildViewById(rootView, id);
      if (pdfreaderStepper == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout for this cast to succeed.
      return new PdfreaderAccessibilityXmlSizeBinding((ConstraintLayout) rootView, fontSizeImage,
          pdfreaderStepper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
