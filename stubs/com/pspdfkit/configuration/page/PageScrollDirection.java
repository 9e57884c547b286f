// Stand-in for the PDF SDK's PageScrollDirection: the direction pages follow each other.
package com.pspdfkit.configuration.page;

public enum PageScrollDirection {
    HORIZONTAL, VERTICAL
}
