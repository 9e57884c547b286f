package com.elvavia.hybridwebapp.tools

import com.google.gson.Gson

import org.json.JSONObject

class AllNativeVersions(
    val app:PackageVersion,
    val hybridWebApp: PackageVersion,
    val dlyCore: PackageVersion,
    val logger: PackageVersion,
    val pdfReader: PackageVersion,
    val dataManager: PackageVersion,
    val documentDownloader: PackageVersion,
    val purchaseManager: PackageVersion,
    val bonuskit: PackageVersion
) {
    // Method to convert the object to a JSONObject
    fun toJson(): JSONObject {
        // Gson serializes the fields, so the JSON keys follow the property names: app,
        // hybridWebApp and so on.
        val gson = Gson()
        val jsonString = gson.toJson(this)
        return JSONObject(jsonString)
    }
}
