/*
 * An exception that carries only the message it is built with.
 */
package com.elvavia.purchasemanager.exceptions

class FidjiStoreKitException(message: String) : Exception(message)
