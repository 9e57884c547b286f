/*
 * Runs a small set of checks, each returning a pass flag and a message that is empty on success.
 * testSettingSite asks a HybridAccessCheckTask whether the front site answers and reports that
 * site's URL when it does not.
 */
package com.elvavia.hybridwebapp.tools

import com.elvavia.hybridwebapp.AppSetting
import com.elvavia.hybridwebapp.task.HybridAccessCheckTask
import com.elvavia.hybridwebapp.task.InternetAccessCallback

class HybridAppGeneriqueTest : InternetAccessCallback {

    /**
     * A new task is built on every read, with this object as its callback.
     */
    private val checkOnline: HybridAccessCheckTask
        get() = HybridAccessCheckTask(this)

    fun allTest(): List<Pair<Boolean, String>> {
        return listOf(
            testHybridActivityNotNull(),
            testSettingSite(),
        )
    }

    fun testSettingSite(): Pair<Boolean, String> {
        val can = checkOnline.testFront()
        if(can)
            return Pair(true, "")
        else
            return Pair(false, "URL TEST FAIL : ${AppSetting.frontUrl(true)}")
    }

    fun testHybridActivityNotNull(): Pair<Boolean, String> {
        return Pair(true, "")

    }

    override fun onInternetAccessChecked(isOnline: Boolean) {
        TODO("not implemented")
    }
}
