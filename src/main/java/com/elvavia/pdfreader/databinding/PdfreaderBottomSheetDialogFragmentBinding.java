/*
 * Binds the pdfreader_bottom_sheet_dialog_fragment layout, whose ConstraintLayout root includes
 * two accessibility panels, one bound with PdfreaderAccessibilityModePdfBinding and one with
 * PdfreaderAccessibilityModeXmlBinding. bind finds each panel by id and delegates to that
 * binding's own bind. A missing view inside the PDF panel is therefore reported by the nested
 * bind, under that view's own id.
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

public final class PdfreaderBottomSheetDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found at R.id.pdf_accessibility. PdfreaderAccessibilityModePdfBinding.bind then requires that
   * view to be a ConstraintLayout containing all ten of its children.
   */
  @NonNull
  public final PdfreaderAccessibilityModePdfBinding pdfAccessibility;

  @NonNull
  public final PdfreaderAccessibilityModeXmlBinding pdfreaderXmlAccessibility;

  /**
   * Alias of the root view, set from the same object passed as rootView.
   */
  @NonNull
  public final ConstraintLayout bottomSheetRoot;

  private PdfreaderBottomSheetDialogFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull PdfreaderAccessibilityModePdfBinding pdfAccessibility,
      @NonNull PdfreaderAccessibilityModeXmlBinding pdfreaderXmlAccessibility,
      @NonNull ConstraintLayout rootView2) {
    this.rootView = rootView;
    this.pdfAccessibility = pdfAccessibility;
    this.pdfreaderXmlAccessibility = pdfreaderXmlAccessibility;
    this.bottomSheetRoot = rootView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderBottomSheetDialogFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderBottomSheetDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; addView attaches the root and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.pdfreader_bottom_sheet_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderBottomSheetDialogFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported.
    int id;
    // Both panels are required, and pdf_accessibility is checked first; a layout that lacks both
    // reports only pdf_accessibility.
    missingId: {
      id = R.id.pdf_accessibility;
      View pdfAccessibility = ViewBindings.findChildViewById(rootView, id);
      if (pdfAccessibility == null) {
        break missingId;
      }
      // If the PDF panel lacks, say, guide3, the nested bind throws naming guide3, and this outer
      // bind never looks for pdfreader_xml_accessibility.
      PdfreaderAccessibilityModePdfBinding binding_pdfAccessibility = PdfreaderAccessibilityModePdfBinding.bind(pdfAccessibility);

      id = R.id.pdfreader_xml_accessibility;
      View pdfreaderXmlAccessibility = ViewBindings.findChildViewById(rootView, id);
      if (pdfreaderXmlAccessibility == null) {
        break missingId;
      }
      PdfreaderAccessibilityModeXmlBinding binding_pdfreaderXmlAccessibility = PdfreaderAccessibilityModeXmlBinding.bind(pdfreaderXmlAccessibility);

      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      // rootView is passed both as the root and as bottomSheetRoot.
      return new PdfreaderBottomSheetDialogFragmentBinding((ConstraintLayout) rootView,
          binding_pdfAccessibility, binding_pdfreaderXmlAccessibility, rootView2);
    }
    // Only missing panel ids reach this point; failures inside a panel surface from that panel's
    // nested bind instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
