package com.elvavia.hybridwebapp.webkit

/**
 * The store the user selected in the page; its id goes in the download and purchase urls.
 */
class Store(val id: String, val label: String)
