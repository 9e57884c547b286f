// Stand-in for the PDF SDK's document: an Apache PDFBox document with its pages, labels, text and bookmarks.
package com.pspdfkit.document;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.bookmarks.BookmarkProvider;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.document.search.PageText;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pageannotations.AnnotationProviderImpl;

public class PdfDocument {
    private static final int CACHED_BITMAPS = 6;

    private final PDDocument pdf;
    private final PDFRenderer renderer;
    private final DocumentSource documentSource;
    private final String uid;
    /**
     * Starts empty each time a document is opened, because bookmarks stored in the PDF are not
     * read into it, unlike the SDK, which loads a document's saved bookmarks.
     */
    private final BookmarkProvider bookmarkProvider = new BookmarkProvider();
    private final AnnotationProviderImpl annotationProvider;
    private final Map<Integer, PageText> pageTexts = new HashMap<>();
    private final Map<String, Bitmap> bitmaps = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > CACHED_BITMAPS;
        }
    };
    @Nullable private String[] pageLabels;
    private boolean pageLabelsRead;

    PdfDocument(@NonNull PDDocument pdf, @NonNull DocumentSource documentSource, @NonNull String uid) {
        this.pdf = pdf;
        this.renderer = new PDFRenderer(pdf);
        this.documentSource = documentSource;
        this.uid = uid;
        this.annotationProvider = new AnnotationProviderImpl(pdf);
    }

    @NonNull
    public DocumentSource getDocumentSource() {
        return documentSource;
    }

    /** The data provider's uid, or a hash of the PDF's bytes. */
    @NonNull
    public String getUid() {
        return uid;
    }

    public int getPageCount() {
        return pdf.getNumberOfPages();
    }

    @NonNull
    public BookmarkProvider getBookmarkProvider() {
        return bookmarkProvider;
    }

    @NonNull
    public AnnotationProvider getAnnotationProvider() {
        return annotationProvider;
    }

    /** The page's size as shown, rotation applied. */
    @NonNull
    public Size getPageSize(int pageIndex) {
        synchronized (pdf) {
            PDPage page = pdf.getPage(pageIndex);
            PDRectangle box = page.getCropBox();
            boolean turned = page.getRotation() % 180 != 0;
            return turned ? new Size(box.getHeight(), box.getWidth()) : new Size(box.getWidth(), box.getHeight());
        }
    }

    /** The label the PDF gives the page; without one, the page number when [substituteWithPlainLabel], else null. */
    public String getPageLabel(int pageIndex, boolean substituteWithPlainLabel) {
        synchronized (pdf) {
            if (!pageLabelsRead) {
                pageLabelsRead = true;
                try {
                    PDPageLabels labels = pdf.getDocumentCatalog().getPageLabels();
                    if (labels != null) pageLabels = labels.getLabelsByPageIndices();
                } catch (IOException ignored) {
                    // Unreadable labels count as none.
                }
            }
            String label = pageLabels != null && pageIndex < pageLabels.length ? pageLabels[pageIndex] : null;
            if (label != null && !label.isEmpty()) return label;
            return substituteWithPlainLabel ? String.valueOf(pageIndex + 1) : null;
        }
    }

    @NonNull
    public Single<Bitmap> renderPageToBitmapAsync(@NonNull Context context, int pageIndex, int width, int height,
                                                  @NonNull PageRenderConfiguration configuration) {
        return Single.fromCallable(() -> renderPageToBitmap(pageIndex, width, height, configuration.invertColors, configuration.cache))
                .subscribeOn(Schedulers.io());
    }

    /** Renders the page stretched to [width] x [height] pixels; [invertColors] for the night theme. */
    @NonNull
    public Bitmap renderPageToBitmap(int pageIndex, int width, int height, boolean invertColors, boolean cache) throws IOException {
        String key = pageIndex + ":" + width + "x" + height + ":" + invertColors;
        synchronized (pdf) {
            Bitmap cached = cache ? bitmaps.get(key) : null;
            // Each caller gets a bitmap of its own, which it may recycle.
            if (cached != null) return cached.copy(Bitmap.Config.ARGB_8888, false);
            Size size = getPageSize(pageIndex);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            // The renderer clears the page with the background colour.
            graphics.setBackground(Color.WHITE);
            renderer.renderPageToGraphics(pageIndex, graphics, width / size.width, height / size.height);
            graphics.dispose();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            if (invertColors) {
                for (int i = 0; i < pixels.length; i++) pixels[i] ^= 0x00FFFFFF;
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            if (cache) bitmaps.put(key, bitmap.copy(Bitmap.Config.ARGB_8888, false));
            return bitmap;
        }
    }

    /** The page's text with the place of each character. */
    @NonNull
    public PageText getPageText(int pageIndex) throws IOException {
        // Each page's text is cached for the life of the document. The SDK's getPageText gives the
        // page text as a plain String, while this one returns the text with a rectangle for each
        // character.
        synchronized (pdf) {
            PageText text = pageTexts.get(pageIndex);
            if (text == null) {
                text = PageText.extract(pdf, pageIndex);
                pageTexts.put(pageIndex, text);
            }
            return text;
        }
    }

    /** Every place [query] occurs, page by page, ignoring case. */
    @NonNull
    public List<SearchResult> search(@NonNull String query) throws IOException {
        List<SearchResult> results = new ArrayList<>();
        String term = query.trim().toLowerCase(Locale.ROOT);
        if (term.isEmpty()) return results;
        for (int pageIndex = 0; pageIndex < getPageCount(); pageIndex++) {
            PageText text = getPageText(pageIndex);
            String lower = text.text.toLowerCase(Locale.ROOT);
            for (int at = lower.indexOf(term); at >= 0; at = lower.indexOf(term, at + term.length())) {
                results.add(text.searchResult(pageIndex, at, at + term.length()));
            }
        }
        return results;
    }
}
