// Stand-in for the PDF SDK's text block: found text and where it lies on the page.
package com.pspdfkit.document.search;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.List;

public class TextBlock {
    @NonNull public final String text;
    /** One rectangle a line, in PDF points, origin at the bottom left; top holds the lower y. */
    @NonNull public final List<RectF> pageRects;

    public TextBlock(@NonNull String text, @NonNull List<RectF> pageRects) {
        this.text = text;
        this.pageRects = pageRects;
    }
}
