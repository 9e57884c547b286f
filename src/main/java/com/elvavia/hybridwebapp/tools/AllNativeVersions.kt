package com.elvavia.hybridwebapp.tools

import com.google.gson.Gson

import org.json.JSONObject

class AllNativeVersions(
    val app:PackageVersion,
    val hybridVersion: PackageVersion,
    val rxeVersion: PackageVersion,
    val domReaderVersion: PackageVersion,
    val pdfReaderVersion: PackageVersion,
    val rxeBaseVersion: PackageVersion,
    val rxeEPUBIntegrationVersion: PackageVersion,
    val dataManagerEPUBReaderVersion: PackageVersion,
    val epubReaderVersion: PackageVersion
) {
    // Method to convert the object to a JSONObject
    fun toJson(): JSONObject {
        // Gson serializes the fields, so the JSON keys follow the property names: app,
        // hybridVersion and so on.
        val gson = Gson()
        val jsonString = gson.toJson(this)
        return JSONObject(jsonString)
    }
}
