package com.elvavia.adeliverycore

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer

/**
 * Draws a delivery id as a Code 128 barcode, black on white, for the identification watermark.
 */
object BarCode {
    private const val WIDTH = 300
    private const val HEIGHT = 80

    @JvmStatic
    fun generate(id: String): Bitmap? {
        val matrix = Code128Writer().encode(id, BarcodeFormat.CODE_128, WIDTH, HEIGHT)
        val pixels = IntArray(matrix.width * matrix.height) {
            if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
