@file:JvmName("ParcelExtensions")

package com.pspdfkit.utils

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

/**
 * Adds support for using the Android 13 version of reading a list of Parcelables.
 */
@Suppress("DEPRECATION")
fun <T : Parcelable> Parcel.readSupportList(list: List<T>, clazz: Class<T>): List<T> {
  // Android 13 (API 33) adds the class-checked overload. Older releases only have the class-loader
  // form, which is deprecated from 33 on.
  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    // The !! turns a null result into a NullPointerException.
    readParcelableList(list, clazz.classLoader, clazz)!!
  } else {
    readParcelableList(list, clazz.classLoader)!!
  }
}

/**
 * Adds support for using the Android 13 version of reading a Parcelable.
 *
 * @param classLoader Class loader to load the parcelable items with.
 */
@Suppress("DEPRECATION")
fun <T : Parcelable?> Parcel.readSupportParcelable(classLoader: ClassLoader?, clazz: Class<T>): T? {
  // The typed overload, like the list one, only exists from API 33.
  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    readParcelable(classLoader, clazz)
  } else {
    readParcelable(classLoader)
  }
}
