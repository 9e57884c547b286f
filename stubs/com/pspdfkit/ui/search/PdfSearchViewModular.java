// Stand-in for the PDF SDK's search view: a search field and the list of results of a document.
package com.pspdfkit.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.utils.PdfLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfSearchViewModular extends LinearLayout {
    private final EditText input;
    private final ArrayAdapter<String> adapter;
    private final List<SearchResult> results = new ArrayList<>();
    @Nullable private PdfDocument document;
    @Nullable private SimpleSearchResultListener listener;

    public PdfSearchViewModular(@NonNull Context context) {
        this(context, null);
    }

    public PdfSearchViewModular(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setHint(R.string.pspdf__search_hint);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener((view, actionId, event) -> {
            search(view.getText().toString());
            return true;
        });
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) listener.onSearchResultSelected(results.get(position));
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * The configuration is ignored in this stub.
     */
    public void setDocument(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration) {
        this.document = document;
    }

    public void setSearchViewListener(@Nullable SimpleSearchResultListener listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
        input.requestFocus();
    }

    public void clearSearch() {
        results.clear();
        adapter.clear();
        if (listener != null) listener.onSearchCleared();
    }

    /** Puts [text] in the search field, and searches it when [search]. */
    public void setInputFieldText(@NonNull String text, boolean search) {
        input.setText(text);
        if (search) search(text);
    }

    private void search(String term) {
        results.clear();
        adapter.clear();
        if (document == null || term.trim().isEmpty()) return;
        if (listener != null) listener.onSearchStarted(term);
        try {
            // The whole document is searched at once on the main thread, and the list fills only
            // afterwards, whereas the SDK's search view searches in the background and shows
            // results as they are found.
            results.addAll(document.search(term));
        } catch (IOException e) {
            PdfLog.e("PSPDFKit.Search", e, "Text of the document can't be read.");
        }
        for (SearchResult result : results) {
            adapter.add(getContext().getString(R.string.pspdf__search_result, document.getPageLabel(result.pageIndex, true), result.snippet));
        }
    }
}
