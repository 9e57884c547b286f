// Stand-in for the PDF SDK's internal link item: the highlight of a link, with the resolver that runs its action.
package links;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.ActionResolver;

import pageannotations.LinkAnnotationView;

public class LinkAnnotationItem extends LinkAnnotationView {
    @NonNull public final LinkAnnotation link;
    @NonNull public final ActionResolver actionResolver;

    public LinkAnnotationItem(@NonNull LinkAnnotation link, @NonNull ActionResolver actionResolver) {
        super(link);
        this.link = link;
        this.actionResolver = actionResolver;
    }
}
