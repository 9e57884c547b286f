package com.elvavia.pdfreader.ui.extension

import com.elvavia.pdfreader.ui.ReaderActivity
import com.elvavia.pdfreader.ui.toBase0
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun ReaderActivity.displayBonusBtn () {
    displayBonus = true
    invalidateOptionsMenu()
}

fun ReaderActivity.gotoEntity (article:String){
    // GlobalScope is not tied to the activity, so the jump still runs 500 ms later even if the
    // activity has finished.
    GlobalScope.launch(Dispatchers.Main) {
        delay(500)
        readerInterface.gotoEntity(article)
    }
}

fun ReaderActivity.gotoPage (page:Int){
    GlobalScope.launch(Dispatchers.Main) {
        delay(500)
        fragpdf?.setPageIndex(page.toBase0(), false)
    }
}
