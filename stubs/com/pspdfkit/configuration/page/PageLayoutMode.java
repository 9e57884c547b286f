// Stand-in for the PDF SDK's PageLayoutMode: one page or two side by side (AUTO: two in landscape).
package com.pspdfkit.configuration.page;

public enum PageLayoutMode {
    AUTO, SINGLE, DOUBLE
}
