/*
 * A version name with an optional code, null when unknown.
 */
package com.elvavia.hybridwebapp.tools

class PackageVersion(val versionName: String, val versionCode: Long? = null)
