// Stand-in for the PDF SDK's PageFitMode: how a page is scaled into the view.
package com.pspdfkit.configuration.page;

public enum PageFitMode {
    FIT_TO_SCREEN, FIT_TO_WIDTH
}
