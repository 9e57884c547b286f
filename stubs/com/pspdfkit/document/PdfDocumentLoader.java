// Stand-in for the PDF SDK's document loader: reads the whole PDF and opens it with Apache PDFBox.
package com.pspdfkit.document;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.document.providers.DataProvider;

import org.apache.pdfbox.Loader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PdfDocumentLoader {
    static {
        // PDFBox draws with Java 2D, without a display.
        System.setProperty("java.awt.headless", "true");
    }

    private PdfDocumentLoader() {
    }

    /** Opens synchronously; throws when the bytes are no PDF or the password is wrong. */
    @NonNull
    public static PdfDocument openDocument(@NonNull Context context, @NonNull DocumentSource source) throws IOException {
        byte[] bytes;
        String uid = null;
        DataProvider provider = source.getDataProvider();
        if (provider != null) {
            bytes = provider.read(provider.getSize(), 0);
            uid = provider.getUid();
        } else {
            try (InputStream in = context.getContentResolver().openInputStream(source.uri)) {
                if (in == null) throw new FileNotFoundException(String.valueOf(source.uri));
                bytes = in.readAllBytes();
            }
        }
        return new PdfDocument(
                Loader.loadPDF(bytes, source.password == null ? "" : source.password),
                source,
                uid == null || uid.isEmpty() ? md5(bytes) : uid);
    }

    @NonNull
    public static PdfDocument openDocument(@NonNull Context context, @NonNull Uri uri) throws IOException {
        return openDocument(context, new DocumentSource(uri));
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
