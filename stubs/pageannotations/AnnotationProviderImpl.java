// Stand-in for the PDF SDK's internal annotation provider: reads a page's link annotations with Apache PDFBox.
package pageannotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.UriAction;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads only the link annotations of a page from the PDFBox document, and caches each page's list
 * as unmodifiable after the first read, with the document as the lock. URI actions become a
 * UriAction. Go-to actions and named or page destinations resolve to a GoToAction with a page
 * index, and any other action gives a null action. An IOException ends the page's list at the link
 * where it happened, and that shorter list is cached.
 */
public class AnnotationProviderImpl implements AnnotationProvider {
    private final PDDocument pdf;
    private final Map<Integer, List<Annotation>> pages = new HashMap<>();

    public AnnotationProviderImpl(@NonNull PDDocument pdf) {
        this.pdf = pdf;
    }

    @NonNull
    @Override
    public List<Annotation> getAnnotations(int pageIndex) {
        synchronized (pdf) {
            List<Annotation> annotations = pages.get(pageIndex);
            if (annotations == null) {
                annotations = Collections.unmodifiableList(readLinks(pageIndex));
                pages.put(pageIndex, annotations);
            }
            return annotations;
        }
    }

    @NonNull
    public Observable<List<Annotation>> getAnnotationsAsync(int pageIndex) {
        return Observable.fromCallable(() -> getAnnotations(pageIndex)).subscribeOn(Schedulers.io());
    }

    private List<Annotation> readLinks(int pageIndex) {
        List<Annotation> links = new ArrayList<>();
        try {
            for (PDAnnotation annotation : pdf.getPage(pageIndex).getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink)) continue;
                PDAnnotationLink link = (PDAnnotationLink) annotation;
                PDRectangle r = link.getRectangle();
                if (r == null) continue;
                RectF box = new RectF(r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY());
                links.add(new LinkAnnotation(pageIndex, box, action(link)));
            }
        } catch (IOException ignored) {
            // A page whose annotations can't be read shows none.
        }
        return links;
    }

    private Action action(PDAnnotationLink link) throws IOException {
        PDAction action = link.getAction();
        if (action instanceof PDActionURI) return new UriAction(((PDActionURI) action).getURI());
        PDDestination destination = action instanceof PDActionGoTo ? ((PDActionGoTo) action).getDestination() : link.getDestination();
        if (destination instanceof PDNamedDestination) {
            destination = pdf.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
        }
        if (destination instanceof PDPageDestination) {
            int pageIndex = ((PDPageDestination) destination).retrievePageNumber();
            if (pageIndex >= 0) return new GoToAction(pageIndex);
        }
        return null;
    }
}
