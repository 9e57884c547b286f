// Stand-in for the PDF SDK's annotation types: the stand-in reads link annotations only.
package com.pspdfkit.annotations;

public enum AnnotationType {
    LINK
}
