// Stand-in for the PDF SDK's annotation: its type, page and bounding box.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;

public class Annotation {
    private final AnnotationType type;
    private final int pageIndex;
    private final RectF boundingBox;

    /** [boundingBox] is in PDF points, origin at the bottom left; top holds the lower y. */
    protected Annotation(@NonNull AnnotationType type, int pageIndex, @NonNull RectF boundingBox) {
        this.type = type;
        this.pageIndex = pageIndex;
        this.boundingBox = new RectF(boundingBox);
    }

    @NonNull
    public AnnotationType getType() {
        return type;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @NonNull
    public RectF getBoundingBox() {
        return new RectF(boundingBox);
    }
}
