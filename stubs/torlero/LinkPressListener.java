// Stand-in for the PDF SDK's internal listener of presses on the links of a LinkAnnotationSubview.
package torlero;

import androidx.annotation.NonNull;

import listeners.LinkAnnotationListener;

public final class LinkPressListener implements LinkAnnotationListener {
    public final LinkAnnotationSubview subview;

    public LinkPressListener(@NonNull LinkAnnotationSubview subview) {
        this.subview = subview;
    }
}
