/*
 * Binds the article layout, whose root is itself the PagerRecyclerView, so there are no child
 * lookups and bind cannot report a missing id. inflate builds the tree and calls bind, which casts
 * the root and stores it as both the private root and articleContainer.
 */
package com.elvavia.pdfreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elvavia.pdfreader.R;
import com.elvavia.pdfreader.ui.articlefragment.PagerRecyclerView;

/**
 * View binding for pdfreader_fragment_article. The root pager is also articleContainer.
 */
public final class PdfreaderFragmentArticleBinding implements ViewBinding {
  @NonNull
  private final PagerRecyclerView rootView;

  @NonNull
  public final PagerRecyclerView articleContainer;

  private PdfreaderFragmentArticleBinding(@NonNull PagerRecyclerView rootView,
      @NonNull PagerRecyclerView rootView2) {
    this.rootView = rootView;
    this.articleContainer = rootView2;
  }

  @Override
  @NonNull
  public PagerRecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfreaderFragmentArticleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfreaderFragmentArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdfreader_fragment_article, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfreaderFragmentArticleBinding bind(@NonNull View rootView) {
    // The cast is the only check here: a root of another type throws ClassCastException. Both
    // fields then refer to one object, so changes through either affect the same pager.
    PagerRecyclerView rootView2 = (PagerRecyclerView) rootView;
    return new PdfreaderFragmentArticleBinding((PagerRecyclerView) rootView, rootView2);
  }
}
