/*
 * Binds the views of the activity_hybrid layout to typed fields, so callers reach the web view,
 * progress bar, buttons and nested launch screen without looking up ids themselves. Either inflate
 * method builds the view tree and passes its root to bind. bind looks up every required child by
 * id in a fixed order and builds the instance only once all of them are found. The first missing
 * child ends the lookup and becomes a NullPointerException naming that id, so a returned binding
 * never holds a null view.
 */
package com.elvavia.hybridwebapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvavia.hybridwebapp.R;
import com.elvavia.hybridwebapp.views.KeyboardBreakerLayout;

public final class ActivityHybridBinding implements ViewBinding {
    private final KeyboardBreakerLayout rootView;

    /**
     * Holds the same object as the private root, because bind casts rootView itself for this field
     * instead of looking up a child.
     */
    public final KeyboardBreakerLayout container;

    public final LinearLayout devButtonsContainer;

    public final ProgressBar distProgress;

    public final ImageButton easterEggButton;

    /**
     * Wraps the included launch screen in its own binding, which LaunchScreenBinding.bind builds
     * after the included root is found.
     */
    public final LaunchScreenBinding launchScreen;

    public final ImageButton refreshButton;

    public final TextView rxeVersion;

    public final ImageView screenShotView;

    public final WebView webView;

    private ActivityHybridBinding(KeyboardBreakerLayout rootView,
            KeyboardBreakerLayout container, LinearLayout devButtonsContainer,
            ProgressBar distProgress, ImageButton easterEggButton, LaunchScreenBinding launchScreen,
            ImageButton refreshButton, TextView rxeVersion, ImageView screenShotView,
            WebView webView) {
        this.rootView = rootView;
        this.container = container;
        this.devButtonsContainer = devButtonsContainer;
        this.distProgress = distProgress;
        this.easterEggButton = easterEggButton;
        this.launchScreen = launchScreen;
        this.refreshButton = refreshButton;
        this.rxeVersion = rxeVersion;
        this.screenShotView = screenShotView;
        this.webView = webView;
    }

    @Override
    @NonNull
    public KeyboardBreakerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityHybridBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is never attached and its root-level layout
        // attributes are not resolved against any parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHybridBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false even when attachToParent is true. The parent only supplies layout params
        // here, and the addView below does the attaching, so the returned view is the inflated
        // root rather than the parent. When attachToParent is true, parent must be non-null or
        // addView throws.
        View root = inflater.inflate(R.layout.activity_hybrid, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityHybridBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id before searching, so a break out of this block leaves id
        // naming the first view not found. Lookups after it never run.
        missingId: {
            // The cast runs before any lookup, so a root of another type fails with
            // ClassCastException rather than the missing-view exception.
            KeyboardBreakerLayout container = (KeyboardBreakerLayout) rootView;
            id = R.id.devButtonsContainer;
            LinearLayout devButtonsContainer = ViewBindings.findChildViewById(rootView, id);
            if (devButtonsContainer == null) {
                break missingId;
            }
            id = R.id.distProgress;
            ProgressBar distProgress = ViewBindings.findChildViewById(rootView, id);
            if (distProgress == null) {
                break missingId;
            }
            id = R.id.easterEggButton;
            ImageButton easterEggButton = ViewBindings.findChildViewById(rootView, id);
            if (easterEggButton == null) {
                break missingId;
            }
            id = R.id.launchScreen;
            View launchScreen = ViewBindings.findChildViewById(rootView, id);
            if (launchScreen == null) {
                break missingId;
            }
            LaunchScreenBinding binding_launchScreen = LaunchScreenBinding.bind(launchScreen);
            id = R.id.refreshButton;
            ImageButton refreshButton = ViewBindings.findChildViewById(rootView, id);
            if (refreshButton == null) {
                break missingId;
            }
            id = R.id.rxeVersion;
            TextView rxeVersion = ViewBindings.findChildViewById(rootView, id);
            if (rxeVersion == null) {
                break missingId;
            }
            id = R.id.screenShotView;
            ImageView screenShotView = ViewBindings.findChildViewById(rootView, id);
            if (screenShotView == null) {
                break missingId;
            }
            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            return new ActivityHybridBinding((KeyboardBreakerLayout) rootView, container,
                    devButtonsContainer, distProgress, easterEggButton, binding_launchScreen,
                    refreshButton, rxeVersion, screenShotView, webView);
        }
        // getResourceName gives the full package:type/entry name. For example, a layout without
        // rxeVersion yields a message ending in :id/rxeVersion after the app package.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
