package com.elvavia.hybridwebapp.task

/**
 * Receives the result of [HybridAccessCheckTask] on the main thread.
 */
interface InternetAccessCallback {
    /**
     * @param result true when the front is reachable, or local or internal
     */
    fun onInternetAccessChecked(result: Boolean)
}
