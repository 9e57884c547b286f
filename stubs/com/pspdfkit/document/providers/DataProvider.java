// Stand-in for the PDF SDK's data provider: the source a document's bytes are read from.
package com.pspdfkit.document.providers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface DataProvider {
    long getSize();

    @NonNull
    String getUid();

    @Nullable
    String getTitle();

    /** Reads [size] bytes from [offset]. */
    @NonNull
    byte[] read(long size, long offset);

    void release();
}
