// Stand-in for the PDF SDK's bookmark provider: the document's bookmarks, kept in memory, with listeners.
package com.pspdfkit.bookmarks;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BookmarkProvider {

    public interface BookmarkListener {
        void onBookmarksChanged(@NonNull List<Bookmark> bookmarks);
    }

    private final List<Bookmark> bookmarks = new ArrayList<>();
    private final List<BookmarkListener> listeners = new CopyOnWriteArrayList<>();

    /** The live list: changes made to it directly reach no listener. */
    @NonNull
    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public boolean addBookmark(@NonNull Bookmark bookmark) {
        bookmarks.add(bookmark);
        notifyListeners();
        return true;
    }

    public boolean removeBookmark(@NonNull Bookmark bookmark) {
        if (!bookmarks.remove(bookmark)) return false;
        notifyListeners();
        return true;
    }

    public void addBookmarkListener(@NonNull BookmarkListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeBookmarkListener(@NonNull BookmarkListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        List<Bookmark> snapshot = new ArrayList<>(bookmarks);
        for (BookmarkListener listener : listeners) {
            listener.onBookmarksChanged(snapshot);
        }
    }
}
