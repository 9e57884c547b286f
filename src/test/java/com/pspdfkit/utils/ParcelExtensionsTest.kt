/*
 * Writes two Rects as a list and then one as a single parcelable into a Parcel, rewinds it, and
 * reads them back in the same order through the readSupport extensions, comparing them by Rect
 * equality.
 */
package com.pspdfkit.utils

import android.app.Application
import android.graphics.Rect
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ParcelExtensionsTest {

    @Test
    fun parcelablesAndListsComeBackFromAParcel() {
        val rects = listOf(Rect(1, 2, 3, 4), Rect(5, 6, 7, 8))
        val parcel = Parcel.obtain()
        parcel.writeParcelableList(rects, 0)
        parcel.writeParcelable(Rect(9, 10, 11, 12), 0)
        // Reads start at the data position; without the rewind to 0, they would begin past the
        // written data.
        parcel.setDataPosition(0)

        assertEquals(rects, parcel.readSupportList(ArrayList(), Rect::class.java))
        assertEquals(Rect(9, 10, 11, 12), parcel.readSupportParcelable(Rect::class.java.classLoader, Rect::class.java))
        parcel.recycle()
    }
}
