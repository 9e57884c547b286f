// Stand-in for ML Kit language identification (com.google.mlkit.nl.languageid), whose bundled model
// is not served here: the client hands the text on to the Optimaize language detector.
package com.google.mlkit.nl.languageid;

public final class LanguageIdentification {
    private LanguageIdentification() {
    }

    public static LanguageIdentifier getClient() {
        return new LanguageIdentifier();
    }
}
