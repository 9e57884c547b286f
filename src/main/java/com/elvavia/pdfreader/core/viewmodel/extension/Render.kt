/*
 * Provides two rendering helpers for PDF pages. One saves a bitmap as a JPEG thumbnail under a
 * folder inside the given URI's path. The other renders a page asynchronously at a requested
 * width, with the height taken from the page's aspect ratio.
 */
package com.elvavia.pdfreader.core.viewmodel.extension

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import com.elvavia.adeliverycore.JNICore
import com.elvavia.pdfreader.core.BookMarkFile
import com.pspdfkit.configuration.rendering.PageRenderConfiguration
import com.pspdfkit.document.PdfDocument
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class Render {
    companion object {

        internal fun exportThumbBitmapToFile(
            bitmap: Bitmap,
            uri: Uri,
            name: String
        ) {
            // The thumbnail folder sits directly under the URI's path, and it is created with any
            // missing parents before the file is written.
            val dir = "${uri.path}/${BookMarkFile.THUMB_FOLDER.value}"
            val file = File(dir)
            if (!file.exists()) file.mkdirs()
            val fileName = "${name}${BookMarkFile.THUMB_EXT.value}"
            val thumbFile = File(file.path, fileName)

            try {
                val fos: OutputStream = FileOutputStream(thumbFile)
                // The JPEG is written at quality 100, and an IOException is only printed, so the
                // caller is never told that the write failed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        fun renderPage(
            index: Int,
            document: PdfDocument,
            size: Size,
            invertColor: Boolean
        ): Single<Bitmap> {
            val pageSize = document.getPageSize(index)
            // The ratio is width over height, so a 600x800 page gives 0.75, and a requested width
            // of 300 gives a bitmap height of 300 / 0.75 = 400, truncated to Int.
            val ratio = pageSize.width / pageSize.height
            // The render call needs a Context, which is taken from the global one held by JNICore.
            val context = (JNICore.globalContext as Context)
            // The page is rendered with caching on and optional colour inversion, and subscribers
            // receive the bitmap on the Android main thread.
            return document
                .renderPageToBitmapAsync(
                    context,
                    index,
                    size.width,
                    (size.width / ratio)
                        .toInt(),
                    PageRenderConfiguration
                        .Builder()
                        .invertColors(invertColor)
                        .cache(true)
                        .build()
                )
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
