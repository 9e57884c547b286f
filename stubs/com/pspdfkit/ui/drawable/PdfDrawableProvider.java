// Stand-in for the PDF SDK's drawable provider: gives the drawables to draw over each page.
package com.pspdfkit.ui.drawable;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PdfDrawableProvider {
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();

    /** Called on the main thread each time the page is drawn. */
    @NonNull
    public abstract List<? extends PdfDrawable> getDrawablesForPage(@NonNull Context context, @NonNull PdfDocument document, int pageIndex);

    /** Makes the fragments showing this provider draw its pages again. */
    public void notifyDrawablesChanged() {
        for (Runnable listener : changeListeners) listener.run();
    }

    public void addOnDrawablesChangedListener(@NonNull Runnable listener) {
        if (!changeListeners.contains(listener)) changeListeners.add(listener);
    }

    public void removeOnDrawablesChangedListener(@NonNull Runnable listener) {
        changeListeners.remove(listener);
    }
}
