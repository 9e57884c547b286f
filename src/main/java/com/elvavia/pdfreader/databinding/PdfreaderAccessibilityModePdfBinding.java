/*
 * Holds typed references to the views of the pdfreader_accessibility_mode_pdf layout: a
 * ConstraintLayout root with a separator, a brightness SeekBar with two ImageViews and a
 * Guideline, and a theme section with a header and two SettingsModePickerItem buttons. Callers
 * either inflate the layout through one of the inflate overloads, both of which end in bind, or
 * call bind on a view tree that already exists. bind resolves every child once, and the object
 * then hands out only those stored references.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;
import com.pspdfkit.ui.settings.SettingsModePickerItem;

public final class PdfreaderAccessibilityModePdfBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to ConstraintLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Resolved from R.id.accessibility_pdf_separator, not from an id that matches the field name.
   */
  @NonNull
  public final LinearLayoutCompat pdfSeparator;

  @NonNull
  public final SeekBar brightnessBar;

  @NonNull
  public final ConstraintLayout brightnessContainer;

  @NonNull
  public final Guideline guide3;

  @NonNull
  public final ImageView lightMax;

  @NonNull
  public final ImageView lightMin;

  @NonNull
  public final ConstraintLayout themeContainer;

  /**
   * The two picker items, themeContainer and themeHeader all come from the pspdf__theme_* ids
   * rather than from app-named ids.
   */
  @NonNull
  public final SettingsModePickerItem themeDefaultButton;

  @NonNull
  public final TextView themeHeader;

  @NonNull
  public final SettingsModePickerItem themeNightButton;

  private PdfreaderAccessibilityModePdfBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat pdfSeparator, @NonNull SeekBar brightnessBar,
      @NonNull ConstraintLayout brightnessContainer, @NonNull Guideline guide3,
      @NonNull ImageView lightMax, @NonNull ImageView lightMin,
      @NonNull ConstraintLayout themeContainer,
      @NonNull SettingsModePickerItem themeDefaultButton, @NonNull TextView themeHeader,
      @NonNull SettingsModePickerItem themeNightButton) {
    this.rootView = rootView;
    this.pdfSeparator = pdfSeparator;
    this.brightnessBar = brightnessBar;
    this.brightnessContainer = brightnessContainer;
    this.guide3 = guide3;
    this.lightMax = lightMax;
    this.lightMin = lightMin;
    this.themeContainer = themeContainer;
    this.themeDefaultButton = themeDefaultButton;
    this.themeHeader = themeHeader;
    this.themeNightButton = themeNightButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderAccessibilityModePdfBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes get no parent to build layout
    // params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderAccessibilityModePdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true. The parent is used only to build
    // the root's layout params, and addView does the attaching, so the method returns the layout's
    // own root rather than the parent. When attachToParent is true, parent must be non-null or
    // addView fails.
    View root = inflater.inflate(R.layout.pdfreader_accessibility_mode_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderAccessibilityModePdfBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported.
    int id;
    // Every failed lookup breaks out of this block with id still holding the id it was searching
    // for, and the success path returns, so code after the block runs only after a break. Example:
    // if the separator, brightnessBar and brightnessContainer are found but guide3 is absent, id
    // is R.id.guide3 at the break, and lightMax and the later ids are never searched.
    missingId: {
      id = R.id.accessibility_pdf_separator;
      LinearLayoutCompat pdfSeparator = ViewBindings.findChildViewById(rootView, id);
      if (pdfSeparator == null) {
        break missingId;
      }

      id = R.id.brightnessBar;
      SeekBar brightnessBar = ViewBindings.findChildViewById(rootView, id);
      if (brightnessBar == null) {
        break missingId;
      }

      id = R.id.brightnessContainer;
      ConstraintLayout brightnessContainer = ViewBindings.findChildViewById(rootView, id);
      if (brightnessContainer == null) {
        break missingId;
      }

      id = R.id.guide3;
      Guideline guide3 = ViewBindings.findChildViewById(rootView, id);
      if (guide3 == null) {
        break missingId;
      }

      id = R.id.lightMax;
      ImageView lightMax = ViewBindings.findChildViewById(rootView, id);
      if (lightMax == null) {
        break missingId;
      }

      id = R.id.lightMin;
      ImageView lightMin = ViewBindings.findChildViewById(rootView, id);
      if (lightMin == null) {
        break missingId;
      }

      id = R.id.pspdf__theme_container;
      ConstraintLayout themeContainer = ViewBindings.findChildViewById(rootView, id);
      if (themeContainer == null) {
        break missingId;
      }

      id = R.id.pspdf__theme_default_button;
      SettingsModePickerItem themeDefaultButton = ViewBindings.findChildViewById(rootView, id);
      if (themeDefaultButton == null) {
        break missingId;
      }

      id = R.id.pspdf__theme_header;
      TextView themeHeader = ViewBindings.findChildViewById(rootView, id);
      if (themeHeader == null) {
        break missingId;
      }

      id = R.id.pspdf__theme_night_button;
      SettingsModePickerItem themeNightButton = ViewBindings.findChildViewById(rootView, id);
      if (themeNightButton == null) {
        break missingId;
      }

      // Reached only when all ten children were found. The cast needs the root itself to be a
      // ConstraintLayout; any other root type throws ClassCastException here even though every
      // child exists.
      return new PdfreaderAccessibilityModePdfBinding((ConstraintLayout) rootView, pdfSeparator,
          brightnessBar, brightnessContainer, guide3, lightMax, lightMin, themeContainer,
          themeDefaultButton, themeHeader, themeNightButton);
    }
    // The String shares the block label's name, which Java allows because labels live in their own
    // namespace. getResourceName turns the int into a full name of the form package:id/entry, so
    // the message names the view readably; an id unknown to these resources would throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
