package com.elvavia.pdfreader.ui.extension

import com.elvavia.pdfreader.ui.ReaderActivity
import com.elvavia.pdfreader.ui.toBase0
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun ReaderActivity.displayBonusBtn () {
    displayBonus = true
    invalidateOptionsMenu()
}

fun ReaderActivity.gotoEntity (article:String){
    // Tied to the reader: a jump still pending when it is destroyed is dropped.
    lifecycleScope.launch {
        delay(500)
        readerInterface.gotoEntity(article)
    }
}

fun ReaderActivity.gotoPage (page:Int){
    lifecycleScope.launch {
        delay(500)
        fragpdf?.setPageIndex(page.toBase0(), false)
    }
}
