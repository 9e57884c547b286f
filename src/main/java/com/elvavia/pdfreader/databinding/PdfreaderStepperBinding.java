/*
 * Binds the stepper layout's two buttons so a caller can attach click handlers to them directly.
 * inflate builds the tree and hands it to bind, which finds a_minus then a_plus and returns the
 * holder, or throws naming the first one absent.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

/**
 * View binding for pdfreader_stepper: aMinus lowers the value, aPlus raises it.
 */
public final class PdfreaderStepperBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button aMinus;

  @NonNull
  public final Button aPlus;

  private PdfreaderStepperBinding(@NonNull ConstraintLayout rootView, @NonNull Button aMinus,
      @NonNull Button aPlus) {
    this.rootView = rootView;
    this.aMinus = aMinus;
    this.aPlus = aPlus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderStepperBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form inflates without a parent, so the root gets no parent layout params
    // and stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderStepperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdfreader_stepper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderStepperBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If a_minus is absent the block exits before a_plus is looked up, so each call reports at
      // most one missing id.
      id = R.id.a_minus;
      Button aMinus = ViewBindings.findChildViewById(rootView, id);
      if (aMinus == null) {
        break missingId;
      }

      id = R.id.a_plus;
      Button aPlus = ViewBindings.findChildViewById(rootView, id);
      if (aPlus == null) {
        break missingId;
      }

      return new PdfreaderStepperBinding((ConstraintLayout) rootView, aMinus, aPlus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
