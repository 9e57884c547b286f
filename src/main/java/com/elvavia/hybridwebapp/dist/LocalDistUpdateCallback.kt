package com.elvavia.hybridwebapp.dist

/**
 * Listener for the progress and outcome of a local dist bundle update.
 */
interface LocalDistUpdateCallback {
    /**
     * Bundle is up to date
     */
    fun onLocalDistUpToDate()

    /**
     * Bundle was downloaded and is waiting
     */
    fun onUpdateDownloadedAndWaiting()

    /**
     * Bundle download failed
     *
     * @param message error detail
     * @param localDistExists true if a bundle exists locally
     */
    fun onUpdateFailed(message: String, localDistExists: Boolean)

    /**
     * Download progress
     *
     * @param progress the current progress
     */
    fun onDistUpdateProgress(progress: Int)
}
