// Stand-in for the PDF SDK's annotation provider of a document.
package com.pspdfkit.annotations;

import androidx.annotation.NonNull;

import java.util.List;

public interface AnnotationProvider {

    /** The annotations of a page. */
    @NonNull
    List<Annotation> getAnnotations(int pageIndex);

    interface OnAnnotationUpdatedListener {
        void onAnnotationCreated(@NonNull Annotation annotation);

        void onAnnotationUpdated(@NonNull Annotation annotation);

        void onAnnotationRemoved(@NonNull Annotation annotation);

        void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder);
    }
}
