/*
 * Turns the image screen's layout into a typed holder for its close button, caption text and web
 * view. inflate creates the view tree and passes it to bind. bind looks up the three children in
 * order and either builds the holder or throws, so a caller never receives a binding with a null
 * view.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.pdfreader.R;

/**
 * View binding for pdfreader_activity_image: the image web view, its caption and the close
 * button.
 */
public final class PdfreaderActivityImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView legend;

  @NonNull
  public final WebView webImageContainer;

  private PdfreaderActivityImageBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
      @NonNull TextView legend, @NonNull WebView webImageContainer) {
    this.rootView = rootView;
    this.button = button;
    this.legend = legend;
    this.webImageContainer = webImageContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderActivityImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderActivityImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and only added when asked, so one path serves both the
    // standalone and the attached case. A caller passing attachToParent true must give a non-null
    // parent.
    View root = inflater.inflate(R.layout.pdfreader_activity_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderActivityImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order and id is overwritten before each one, so after a break it
      // names the first absent child. For example, it names legend when btn_close exists but
      // legend does not.
      id = R.id.btn_close;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.legend;
      TextView legend = ViewBindings.findChildViewById(rootView, id);
      if (legend == null) {
        break missingId;
      }

      id = R.id.web_image_container;
      WebView webImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (webImageContainer == null) {
        break missingId;
      }

      return new PdfreaderActivityImageBinding((ConstraintLayout) rootView, button, legend,
          webImageContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
