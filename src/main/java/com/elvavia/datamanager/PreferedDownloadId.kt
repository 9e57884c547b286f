package com.elvavia.datamanager

/**
 * The service documents are downloaded from.
 */
enum class PreferedDownloadId {
    Phenix
}
