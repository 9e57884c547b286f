/*
 * Extension functions on ReaderActivity that pass bonus updates to the delegate reached through
 * readerBonusDelegate, and route timing events from that delegate back to the article fragment.
 * updateBonus picks an article or page notification depending on the live reading mode.
 * openBonuses gathers the model's bonus maps, stores a callback in the file-level closureCallback
 * and hands that callback to the delegate. The callback calls updateTimeInterval, which switches
 * the script highlight on or off.
 */
package com.elvavia.pdfreader.ui.extension

import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.model.reader.ReaderState
import com.elvavia.pdfreader.ui.ReaderActivity
import com.elvavia.pdfreader.ui.articlefragment.currentTimeInterval

fun ReaderActivity.bonusChangeArticle(info: ReaderState) {
    readerBonusDelegate?.get()?.let { bonusDelegate ->
        val id = info.entity?.id ?: return
        // The second argument is true when the state was built for a different mode than the
        // current reading mode.
        bonusDelegate.changeArticle(id, info.mode != readerViewModel.readerModel.readingMode.value)
    }
}

/**
 * Returns null when there is no delegate; otherwise it returns the result of changePage.
 */
fun ReaderActivity.bonusChangePage(info: ReaderState): Unit? =
    readerBonusDelegate?.get()?.changePage(
        info.pages,
        info.mode != readerViewModel.readerModel.readingMode.value
    )

fun cleanBonusClosure() {
    // A delegate that already received the earlier closure keeps its own reference to it.
    closureCallback = null
}

fun getClosureTimeInterval(): ((Long, Map<String, Any>) -> Unit)? {
    return closureCallback
}

fun ReaderActivity.openBonuses () {
    // Resets the flag that displayBonusBtn sets to true.
    displayBonus = false
    // open bonus list
    val listBonuses = arrayListOf<Map<String, Any>>()
    readerViewModel.readerModel.bonuses.forEach {
        listBonuses.add(it.bonus)
    }
    // With no bonuses, nothing is opened and the stored callback is left unchanged.
    if (listBonuses.isNotEmpty()) {
        closureCallback = { time, bonus ->
            updateTimeInterval (time, bonus.toMutableMap())
        }
        readerBonusDelegate?.get()?.let { bonusDelegate ->
            bonusDelegate.openBonuses(listBonuses, closureCallback)
        }
    }
}

fun setClosureTimeInterval (closure: ((Long, Map<String, Any>) -> Unit)?) {
    closureCallback = closure
}

/**
 * This is a top-level variable, so every ReaderActivity in the process shares it.
 */
private var closureCallback: ((Long, Map<String, Any>) -> Unit)? = null

/**
 * Does nothing when the model has no bonuses.
 */
fun ReaderActivity.updateBonus (info: ReaderState) {
    val haveBonuses = readerViewModel.readerModel.bonuses.isNotEmpty()
    if (haveBonuses) {
        // A null mode is handled as page mode.
        if (readerViewModel.readerModel.readingMode.value == ModeType.ARTICLE) {
            bonusChangeArticle(info)
        } else {
            bonusChangePage(info)
        }
    }
}

fun ReaderActivity.updateTimeInterval (time: Long, bonus: MutableMap<String, Any>) {
    fragarticle?.model?.let { model ->
        if (readerBonusDelegate?.get() == null) {
            return
        }
        // A missing "entityId" key yields the string "null".
        val bonusId = bonus["entityId"].toString()
        val currentId = model.currentEntityIndex.let { model.entityAt(it) }?.id
        fragarticle?.let { fragment ->
            val jsInterface = articleJsInterface as ArticleJsImpl
            // For example, with the highlight active, a time of -5 turns it off and forwards -5.
            // With the highlight inactive, the same value falls through to the visibility and id
            // check.
            if (jsInterface.jsHighligthIsActive && time < 0) {
                jsInterface.jsHighligthIsActive = false
                fragment.currentTimeInterval(time)
            }
            else if (!fragment.isHidden && bonusId == currentId){
                jsInterface.jsHighligthIsActive = true
                fragment.currentTimeInterval(time)
            }
        }
    }
}
