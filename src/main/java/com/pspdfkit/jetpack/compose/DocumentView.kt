package com.pspdfkit.jetpack.compose

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.R
import com.pspdfkit.ui.PdfUiFragmentBuilder
import fragment.ComposePdfFragment

/**
 * Composable that embeds the PDF reader fragment.
 *
 * This function creates an embedded [ComposePdfFragment] inside the provided [Modifier]
 * filled area of the composed view.
 *
 * This function expects the document to be local to the device (e.g. loaded from a file) or to be
 * externally managed using a explicitly provided instance of a [DocumentManager]
 *
 * @param documentUri the URI of the document
 * @param modifier The modifier for the document view
 * @param manager the optional document manager instance
 */
@Composable
fun DocumentView(
    documentUri: Uri,
    modifier: Modifier = Modifier,
    manager: DocumentManager = getDefaultDocumentManager(),
) = DocumentView(rememberDocumentState(documentUri), modifier, manager)

/**
 * Composable that embeds the PDF reader fragment.
 *
 * This function creates an embedded [ComposePdfFragment] inside the provided [Modifier]
 * filled area of the composed view.
 *
 * This function allows to provide an instance of [DocumentState] object to be able to
 * modify document configuration during its lifetime
 *
 * @param documentState the managed state of the document
 * @param modifier The modifier for the document view
 * @param manager the optional document manager instance
 *
 * @see rememberDocumentState
 */
@Composable
fun DocumentView(
    documentState: DocumentState,
    modifier: Modifier = Modifier,
    manager: DocumentManager = getDefaultDocumentManager(),
) {

    // The fragment is added through supportFragmentManager, so composing this outside a
    // FragmentActivity throws during composition. A context that only wraps an activity also fails
    // the cast.
    val activity = LocalContext.current as? FragmentActivity ?: throw NonFragmentActivityException()

    // Keyed on the URI and configuration only. Changing either builds a new fragment, which
    // restarts the effect below and replaces the old fragment in the container.
    val fragment = remember(documentState.documentUri, documentState.configuration) {
        PdfUiFragmentBuilder
            .fromUri(activity, documentState.documentUri)
            .fragmentClass(ComposePdfFragment::class.java)
            .configuration(documentState.configuration)
            .build()
    }

    // The fragment container view; the fragment fills the space given
    // by the modifier from the calling context.
    AndroidView(factory = ::documentViewFactory, modifier = modifier)

    // This side-effect is fired after initial compose happened.
    // It adds the fragment to the newly created fragment container.
    LaunchedEffect(fragment) {
        // Add the connector to the fragment
        try {
            // The listeners and the connection are set before the transaction is committed, so
            // they are in place before the fragment is attached.
            val documentConnector = fragment as ComposePdfFragment
            documentConnector.documentListener = manager.documentListener
            documentConnector.annotationListener = manager.annotationListener
            // Each newly built fragment becomes the state's connection, so the state drives the
            // most recently built fragment.
            documentState.documentConnection = documentConnector
        } catch (e: Throwable) {
            // The fragment is not a ComposePdfFragment, so the state stays unconnected.
        }

        // Commit the transaction.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.pspdf__compose_fragment_container, fragment)
            .commit()
    }
}
