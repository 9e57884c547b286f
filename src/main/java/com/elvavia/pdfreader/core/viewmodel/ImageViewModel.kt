/*
 * Builds the base64 image and caption for one image item described by a JSON string, loading the
 * bytes from the XML data provider. All the work happens once in init. The Parcelable support
 * writes only the provider and the JSON, so a recreated instance repeats the same parsing and
 * loading.
 */
package com.elvavia.pdfreader.core.viewmodel

import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import android.util.Log

import androidx.lifecycle.ViewModel

import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.model.xml.ImageInfos
import com.elvavia.pdfreader.core.provider.xml.DlyXmlDataProvider

import org.json.JSONException
import org.json.JSONObject

class ImageViewModel(val provider: DlyXmlDataProvider, val json: String) :
    ViewModel(), Parcelable {
    /**
     * Assigned only when the JSON parses and the provider returns bytes for the image path.
     */
    lateinit var imageInfos: ImageInfos

    init {
        try {
            val jsonObject = JSONObject(json)
            val src =
                jsonObject.getJSONObject("itemModel").getJSONObject("content").getString(
                    "src"
                )
            // Maps the API path onto the provider's file layout, e.g.
            // /api/document/current/xmlv3/image/p1.png becomes /Images/p1.png.
            val imagePath = src.replace("/api/document/current/xmlv3/image", "/Images")
            provider.getSubFile(imagePath)?.let {
                // Base64.DEFAULT inserts line breaks; the caption has
                // single-letter tags such as <b> or </i> removed.
                imageInfos = ImageInfos(
                    Base64.encodeToString(it, Base64.DEFAULT),
                    null,
                    jsonObject.getJSONObject("itemModel").getJSONObject("content").optString("text").replace("<(/?)[a-z]>".toRegex(), "")
                )
            }
        } catch (e: JSONException) {
            Logger.log(Log.DEBUG, "ImageViewModel json parse error")
        }
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(provider, flags)
        dest.writeString(json)
    }

    companion object CREATOR : Parcelable.Creator<ImageViewModel> {
        /**
         * Reads in the order writeToParcel wrote: provider first, then JSON.
         */
        override fun createFromParcel(parcel: Parcel) =
            ImageViewModel(parcel.readParcelable(ImageViewModel::class.java.classLoader)!!, parcel.readString()!!)

        override fun newArray(size: Int): Array<ImageViewModel?> = arrayOfNulls(size)
    }
}
