/*
 * Reports unzip progress as a count done out of a total.
 */
package com.elvavia.hybridwebapp.tools

interface UnzipCallback {
    fun unzipProgress(unzipCount: Int, zipTotal: Int)
}
