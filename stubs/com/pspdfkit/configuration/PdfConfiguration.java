// Stand-in for the PDF SDK's viewer configuration (immutable, made by its Builder).
package com.pspdfkit.configuration;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;

import java.util.Collection;
import java.util.Collections;

public class PdfConfiguration {
    private final PageScrollDirection scrollDirection;
    private final PageLayoutMode layoutMode;
    private final PageScrollMode scrollMode;
    private final PageFitMode fitMode;
    private final boolean invertColors;
    private final boolean automaticallyGenerateLinks;
    private final boolean firstPageAlwaysSingle;
    private final int pagePadding;

    private PdfConfiguration(Builder b) {
        scrollDirection = b.scrollDirection;
        layoutMode = b.layoutMode;
        scrollMode = b.scrollMode;
        fitMode = b.fitMode;
        invertColors = b.invertColors;
        automaticallyGenerateLinks = b.automaticallyGenerateLinks;
        firstPageAlwaysSingle = b.firstPageAlwaysSingle;
        pagePadding = b.pagePadding;
    }

    @NonNull public PageScrollDirection getScrollDirection() { return scrollDirection; }
    @NonNull public PageLayoutMode getLayoutMode() { return layoutMode; }
    @NonNull public PageScrollMode getScrollMode() { return scrollMode; }
    @NonNull public PageFitMode getFitMode() { return fitMode; }
    public boolean isInvertColors() { return invertColors; }
    public boolean isAutomaticallyGenerateLinks() { return automaticallyGenerateLinks; }
    public boolean isFirstPageAlwaysSingle() { return firstPageAlwaysSingle; }
    /** Space around each page, in pixels. */
    public int getPagePadding() { return pagePadding; }

    /** The stand-in has no media player: video links are always offered. */
    public boolean isVideoPlaybackEnabled() { return true; }

    /** Nothing in the builder excludes annotation types. */
    @NonNull
    public Collection<AnnotationType> getExcludedAnnotationTypes() { return Collections.emptyList(); }

    public static class Builder {
        private PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
        private PageLayoutMode layoutMode = PageLayoutMode.AUTO;
        private PageScrollMode scrollMode = PageScrollMode.PER_PAGE;
        private PageFitMode fitMode = PageFitMode.FIT_TO_SCREEN;
        private boolean invertColors;
        private boolean automaticallyGenerateLinks;
        private boolean firstPageAlwaysSingle = true;
        private int pagePadding;

        @NonNull public Builder scrollDirection(@NonNull PageScrollDirection v) { scrollDirection = v; return this; }
        @NonNull public Builder layoutMode(@NonNull PageLayoutMode v) { layoutMode = v; return this; }
        @NonNull public Builder scrollMode(@NonNull PageScrollMode v) { scrollMode = v; return this; }
        @NonNull public Builder fitMode(@NonNull PageFitMode v) { fitMode = v; return this; }
        @NonNull public Builder invertColors(boolean v) { invertColors = v; return this; }
        /** Web addresses in the page text become links. */
        @NonNull public Builder automaticallyGenerateLinks(boolean v) { automaticallyGenerateLinks = v; return this; }
        @NonNull public Builder firstPageAlwaysSingle(boolean v) { firstPageAlwaysSingle = v; return this; }
        @NonNull public Builder pagePadding(int v) { pagePadding = v; return this; }

        // The stand-in shows pages read-only: it has no copy and paste, annotation or form editing,
        // text selection, saving, last-page memory or edge taps, so these leave nothing to set.
        @NonNull public Builder disableCopyPaste() { return this; }
        @NonNull public Builder disableAnnotationEditing() { return this; }
        @NonNull public Builder disableFormEditing() { return this; }
        @NonNull public Builder disableAnnotationRotation() { return this; }
        @NonNull public Builder textSelectionEnabled(boolean enabled) { return this; }
        @NonNull public Builder autosaveEnabled(boolean enabled) { return this; }
        @NonNull public Builder restoreLastViewedPage(boolean restore) { return this; }
        @NonNull public Builder scrollOnEdgeTapEnabled(boolean enabled) { return this; }

        @NonNull
        public PdfConfiguration build() {
            return new PdfConfiguration(this);
        }
    }
}
