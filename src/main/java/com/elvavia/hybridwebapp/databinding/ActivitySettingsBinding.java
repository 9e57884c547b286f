/*
 * Binds the activity_settings layout, a LinearLayout root holding text views, buttons and icons,
 * to typed public fields. inflate produces the view tree, and bind looks up all eleven children by
 * id in declaration order. bind returns a binding only when every child is present. A missing
 * child ends the search at once and becomes a NullPointerException naming it, so no field of a
 * returned binding is null.
 */
package com.elvavia.hybridwebapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.hybridwebapp.R;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, so callers reach the root only through the ViewBinding
   * interface method.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView angularUrl;

  @NonNull
  public final TextView appId;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final Button betaButton;

  @NonNull
  public final ImageView betaIcon;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button preprodButton;

  @NonNull
  public final ImageView preprodIcon;

  @NonNull
  public final Button prodButton;

  @NonNull
  public final ImageView prodIcon;

  @NonNull
  public final Button testCrashButton;

  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull TextView angularUrl,
      @NonNull TextView appId, @NonNull Button applyButton, @NonNull Button betaButton,
      @NonNull ImageView betaIcon, @NonNull Button cancelButton, @NonNull Button preprodButton,
      @NonNull ImageView preprodIcon, @NonNull Button prodButton, @NonNull ImageView prodIcon,
      @NonNull Button testCrashButton) {
    this.rootView = rootView;
    this.angularUrl = angularUrl;
    this.appId = appId;
    this.applyButton = applyButton;
    this.betaButton = betaButton;
    this.betaIcon = betaIcon;
    this.cancelButton = cancelButton;
    this.preprodButton = preprodButton;
    this.preprodIcon = preprodIcon;
    this.prodButton = prodButton;
    this.prodIcon = prodIcon;
    this.testCrashButton = testCrashButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached, and its root-level layout attributes are not resolved against any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the returned view. The addView below then does the
    // attaching, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before the search, so when a break leaves this block, id names the
    // first absent view and later ids are not checked. For example, if only cancelButton is
    // missing, the five views before it are found and the message names cancelButton.
    missingId: {
      id = R.id.angularUrl;
      TextView angularUrl = ViewBindings.findChildViewById(rootView, id);
      if (angularUrl == null) {
        break missingId;
      }

      id = R.id.appId;
      TextView appId = ViewBindings.findChildViewById(rootView, id);
      if (appId == null) {
        break missingId;
      }

      id = R.id.applyButton;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.betaButton;
      Button betaButton = ViewBindings.findChildViewById(rootView, id);
      if (betaButton == null) {
        break missingId;
      }

      id = R.id.betaIcon;
      ImageView betaIcon = ViewBindings.findChildViewById(rootView, id);
      if (betaIcon == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.preprodButton;
      Button preprodButton = ViewBindings.findChildViewById(rootView, id);
      if (preprodButton == null) {
        break missingId;
      }

      id = R.id.preprodIcon;
      ImageView preprodIcon = ViewBindings.findChildViewById(rootView, id);
      if (preprodIcon == null) {
        break missingId;
      }

      id = R.id.prodButton;
      Button prodButton = ViewBindings.findChildViewById(rootView, id);
      if (prodButton == null) {
        break missingId;
      }

      id = R.id.prodIcon;
      ImageView prodIcon = ViewBindings.findChildViewById(rootView, id);
      if (prodIcon == null) {
        break missingId;
      }

      id = R.id.testCrashButton;
      Button testCrashButton = ViewBindings.findChildViewById(rootView, id);
      if (testCrashButton == null) {
        break missingId;
      }

      // This return is the only way a binding is produced, and it is reached only once all eleven
      // lookups have found a view. The cast assumes the root is a LinearLayout and throws
      // ClassCastException otherwise.
      return new ActivitySettingsBinding((LinearLayout) rootView, angularUrl, appId, applyButton,
          betaButton, betaIcon, cancelButton, preprodButton, preprodIcon, prodButton, prodIcon,
          testCrashButton);
    }
    // Turns the numeric id into its package:type/entry resource name so the exception message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
