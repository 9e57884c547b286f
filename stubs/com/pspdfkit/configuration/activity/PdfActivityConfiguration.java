// Stand-in for the PDF SDK's activity configuration: the viewer configuration of a PdfUiFragment.
package com.pspdfkit.configuration.activity;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;

public class PdfActivityConfiguration {
    private final PdfConfiguration configuration;

    private PdfActivityConfiguration(PdfConfiguration configuration) {
        this.configuration = configuration;
    }

    @NonNull
    public PdfConfiguration getConfiguration() {
        return configuration;
    }

    public static class Builder {
        public Builder(@NonNull Context context) {
        }

        /**
         * Build always gives default viewer settings here, whereas the SDK's builder accepts
         * settings before build.
         */
        @NonNull
        public PdfActivityConfiguration build() {
            return new PdfActivityConfiguration(new PdfConfiguration.Builder().build());
        }
    }
}
