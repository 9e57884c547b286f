package torlero;

import android.graphics.Canvas;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.media.MediaUri;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import actions.ActionResolverHolder;
import formatting.AnnotationFormatter;
import links.LinkAnnotationItem;
import listeners.LinkAnnotationListener;
import pageannotations.AnnotationProviderImpl;
import pageannotations.LinkAnnotationView;
import pageview.DefaultPageAnnotationSource;
import pageview.DefaultPageStateProvider;
import pageview.PageSubview;
import pageview.PdfPageView;
import pageview.PdfViewController;
import utils.AnnotationUtils;
import utils.DisposableUtils;

/**
 * A PageSubview that is responsible to render links to the page.
 */
public final class LinkAnnotationSubview extends PageSubview
        implements AnnotationProvider.OnAnnotationUpdatedListener {
    public final PageAnnotationSource linkRenderer;
    public final AnnotationFormatter annotationFormatter;
    public final PageStateProvider linkProvider;

    /**
     * Every read and write here synchronizes on this list itself, since it is replaced from the
     * load callback while also being drawn and updated.
     */
    public final ArrayList<LinkAnnotationView> linkItems = new ArrayList<>();
    /**
     * Holds every annotation of the page from the last load, not only links. It is null while a
     * load is pending.
     */
    public @Nullable List<Annotation> annotations;

    public final LinkPressListener listener = new LinkPressListener(this);

    // We are caching the matrix used by the items here in order to reuse them.
    public final Matrix screenMatrix = new Matrix();
    /**
     * This is a copy made at construction, so later changes to the configuration's excluded types
     * are not seen.
     */
    public final ArrayList<AnnotationType> excludedTypes;

    public final ActionResolver actionResolver;
    public final boolean videoPlaybackEnabled;

    /**
     * The running load. recycle() and the next load dispose it.
     */
    @Nullable public Disposable subscription;

    public LinkAnnotationSubview(final PdfPageView pageView, ActionResolverHolder actionResolver, DefaultPageStateProvider linkProvider,
                                 DefaultPageAnnotationSource linkRenderer, PdfConfiguration configuration, AnnotationFormatter formatter) {
        super(pageView);
        this.actionResolver = actionResolver;
        this.linkProvider = linkProvider;
        this.linkRenderer = linkRenderer;
        this.videoPlaybackEnabled = configuration.isVideoPlaybackEnabled();
        excludedTypes = new ArrayList<>(configuration.getExcludedAnnotationTypes());
        this.annotationFormatter = formatter;
    }

    /**
     * Draws links on the given canvas.
     *
     * @param canvas the target canvas.
     * @return true if there were any links drawn and false in other case.
     */
    public final boolean drawLinks(final Canvas canvas) {
        synchronized (linkItems) {
            // Returns true only when at least one item exists, even if that item draws nothing.
            if (linkItems.size() > 0) {
                for (final LinkAnnotationView item : linkItems) {
                    item.draw(pageView.getContext(), canvas);
                }

                return true;
            }

            return false;
        }
    }

    public final void loadLinkAnnotations() {
        // state is read once into a local, so the check and the use below see the same controller.
        final PdfViewController pdfState = state;
        if (pdfState == null) {
            throw new IllegalStateException("Trying to load the annotations in AnnotationsSubview "
                    + "while the State is not initialized, meaning that the view was never bound to the page, or "
                    + "already recycled.");
        }

        // The old list is cleared first, so annotations is never left holding a previous page's
        // result while the new load runs. A load still running is disposed, so its late result
        // can't replace the new one.
        annotations = null;
        DisposableUtils.dispose(subscription);
        subscription = ((AnnotationProviderImpl) pdfState.document.getAnnotationProvider())
                .getAnnotationsAsync(pdfState.pageIndex)
                .doOnNext(a -> this.annotations = a)
                .flatMap(Observable::fromIterable)
                .filter(this::isLinkCandidate)
                .map(annotation -> {
                    if (annotation.getType() == AnnotationType.LINK) {
                        return new LinkAnnotationItem((LinkAnnotation) annotation, actionResolver);
                    }
                    return new LinkAnnotationView(annotation);
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    PdfLog.d("PSPDFKit.PdfView", "Link annotations retrieved.");
                    synchronized (linkItems) {
                        linkItems.clear();
                        linkItems.addAll(list);
                    }
                    //update link's screen rect right after retrieving annotations
                    updateLinkRects();

                    //re-render link overlay after update link's screen rect
                    pageView.invalidate();

                }, e -> {
                    // Errors are only logged, and linkItems keeps whatever it held before.
                    PdfLog.e("PSPDFKit.PdfView", e, "Exception while retrieving link annotations.");
                });
    }

    /**
     * Updates screen coordinates of the items.
     */
    public final void updateLinkRects() {
        synchronized (linkItems) {
            // One matrix is fetched into the cached screenMatrix and shared by all items. Holding
            // the lock keeps the list from changing mid-loop.
            pageView.pageState.getScreenMatrix(screenMatrix);
            for (final LinkAnnotationView linkItem : linkItems) {
                linkItem.bounds.updateScreenRect(screenMatrix);
            }
        }
    }

    /**
     * Gets the listener of this subview.
     *
     * @return the listener of this subview.
     */
    public final LinkAnnotationListener getListener() {
        return listener;
    }

    /**
     * Reloads the annotations when the updated annotation is on the bound page.
     *
     * @param annotation the annotation that was updated.
     */
    @Override
    public void onAnnotationUpdated(Annotation annotation) {
        final PdfViewController pdfState = state;
        // Reloads only when the view is bound and the update is on this page. Updates for other
        // pages are ignored.
        if (pdfState != null && pdfState.pageIndex == annotation.getPageIndex()) {
            loadLinkAnnotations();
        }
    }

    @Override
    public void onAnnotationCreated(Annotation annotation) {
        // Intentionally do nothing.
    }

    @Override
    public void onAnnotationRemoved(Annotation annotation) {
        // Intentionally do nothing.
    }

    @Override
    public void onAnnotationZOrderChanged(int pageIndex, List<Annotation> oldOrder, List<Annotation> newOrder) {
        // Intentionally do nothing.
    }

    @Override
    public void recycle() {
        // state is cleared first, so a later onAnnotationUpdated does nothing and
        // loadLinkAnnotations throws.
        state = null;
        DisposableUtils.dispose(subscription);
        subscription = null;
        synchronized (linkItems) {
            linkItems.clear();
        }
    }

    /**
     * @return True if the annotation is a valid link candidate, false if not.
     */
    public final boolean isLinkCandidate(final Annotation annotation) {
        // Filter out excluded annotation types.
        if (excludedTypes.contains(annotation.getType()) || !AnnotationUtils.isSupported(annotation)) {
            return false;
        }

        // Filter out link annotations that have video actions attached and video playback is disabled.
        if (annotation.getType() == AnnotationType.LINK) {
            final LinkAnnotation linkAnnotation = (LinkAnnotation) annotation;
            // A link is dropped only when playback is disabled and its URI action has a non-null
            // URI that parses as a video.
            if (!videoPlaybackEnabled
                    && linkAnnotation.getAction() instanceof UriAction
                    && ((UriAction) linkAnnotation.getAction()).getUri() != null) {
                final UriAction action = (UriAction) linkAnnotation.getAction();
                if (MediaUri.parse(action.getUri()).isVideoUri()) {
                    return false;
                }
            }
        } else {
            // Treat all other types of link candidates as non-links.
            return false;
        }
        // Otherwise it's a valid link candidate.
        return true;
    }

}
