package com.elvavia.hybridwebapp.activity

/**
 * Thrown on purpose by the Settings screen's test-crash button.
 */
class CrashTest(message: String) : RuntimeException(message)
