// Stand-in for the PDF SDK's internal annotation view: the highlight of an annotation's area over a page.
package pageannotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;

public class LinkAnnotationView {
    @NonNull public final Bounds bounds;
    private final Paint paint = new Paint();

    public LinkAnnotationView(@NonNull Annotation annotation) {
        bounds = new Bounds(annotation.getBoundingBox());
    }

    public void draw(@NonNull Context context, @NonNull Canvas canvas) {
        paint.setColor(ContextCompat.getColor(context, R.color.pspdf__color_link_annotation_background));
        canvas.drawRect(bounds.screenRect, paint);
    }

    /** The annotation's area in PDF points and on screen. */
    public static final class Bounds {
        private final RectF pdfRect;
        @NonNull public final RectF screenRect = new RectF();

        Bounds(RectF pdfRect) {
            this.pdfRect = pdfRect;
        }

        public void updateScreenRect(@NonNull Matrix pdfToScreen) {
            pdfToScreen.mapRect(screenRect, pdfRect);
        }
    }
}
