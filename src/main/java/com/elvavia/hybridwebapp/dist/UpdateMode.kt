package com.elvavia.hybridwebapp.dist

enum class UpdateMode {
  ALL, // Downloads dist if not already downloaded and replace local dist with it
  DOWNLOAD_ONLY, // Just downloads dist if not already downloaded
  REPLACE_ONLY
}
