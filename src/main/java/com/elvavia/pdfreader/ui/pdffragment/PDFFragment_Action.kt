package com.elvavia.pdfreader.ui.pdffragment

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LinkAnnotation
import com.pspdfkit.annotations.actions.ActionType
import com.pspdfkit.annotations.actions.UriAction

/**
 * Returns the URI of a link annotation whose action is a [ActionType.URI]
 * action, or null for any other annotation or action.
 */
fun Annotation.getLink(): String? = (this as? LinkAnnotation)
    ?.action
    ?.takeIf { it.type == ActionType.URI }
    ?.let { (it as UriAction).uri }
