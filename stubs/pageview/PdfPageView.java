// Stand-in for the PDF SDK's internal page view: one page rendered by Apache PDFBox, with the drawables over it.
package pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.PdfLog;
import com.pspdfkit.utils.Size;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Renders one page of the bound document to a bitmap and draws the providers' drawables over it.
 * Each call to bind, setHorizontalBias or a size change reruns update. update scales the page to
 * the padded width, or also to the height under FIT_TO_SCREEN. It then places the page by the
 * horizontal bias, centres it vertically and re-renders it. The state's matrix flips y, so PDF
 * points, with their origin at the bottom left, map to view pixels.
 */
public class PdfPageView extends View {
    public final PageState pageState = new PageState();
    private final RectF pageRect = new RectF();
    @Nullable private PdfDocument document;
    private int pageIndex;
    @Nullable private PdfConfiguration configuration;
    private List<PdfDrawableProvider> drawableProviders = Collections.emptyList();
    @Nullable private Bitmap bitmap;
    private float horizontalBias = 0.5f;

    public PdfPageView(@NonNull Context context) {
        super(context);
    }

    /** Shows [pageIndex] of [document] with the drawables of [drawableProviders] (a live list). */
    public void bind(@NonNull PdfDocument document, int pageIndex, @NonNull PdfConfiguration configuration,
                     @NonNull List<PdfDrawableProvider> drawableProviders) {
        this.document = document;
        this.pageIndex = pageIndex;
        this.configuration = configuration;
        this.drawableProviders = drawableProviders;
        requestLayout();
        update();
    }

    /** Where a page narrower than the view sits: 0 at the left, 0.5 centred, 1 at the right. */
    public void setHorizontalBias(float horizontalBias) {
        this.horizontalBias = horizontalBias;
        update();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /** Where a view point lies on the page, in PDF points; null off the page. */
    @Nullable
    public PointF toPdfPoint(float x, float y) {
        if (!pageRect.contains(x, y)) return null;
        Matrix viewToPdf = new Matrix();
        pageState.matrix.invert(viewToPdf);
        float[] point = {x, y};
        viewToPdf.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (document != null && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // In a vertical strip the page takes the height its width gives it.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            Size size = document.getPageSize(pageIndex);
            int pageWidth = width - getPaddingLeft() - getPaddingRight();
            setMeasuredDimension(width, Math.round(pageWidth * size.height / size.width) + getPaddingTop() + getPaddingBottom());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    private void update() {
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (document == null || configuration == null || availableWidth <= 0 || availableHeight <= 0) return;
        Size size = document.getPageSize(pageIndex);
        float scale = availableWidth / size.width;
        if (configuration.getFitMode() == PageFitMode.FIT_TO_SCREEN) scale = Math.min(scale, availableHeight / size.height);
        float width = size.width * scale;
        float height = size.height * scale;
        float left = getPaddingLeft() + (availableWidth - width) * horizontalBias;
        float top = getPaddingTop() + Math.max(0, (availableHeight - height) / 2);
        pageRect.set(left, top, left + width, top + height);
        pageState.matrix.setScale(scale, -scale);
        pageState.matrix.postTranslate(left, top + height);
        try {
            bitmap = document.renderPageToBitmap(pageIndex, Math.max(1, Math.round(width)), Math.max(1, Math.round(height)),
                    configuration.isInvertColors(), true);
        } catch (IOException e) {
            bitmap = null;
            PdfLog.e("PSPDFKit.PdfView", e, "Page " + pageIndex + " can't be rendered.");
        }
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (bitmap == null || document == null) return;
        canvas.drawBitmap(bitmap, null, pageRect, null);
        for (PdfDrawableProvider provider : drawableProviders) {
            for (PdfDrawable drawable : provider.getDrawablesForPage(getContext(), document, pageIndex)) {
                drawable.updatePdfToViewTransformation(pageState.matrix);
                drawable.draw(canvas);
            }
        }
    }

    /** The page's place in the view. */
    public static final class PageState {
        final Matrix matrix = new Matrix();

        /** Puts into [out] the matrix from PDF points (origin at the bottom left) to view pixels. */
        public void getScreenMatrix(@NonNull Matrix out) {
            out.set(matrix);
        }
    }
}
