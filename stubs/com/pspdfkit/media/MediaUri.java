// Stand-in for the PDF SDK's media Uri: tells whether a link's address points to a video.
package com.pspdfkit.media;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.Locale;

public final class MediaUri {
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".m4v", ".3gp", ".webm", ".mkv", ".mov"};

    private final Uri uri;

    private MediaUri(Uri uri) {
        this.uri = uri;
    }

    @NonNull
    public static MediaUri parse(@NonNull String uri) {
        return new MediaUri(Uri.parse(uri));
    }

    /** A "video" scheme, or a path ending with a video file extension. */
    public boolean isVideoUri() {
        if ("video".equals(uri.getScheme())) return true;
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.ROOT);
        for (String extension : VIDEO_EXTENSIONS) {
            if (path.endsWith(extension)) return true;
        }
        return false;
    }
}
