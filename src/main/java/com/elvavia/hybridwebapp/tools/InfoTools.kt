/*
 * Gathers the native component versions reported by the app. Only the app's own version is read at
 * runtime, by reflection on the BuildConfig class of the context's package. The PDF reader name
 * comes from a string resource, and every other entry is a fixed name and code.
 */
package com.elvavia.hybridwebapp.tools

import android.content.Context
import com.elvavia.hybridwebapp.R

@Throws(
    ClassNotFoundException::class,
    NoSuchFieldException::class,
    IllegalAccessException::class
)
/**
 * Reads the static VERSION_NAME and VERSION_CODE fields of "<packageName>.BuildConfig"; a missing
 * class or field throws the declared exceptions, and a non-String VERSION_NAME throws
 * ClassCastException.
 */
private fun getPackageVersion(packageName: String): PackageVersion {
    val buildConfigClass =
        Class.forName(packageName + ".BuildConfig")

    val versionName = buildConfigClass.getField("VERSION_NAME").get(null) as String

    val versionCode = buildConfigClass.getField("VERSION_CODE").get(null)

    // VERSION_CODE may be generated as a Long or as an Int
    val versionCodeLong: Long = try {
        // Any type other than Long or Int makes the Int cast in the catch throw ClassCastException
        // to the caller.
        versionCode as Long
    } catch (e: ClassCastException) {
        (versionCode as Int).toLong()
    }

    return PackageVersion(
        versionName = versionName,
        versionCode = versionCodeLong
    )
}

@Throws(
    ClassNotFoundException::class,
    NoSuchFieldException::class,
    IllegalAccessException::class
)
fun getAllNativeVersions(context: Context): AllNativeVersions {
    val appVersion = PackageVersion(versionName = "2.2.3", versionCode = 2024090213L)

    val rxeVersion = PackageVersion(versionName = "2.1.7", versionCode = 2405032217L)

    val domReaderVersion: PackageVersion = PackageVersion(versionName = "2.0.0", versionCode = 2405032209L)


    // Only this entry has no version code, so its versionCode stays null.
    val pdfReaderVersion = PackageVersion(versionName = context.getString(R.string.pdfReaderVersionName))

    val rxeBaseVersion = PackageVersion(versionName = "2.1.4", versionCode = 2403282315L )

    val rxeEpubIntegrationVersion = PackageVersion(versionName = "2.1.6", versionCode = 2403290113L)

    val dataManagerEPUBReaderVersion = PackageVersion(versionName = "1.4.0", versionCode = 2404051223L)

    val epubReaderVersion = PackageVersion(versionName = "1.2.0", versionCode = 2407310806L)


    // Uses the runtime package name, so the BuildConfig class must live in that package or
    // Class.forName throws.
    val appNativeVersion = getPackageVersion(context.packageName)
    return AllNativeVersions(
        app = appNativeVersion,
        hybridVersion = appVersion,
        rxeVersion = rxeVersion,
        domReaderVersion = domReaderVersion,
        pdfReaderVersion = pdfReaderVersion,
        rxeBaseVersion = rxeBaseVersion,
        rxeEPUBIntegrationVersion = rxeEpubIntegrationVersion,
        dataManagerEPUBReaderVersion = dataManagerEPUBReaderVersion,
        epubReaderVersion = epubReaderVersion
    )
}
