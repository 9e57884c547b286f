// Stand-in for ML Kit's language identifier: detects the language of a text with the Optimaize
// language detector (its built-in profiles) off the main thread and answers through a Play services Task.
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.base.Optional;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LanguageIdentifier {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static LanguageDetector detector;

    private static synchronized LanguageDetector detector() throws IOException {
        if (detector == null) {
            detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                    .withProfiles(new LanguageProfileReader().readAllBuiltIn())
                    .build();
        }
        return detector;
    }

    /** The language code of the text (such as "en" or "fr"), or "und" when none stands out. */
    public Task<String> identifyLanguage(String text) {
        TaskCompletionSource<String> result = new TaskCompletionSource<>();
        EXECUTOR.execute(() -> {
            try {
                Optional<LdLocale> locale = detector()
                        .detect(CommonTextObjectFactories.forDetectingOnLargeText().forText(text));
                result.setResult(locale.isPresent() ? locale.get().getLanguage() : "und");
            } catch (IOException | RuntimeException e) {
                result.setException(e);
            }
        });
        return result.getTask();
    }

    /** Ends the client; the detector's profiles are shared by every client, so none is held here. */
    public void close() {
    }
}
