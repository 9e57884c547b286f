// Stand-in for the PDF SDK's PdfUiFragment: a PdfFragment for a document Uri, or the picture of an image Uri.
package com.pspdfkit.ui;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pspdfkit.R;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.utils.PdfLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows only the bare PdfFragment, or for an image a plain ImageView with no pages or listeners,
 * whereas the SDK's PdfUiFragment adds its toolbar and other UI around the document.
 */
public class PdfUiFragment extends Fragment {
    static final String ARG_URI = "pspdf__uri";
    static final String ARG_IMAGE = "pspdf__image";

    @Nullable PdfActivityConfiguration configuration;
    @Nullable private PdfFragment pdfFragment;

    /** The fragment showing the document; null for an image. */
    @Nullable
    public PdfFragment getPdfFragment() {
        return pdfFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (configuration == null) configuration = new PdfActivityConfiguration.Builder(requireContext()).build();
        if (!requireArguments().getBoolean(ARG_IMAGE)) {
            pdfFragment = PdfFragment.newInstance(uri(), configuration.getConfiguration());
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (pdfFragment == null) {
            ImageView image = new ImageView(inflater.getContext());
            try (InputStream in = inflater.getContext().getContentResolver().openInputStream(uri())) {
                image.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException | RuntimeException e) {
                PdfLog.e("PSPDFKit.PdfUiFragment", e, "The image can't be read.");
            }
            return image;
        }
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.pspdf__fragment_container);
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pdfFragment != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.pspdf__fragment_container, pdfFragment).commitNow();
        }
    }

    private Uri uri() {
        return requireArguments().getParcelable(ARG_URI);
    }
}
