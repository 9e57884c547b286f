// Stand-in for the PDF SDK's PageScrollMode: page by page or one continuous strip.
package com.pspdfkit.configuration.page;

public enum PageScrollMode {
    PER_PAGE, CONTINUOUS
}
