// Stand-in for the PDF SDK's Compose helpers: the document manager, the fragment container view and the activity check.
package com.pspdfkit.jetpack.compose

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.pspdfkit.R
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.listeners.DocumentListener

/** The listeners a document view hands to its fragment. */
class DocumentManager(
    val documentListener: DocumentListener? = null,
    val annotationListener: AnnotationProvider.OnAnnotationUpdatedListener? = null,
)

fun getDefaultDocumentManager() = DocumentManager()

class NonFragmentActivityException : IllegalStateException("A document view must be composed in a FragmentActivity")

/** The container the document view's fragment is put in. */
fun documentViewFactory(context: Context): View =
    FrameLayout(context).apply { id = R.id.pspdf__compose_fragment_container }

fun imageDocumentViewFactory(context: Context): View = documentViewFactory(context)
