// Stand-in for the PDF SDK's logger: writes to the Android log.
package com.pspdfkit.utils;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PdfLog {
    private PdfLog() {
    }

    public static void d(@NonNull String tag, @NonNull String message) {
        Log.d(tag, message);
    }

    public static void e(@NonNull String tag, @Nullable Throwable throwable, @NonNull String message) {
        Log.e(tag, message, throwable);
    }
}
