// Stand-in for the PDF SDK's document source: a data provider with its password, or a Uri.
package com.pspdfkit.document;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.providers.DataProvider;

public class DocumentSource {
    @Nullable private final DataProvider dataProvider;
    @Nullable final Uri uri;
    @Nullable final String password;

    public DocumentSource(@NonNull DataProvider dataProvider, @Nullable String password) {
        this.dataProvider = dataProvider;
        this.uri = null;
        this.password = password;
    }

    DocumentSource(@NonNull Uri uri) {
        this.dataProvider = null;
        this.uri = uri;
        this.password = null;
    }

    /** Null for a document opened from a Uri. */
    @Nullable
    public DataProvider getDataProvider() {
        return dataProvider;
    }
}
