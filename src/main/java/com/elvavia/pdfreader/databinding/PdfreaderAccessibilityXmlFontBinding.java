/*
 * Inflates or wraps the accessibility font layout and exposes its one switch as a typed field.
 * inflate builds the view tree and hands it to bind, which looks up the switch by id and either
 * returns the binding or throws an exception naming the missing id.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

/**
 * View binding for pdfreader_accessibility_xml_font: the dyslexia font switch.
 */
public final class PdfreaderAccessibilityXmlFontBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchCompat fontDysToggle;

  private PdfreaderAccessibilityXmlFontBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat fontDysToggle) {
    this.rootView = rootView;
    this.fontDysToggle = fontDysToggle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderAccessibilityXmlFontBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderAccessibilityXmlFontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added by hand only when asked, so the parent's layout
    // params still apply; attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.pdfreader_accessibility_xml_font, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderAccessibilityXmlFontBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets a failed lookup jump to one shared error path, with id still holding
    // the resource that was not found.
    missingId: {
      id = R.id.switch_dys;
      SwitchCompat fontDysToggle = ViewBindings.findChildViewById(rootView, id);
      if (fontDysToggle == null) {
        break missingId;
      }

      return new PdfreaderAccessibilityXmlFontBinding((ConstraintLayout) rootView, fontDysToggle);
    }
    // getResourceName turns the numeric id into its readable package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
