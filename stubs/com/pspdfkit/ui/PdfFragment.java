// Stand-in for the PDF SDK's PdfFragment: shows a document's pages as images and reports loads, page changes and taps.
package com.pspdfkit.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.PdfLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pageview.PdfPageView;

/**
 * Pages are laid out as a RecyclerView of one-page or two-page spreads, and taps on links are
 * answered, with no zooming, text selection or annotation editing, all of which the SDK's
 * PdfFragment offers.
 */
public class PdfFragment extends Fragment implements ActionResolver {
    private static final String ARG_URI = "pspdf__document_uri";
    private static final String STATE_PAGE_INDEX = "pspdf__page_index";

    private final List<DocumentListener> documentListeners = new CopyOnWriteArrayList<>();
    private final List<PdfDrawableProvider> drawableProviders = new CopyOnWriteArrayList<>();
    private final Runnable redraw = this::redraw;
    /** The pages shown together: one each, or two side by side. */
    private final List<int[]> spreads = new ArrayList<>();
    @Nullable private PdfDocument document;
    private PdfConfiguration configuration = new PdfConfiguration.Builder().build();
    private int pageIndex;
    private boolean loadReported;
    @Nullable private RecyclerView pages;
    @Nullable private LinearLayoutManager layoutManager;

    @NonNull
    public static PdfFragment newInstance(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration) {
        PdfFragment fragment = new PdfFragment();
        fragment.document = document;
        fragment.configuration = configuration;
        return fragment;
    }

    /** The document is read from [documentUri] when the fragment is created. */
    @NonNull
    public static PdfFragment newInstance(@NonNull Uri documentUri, @NonNull PdfConfiguration configuration) {
        PdfFragment fragment = new PdfFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_URI, documentUri);
        fragment.setArguments(arguments);
        fragment.configuration = configuration;
        return fragment;
    }

    public void addDocumentListener(@NonNull DocumentListener listener) {
        if (!documentListeners.contains(listener)) documentListeners.add(listener);
    }

    public void removeDocumentListener(@NonNull DocumentListener listener) {
        documentListeners.remove(listener);
    }

    public void addDrawableProvider(@NonNull PdfDrawableProvider provider) {
        if (drawableProviders.contains(provider)) return;
        drawableProviders.add(provider);
        provider.addOnDrawablesChangedListener(redraw);
        redraw();
    }

    public void removeDrawableProvider(@NonNull PdfDrawableProvider provider) {
        drawableProviders.remove(provider);
        provider.removeOnDrawablesChangedListener(redraw);
        redraw();
    }

    /** The stand-in shows no popup toolbar (pages are read-only): there is nothing to prepare. */
    public void setOnPreparePopupToolbarListener(@Nullable Object listener) {
    }

    /** The stand-in gives long presses no meaning: there is nothing to listen to. */
    public void setOnDocumentLongPressListener(@Nullable Object listener) {
    }

    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    @NonNull
    public PdfConfiguration getConfiguration() {
        return configuration;
    }

    public int getPageCount() {
        return document == null ? 0 : document.getPageCount();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /** Pages are shown fitted and not zoomed. */
    public float getZoomScale(int pageIndex) {
        return 1f;
    }

    /** The pages on screen: those shown with the current page, and in a continuous strip the others in view. */
    @NonNull
    public List<Integer> getVisiblePages() {
        List<Integer> visible = new ArrayList<>();
        if (document == null) return visible;
        if (spreads.isEmpty()) {
            // Not laid out in spreads before the fragment is created.
            visible.add(pageIndex);
            return visible;
        }
        int from = spreadOf(pageIndex);
        int to = from;
        if (configuration.getScrollMode() == PageScrollMode.CONTINUOUS && layoutManager != null) {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            if (first != RecyclerView.NO_POSITION && first <= from && from <= last) {
                from = first;
                to = last;
            }
        }
        for (int spread = from; spread <= to; spread++) {
            for (int page : spreads.get(spread)) visible.add(page);
        }
        return visible;
    }

    public void setPageIndex(int pageIndex, boolean animated) {
        if (document == null || pageIndex < 0 || pageIndex >= document.getPageCount()) return;
        boolean changed = pageIndex != this.pageIndex;
        this.pageIndex = pageIndex;
        if (pages != null) {
            if (animated) pages.smoothScrollToPosition(spreadOf(pageIndex));
            else pages.scrollToPosition(spreadOf(pageIndex));
        }
        if (changed) reportPageChanged();
    }

    @NonNull
    public Bundle getState() {
        Bundle state = new Bundle();
        state.putInt(STATE_PAGE_INDEX, pageIndex);
        return state;
    }

    /** Takes the page of a state from [getState], without reporting a page change. */
    public void setState(@NonNull Bundle state) {
        pageIndex = state.getInt(STATE_PAGE_INDEX, pageIndex);
        if (pages != null) pages.scrollToPosition(spreadOf(pageIndex));
    }

    /** Reports the loaded document to the listeners, then sends "load_document" to the analytics clients. */
    public void onDocumentLoaded(@NonNull PdfDocument document) {
        loadReported = true;
        for (DocumentListener listener : documentListeners) listener.onDocumentLoaded(document);
        PSPDFKit.sendAnalyticsEvent("load_document", new Bundle());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getArguments() == null ? null : getArguments().getParcelable(ARG_URI);
        if (document == null && uri != null) {
            try {
                // The document is opened here on the main thread during onCreate, unlike the SDK's
                // fragment, which loads it in the background. A failure reaches only the listeners
                // added before this point, and the fragment then shows no pages, since no spreads
                // are laid out.
                document = PdfDocumentLoader.openDocument(requireContext(), uri);
            } catch (IOException | RuntimeException e) {
                for (DocumentListener listener : documentListeners) listener.onDocumentLoadFailed(e);
            }
        }
        layOutSpreads();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        boolean horizontal = configuration.getScrollDirection() == PageScrollDirection.HORIZONTAL;
        RecyclerView view = new RecyclerView(inflater.getContext());
        layoutManager = new LinearLayoutManager(inflater.getContext(), horizontal ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false);
        view.setLayoutManager(layoutManager);
        PagerSnapHelper snapHelper = null;
        if (configuration.getScrollMode() == PageScrollMode.PER_PAGE) {
            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(view);
        }
        PagerSnapHelper snap = snapHelper;
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) onScrollSettled(snap);
            }
        });
        view.setAdapter(new SpreadAdapter());
        pages = view;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (document != null) pages.scrollToPosition(spreadOf(pageIndex));
        if (document != null && !loadReported) onDocumentLoaded(document);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pages = null;
        layoutManager = null;
    }

    @Override
    public void executeAction(@NonNull Action action) {
        // Only GoTo and Uri actions are carried out in this stub, and any other action, such as a
        // named or JavaScript action, is ignored, whereas the SDK's fragment resolves those as
        // well.
        if (action instanceof GoToAction) {
            setPageIndex(((GoToAction) action).getPageIndex(), true);
        } else if (action instanceof UriAction && ((UriAction) action).getUri() != null && getContext() != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((UriAction) action).getUri())));
            } catch (ActivityNotFoundException e) {
                PdfLog.e("PSPDFKit.PdfView", e, "No app opens " + ((UriAction) action).getUri());
            }
        }
    }

    private void layOutSpreads() {
        spreads.clear();
        if (document == null) return;
        int pageCount = document.getPageCount();
        boolean twoPages = configuration.getLayoutMode() == PageLayoutMode.DOUBLE
                || (configuration.getLayoutMode() == PageLayoutMode.AUTO
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        int page = 0;
        if (twoPages && configuration.isFirstPageAlwaysSingle() && pageCount > 0) spreads.add(new int[] {page++});
        while (page < pageCount) {
            spreads.add(twoPages && page + 1 < pageCount ? new int[] {page, page + 1} : new int[] {page});
            page += spreads.get(spreads.size() - 1).length;
        }
    }

    private int spreadOf(int pageIndex) {
        for (int i = 0; i < spreads.size(); i++) {
            for (int page : spreads.get(i)) if (page == pageIndex) return i;
        }
        return 0;
    }

    private void onScrollSettled(@Nullable PagerSnapHelper snapHelper) {
        if (layoutManager == null || spreads.isEmpty()) return;
        int position;
        if (snapHelper != null) {
            View snapped = snapHelper.findSnapView(layoutManager);
            position = snapped == null ? RecyclerView.NO_POSITION : layoutManager.getPosition(snapped);
        } else {
            position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) position = layoutManager.findFirstVisibleItemPosition();
        }
        if (position == RecyclerView.NO_POSITION || position == spreadOf(pageIndex)) return;
        pageIndex = spreads.get(position)[0];
        reportPageChanged();
    }

    private void reportPageChanged() {
        if (document == null) return;
        for (DocumentListener listener : documentListeners) listener.onPageChanged(document, pageIndex);
        Bundle data = new Bundle();
        data.putInt("page_index", pageIndex);
        PSPDFKit.sendAnalyticsEvent("change_page", data);
    }

    private void redraw() {
        if (pages == null) return;
        for (int i = 0; i < pages.getChildCount(); i++) {
            ViewGroup spread = (ViewGroup) pages.getChildAt(i);
            for (int j = 0; j < spread.getChildCount(); j++) spread.getChildAt(j).invalidate();
        }
    }

    /** A tap on [page]: the listeners get it with the link there; if none takes it, the link runs. */
    private void onPageTap(PdfPageView page, MotionEvent event) {
        if (document == null) return;
        PointF point = page.toPdfPoint(event.getX(), event.getY());
        LinkAnnotation link = point == null ? null : linkAt(page.getPageIndex(), point);
        for (DocumentListener listener : documentListeners) {
            if (listener.onPageClick(document, page.getPageIndex(), event, point, link)) return;
        }
        if (link != null && link.getAction() != null) executeAction(link.getAction());
    }

    @Nullable
    private LinkAnnotation linkAt(int pageIndex, PointF point) {
        List<Annotation> links = new ArrayList<>(document.getAnnotationProvider().getAnnotations(pageIndex));
        if (configuration.isAutomaticallyGenerateLinks()) {
            try {
                links.addAll(document.getPageText(pageIndex).webLinks(pageIndex));
            } catch (IOException e) {
                PdfLog.e("PSPDFKit.PdfView", e, "Text of page " + pageIndex + " can't be read.");
            }
        }
        for (Annotation link : links) {
            if (link instanceof LinkAnnotation && link.getBoundingBox().contains(point.x, point.y)) return (LinkAnnotation) link;
        }
        return null;
    }

    private final class SpreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return spreads.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout spread = new LinearLayout(parent.getContext());
            boolean strip = configuration.getScrollMode() == PageScrollMode.CONTINUOUS
                    && configuration.getScrollDirection() == PageScrollDirection.VERTICAL;
            spread.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    strip ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(spread) {
            };
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LinearLayout spread = (LinearLayout) holder.itemView;
            spread.removeAllViews();
            int padding = configuration.getPagePadding() / 2;
            int[] pageIndexes = spreads.get(position);
            for (int i = 0; i < pageIndexes.length; i++) {
                int pageIndex = pageIndexes[i];
                PdfPageView page = new PdfPageView(spread.getContext());
                page.setPadding(padding, padding, padding, padding);
                // Two pages meet in the middle, like an open magazine.
                if (pageIndexes.length == 2) page.setHorizontalBias(i == 0 ? 1f : 0f);
                page.bind(document, pageIndex, configuration, drawableProviders);
                GestureDetector taps = new GestureDetector(spread.getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(@NonNull MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(@NonNull MotionEvent e) {
                        onPageTap(page, e);
                        return true;
                    }
                });
                page.setOnTouchListener((v, event) -> taps.onTouchEvent(event));
                spread.addView(page, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
    }
}
