/*
 * Opens a table-of-contents page. Instead of a URL extra, it reads the PUC and DOC_ID int extras
 * and fills TEMPLATE_TOC with AppSetting.appId, the PUC and the document id. It closes when either
 * extra is missing.
 */
package com.elvavia.hybridwebapp.activity

import com.elvavia.hybridwebapp.AppSetting

class SummaryActivity: OtherWebActivity() {
    companion object {
        const val KEY_PUC = "PUC"
        const val KEY_DOC_ID = "DOC_ID"
        const val TEMPLATE_TOC = "https://delivery.example/services/fidji/%d/anonymous/webview/toc-basic/%d/%d"
    }


    override fun loadWebView() {
        if(intent?.extras != null && intent.hasExtra(KEY_PUC) && intent.hasExtra(KEY_DOC_ID)) {
            val puc = intent.getIntExtra(KEY_PUC, -1)
            val docId = intent.getIntExtra(KEY_DOC_ID, -1)
            // For example, with appId 3, PUC 12 and DOC_ID 45 the path ends in
            // /3/anonymous/webview/toc-basic/12/45.
            val urlToLoad = String.format(TEMPLATE_TOC, AppSetting.appId, puc, docId)
            webView.loadUrl(urlToLoad)
        } else {
            finish()
        }
    }


}
