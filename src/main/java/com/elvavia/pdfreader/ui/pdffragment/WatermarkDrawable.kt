package com.elvavia.pdfreader.ui.pdffragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.pspdfkit.ui.drawable.PdfDrawable

/**
 * The barcode drawn at the bottom left of a page, half a PDF point a bitmap pixel.
 */
class WatermarkDrawable(private val barcode: Bitmap) : PdfDrawable() {
    private val pdfRect = RectF(MARGIN, MARGIN + barcode.height / 2f, MARGIN + barcode.width / 2f, MARGIN)
    private val screenRect = RectF()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    override fun draw(canvas: Canvas) {
        pdfToPageTransformation.mapRect(screenRect, pdfRect)
        paint.alpha = alpha
        paint.colorFilter = colorFilter
        canvas.drawBitmap(barcode, null, screenRect, paint)
    }

    private companion object {
        const val MARGIN = 20f
    }
}
