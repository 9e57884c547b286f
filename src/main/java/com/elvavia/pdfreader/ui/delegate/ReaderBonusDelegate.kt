package com.elvavia.pdfreader.ui.delegate

/**
 * Host side of the bonuses: the reader hands them over when it opens and tells which pages
 * or article are shown. The second argument of changePage and changeArticle is true when the
 * reading mode changed with them.
 */
interface ReaderBonusDelegate {
    fun openBonuses(bonuses: ArrayList<Map<String, Any>>, timeIntervalClosure: ((Long, Map<String, Any>) -> Unit)?)
    fun changePage(atPage: List<Int>, withChangeReadingMode: Boolean)
    fun changeArticle(identifier: String, withChangeReadingMode: Boolean)
}
