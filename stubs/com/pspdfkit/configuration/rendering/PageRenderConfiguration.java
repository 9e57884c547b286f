// Stand-in for the PDF SDK's page render options.
package com.pspdfkit.configuration.rendering;

import androidx.annotation.NonNull;

public class PageRenderConfiguration {
    public final boolean invertColors;
    public final boolean cache;

    private PageRenderConfiguration(Builder builder) {
        invertColors = builder.invertColors;
        cache = builder.cache;
    }

    public static class Builder {
        private boolean invertColors;
        private boolean cache;

        @NonNull
        public Builder invertColors(boolean invertColors) {
            this.invertColors = invertColors;
            return this;
        }

        /** Keeps the rendered bitmap for the next render of the same page, size and colours. */
        @NonNull
        public Builder cache(boolean cache) {
            this.cache = cache;
            return this;
        }

        @NonNull
        public PageRenderConfiguration build() {
            return new PageRenderConfiguration(this);
        }
    }
}
