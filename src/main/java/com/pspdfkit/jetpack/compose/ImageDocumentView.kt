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
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.ImageDocumentLoader
import com.pspdfkit.ui.PdfUiFragmentBuilder
import fragment.ComposePdfFragment

/**
 * Composable that embeds the PDF reader fragment.
 *
 * This function creates an embedded [ComposePdfFragment] inside the provided [Modifier]
 * filled area of the composed view.
 *
 * Since the source is an image, you do not need to remove the annotation toolbar or other UI
 * sections that do not apply to image viewing. Using the ImageDocumentLoader.getDefaultImageDocumentActivityConfiguration
 * will remove these UI components.
 *
 * This function expects the image to be local to the device (e.g. loaded from a file) or to be
 * externally managed using a explicitly provided instance of a [DocumentManager]
 *
 * @param imageUri the URI of the document
 * @param modifier The modifier for the document view
 * @param manager the optional document manager instance
 */
@Composable
fun ImageDocumentView(
    imageUri: Uri,
    modifier: Modifier = Modifier,
    manager: DocumentManager = getDefaultDocumentManager(),
) {

    // As this overload does not require an already available PdfActivityConfiguration instance
    // (as the other overload) we can provide the correct configuration as a default value here.
    val pdfActivityConfiguration = PdfActivityConfiguration.Builder(LocalContext.current).build()
    // Both configurations are built again on each recomposition of this overload. The image
    // configuration is derived from a default one made from the current context, not from one the
    // caller supplies.
    val builderConfiguration = ImageDocumentLoader.getDefaultImageDocumentActivityConfiguration(pdfActivityConfiguration)
    // Delegates to the state overload, so building, connecting and attaching the fragment happen
    // in one place.
    ImageDocumentView(rememberDocumentState(imageUri, builderConfiguration), modifier, manager)

}

/**
 * Composable that embeds the PDF reader fragment.
 *
 * This function creates an embedded [ComposePdfFragment] inside the provided [Modifier]
 * filled area of the composed view.
 *
 * Since the source is an image, you do not need to remove the annotation toolbar or other UI
 * sections that do not apply to image viewing. Using the ImageDocumentLoader.getDefaultImageDocumentActivityConfiguration
 * will remove these UI components.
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
fun ImageDocumentView(
    documentState: DocumentState,
    modifier: Modifier = Modifier,
    manager: DocumentManager = getDefaultDocumentManager(),
) {

    // The fragment is added through supportFragmentManager, so composing this outside a
    // FragmentActivity throws during composition. A context that only wraps an activity also fails
    // the cast.
    val activity = LocalContext.current as? FragmentActivity? ?: throw NonFragmentActivityException()

    // Keyed on the URI and configuration only. Changing either builds a new fragment, which
    // restarts the effect below and replaces the old fragment in the container.
    val fragment = remember(documentState.documentUri, documentState.configuration) {
        // Uses fromImageUri rather than fromUri because the URI points to an image, not a PDF
        // file.
        PdfUiFragmentBuilder
            .fromImageUri(activity, documentState.documentUri)
            .fragmentClass(ComposePdfFragment::class.java)
            .configuration(documentState.configuration)
            .build()
    }

    // The fragment container view; the fragment fills the space given
    // by the modifier from the calling context.
    AndroidView(factory = ::imageDocumentViewFactory, modifier = modifier)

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
