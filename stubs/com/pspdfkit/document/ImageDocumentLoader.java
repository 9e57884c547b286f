// Stand-in for the PDF SDK's image document loader.
package com.pspdfkit.document;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;

public final class ImageDocumentLoader {
    private ImageDocumentLoader() {
    }

    /** An image is shown as a picture, without the page viewer these settings are for: there is nothing to change. */
    @NonNull
    public static PdfActivityConfiguration getDefaultImageDocumentActivityConfiguration(@NonNull PdfActivityConfiguration configuration) {
        return configuration;
    }
}
