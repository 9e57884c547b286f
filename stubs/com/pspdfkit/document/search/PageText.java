// Part of the PDF SDK stand-in: a page's text read by Apache PDFBox, with the rectangle of each character.
package com.pspdfkit.document.search;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.UriAction;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PageText {
    private static final Pattern WEB_ADDRESS = Pattern.compile("(https?://|www\\.)[^\\s<>\"]+[^\\s<>\".,;:!?)]");

    @NonNull public final String text;
    /** The rectangle of each character of [text] in PDF points; null for spaces and line ends. */
    private final List<RectF> charRects;

    private PageText(String text, List<RectF> charRects) {
        this.text = text;
        this.charRects = charRects;
    }

    @NonNull
    public static PageText extract(@NonNull PDDocument pdf, int pageIndex) throws IOException {
        float pageHeight = pdf.getPage(pageIndex).getCropBox().getHeight();
        StringBuilder text = new StringBuilder();
        List<RectF> rects = new ArrayList<>();
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String string, List<TextPosition> positions) {
                for (TextPosition p : positions) {
                    float baseline = pageHeight - p.getYDirAdj();
                    RectF rect = new RectF(p.getXDirAdj(), baseline, p.getXDirAdj() + p.getWidthDirAdj(), baseline + p.getHeightDir());
                    for (int i = 0; i < p.getUnicode().length(); i++) {
                        text.append(p.getUnicode().charAt(i));
                        rects.add(rect);
                    }
                }
            }

            @Override
            protected void writeWordSeparator() {
                text.append(' ');
                rects.add(null);
            }

            @Override
            protected void writeLineSeparator() {
                text.append('\n');
                rects.add(null);
            }
        };
        stripper.setSortByPosition(true);
        stripper.setStartPage(pageIndex + 1);
        stripper.setEndPage(pageIndex + 1);
        stripper.writeText(pdf, Writer.nullWriter());
        return new PageText(text.toString(), rects);
    }

    /** The rectangles of text[start, end), one a line. */
    @NonNull
    public List<RectF> rects(int start, int end) {
        List<RectF> lines = new ArrayList<>();
        RectF line = null;
        for (int i = start; i < end; i++) {
            RectF rect = charRects.get(i);
            if (rect == null) continue;
            if (line != null && Math.abs(line.top - rect.top) < line.height() / 2) {
                line.union(rect);
            } else {
                line = new RectF(rect);
                lines.add(line);
            }
        }
        return lines;
    }

    /** The result for text[start, end) of the page, with up to 30 characters either side. */
    @NonNull
    public SearchResult searchResult(int pageIndex, int start, int end) {
        int from = Math.max(0, start - 30);
        int to = Math.min(text.length(), end + 30);
        // The snippet stays a plain trimmed String, with line ends turned to spaces, whereas the
        // SDK's SearchResult carries a preview object that also marks where the match lies within
        // it.
        String snippet = text.substring(from, to).replace('\n', ' ').trim();
        return new SearchResult(pageIndex, new TextBlock(text.substring(start, end), rects(start, end)), snippet);
    }

    /** Links for the web addresses written in the text, one a line they cover. */
    @NonNull
    public List<LinkAnnotation> webLinks(int pageIndex) {
        List<LinkAnnotation> links = new ArrayList<>();
        Matcher m = WEB_ADDRESS.matcher(text);
        while (m.find()) {
            String address = m.group().startsWith("www.") ? "http://" + m.group() : m.group();
            for (RectF rect : rects(m.start(), m.end())) {
                links.add(new LinkAnnotation(pageIndex, rect, new UriAction(address)));
            }
        }
        return links;
    }
}
