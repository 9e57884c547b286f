// Stand-in for the PDF SDK's bookmark: a named page of the document.
package com.pspdfkit.bookmarks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public class Bookmark {
    private final String uuid;
    private final String name;
    private final Integer pageIndex;

    public Bookmark(@NonNull String uuid, @NonNull String name, int pageIndex) {
        this.uuid = uuid;
        this.name = name;
        this.pageIndex = pageIndex;
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }

    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Never null here, as each bookmark gets a page index; the SDK's bookmarks may have none.
     */
    @Nullable
    public Integer getPageIndex() {
        return pageIndex;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Bookmark)) return false;
        Bookmark b = (Bookmark) other;
        return uuid.equals(b.uuid) && name.equals(b.name) && Objects.equals(pageIndex, b.pageIndex);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, name, pageIndex);
    }
}
