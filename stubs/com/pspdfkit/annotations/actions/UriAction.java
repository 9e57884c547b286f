// Stand-in for the PDF SDK's URI action of a link.
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UriAction extends Action {
    @Nullable private final String uri;

    public UriAction(@Nullable String uri) {
        this.uri = uri;
    }

    @Nullable
    public String getUri() {
        return uri;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.URI;
    }
}
