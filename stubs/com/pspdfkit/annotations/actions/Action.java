// Stand-in for the PDF SDK's annotation action.
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;

public abstract class Action {
    @NonNull
    public abstract ActionType getType();
}
