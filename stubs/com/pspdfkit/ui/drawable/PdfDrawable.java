// Stand-in for the PDF SDK's page drawable: a Drawable drawn over a page, placed in PDF points.
package com.pspdfkit.ui.drawable;

import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class PdfDrawable extends Drawable {
    private final Matrix pdfToViewMatrix = new Matrix();
    private int alpha = 255;
    @Nullable private ColorFilter colorFilter;

    /** Called by the page view before each draw with the page's PDF-to-view matrix (PDF origin at the bottom left). */
    public void updatePdfToViewTransformation(@NonNull Matrix matrix) {
        pdfToViewMatrix.set(matrix);
    }

    @NonNull
    public Matrix getPdfToPageTransformation() {
        return pdfToViewMatrix;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }

    @Nullable
    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
