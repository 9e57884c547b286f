// Stand-in for the PDF SDK's Compose document state: the document a view shows and the fragment showing it.
package com.pspdfkit.jetpack.compose

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import fragment.ComposePdfFragment

class DocumentState(val documentUri: Uri, val configuration: PdfActivityConfiguration) {
    /** The fragment last built for this state. */
    var documentConnection: ComposePdfFragment? = null
}

@Composable
fun rememberDocumentState(
    documentUri: Uri,
    configuration: PdfActivityConfiguration = PdfActivityConfiguration.Builder(LocalContext.current).build(),
): DocumentState = remember(documentUri) { DocumentState(documentUri, configuration) }
