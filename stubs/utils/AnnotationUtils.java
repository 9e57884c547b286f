// Stand-in for the PDF SDK's internal annotation helpers.
package utils;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;

public final class AnnotationUtils {
    private AnnotationUtils() {
    }

    /** Whether the stand-in can show the annotation: links only. */
    public static boolean isSupported(@NonNull Annotation annotation) {
        return annotation.getType() == AnnotationType.LINK;
    }
}
