// Stand-in for the PDF SDK's link annotation: an area of a page with the action it runs.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;

public class LinkAnnotation extends Annotation {
    @Nullable private final Action action;

    public LinkAnnotation(int pageIndex, @NonNull RectF boundingBox, @Nullable Action action) {
        super(AnnotationType.LINK, pageIndex, boundingBox);
        this.action = action;
    }

    @Nullable
    public Action getAction() {
        return action;
    }
}
