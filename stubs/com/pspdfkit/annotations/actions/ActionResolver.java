// Stand-in for the PDF SDK's action resolver: runs the action of a tapped link.
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;

public interface ActionResolver {
    void executeAction(@NonNull Action action);
}
