// Stand-in for the PDF SDK's PdfUiFragment builder.
package com.pspdfkit.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;

public final class PdfUiFragmentBuilder {
    private final Uri uri;
    private final boolean image;
    private Class<? extends PdfUiFragment> fragmentClass = PdfUiFragment.class;
    private PdfActivityConfiguration configuration;

    private PdfUiFragmentBuilder(Uri uri, boolean image) {
        this.uri = uri;
        this.image = image;
    }

    @NonNull
    public static PdfUiFragmentBuilder fromUri(@NonNull Context context, @NonNull Uri documentUri) {
        return new PdfUiFragmentBuilder(documentUri, false);
    }

    @NonNull
    public static PdfUiFragmentBuilder fromImageUri(@NonNull Context context, @NonNull Uri imageUri) {
        return new PdfUiFragmentBuilder(imageUri, true);
    }

    @NonNull
    public PdfUiFragmentBuilder fragmentClass(@NonNull Class<? extends PdfUiFragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
        return this;
    }

    @NonNull
    public PdfUiFragmentBuilder configuration(@NonNull PdfActivityConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    @NonNull
    public PdfUiFragment build() {
        PdfUiFragment fragment;
        try {
            fragment = fragmentClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(fragmentClass + " needs a public constructor without arguments", e);
        }
        Bundle arguments = new Bundle();
        arguments.putParcelable(PdfUiFragment.ARG_URI, uri);
        arguments.putBoolean(PdfUiFragment.ARG_IMAGE, image);
        fragment.setArguments(arguments);
        fragment.configuration = configuration;
        return fragment;
    }
}
