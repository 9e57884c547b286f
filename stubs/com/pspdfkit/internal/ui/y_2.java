// Stand-in for the PDF SDK's internal type y_2: the activity's own user interface, hidden and shown with the system bars.
package com.pspdfkit.internal.ui;

import android.view.View;

import androidx.annotation.NonNull;

public class y_2 implements j_2 {
    /** While set, l_2 leaves the system bars as they are. */
    public boolean l;
    private final View userInterface;

    public y_2(@NonNull View userInterface) {
        this.userInterface = userInterface;
    }

    public void hideUserInterface() {
        userInterface.setVisibility(View.GONE);
    }

    public void showUserInterface() {
        userInterface.setVisibility(View.VISIBLE);
    }

    /** Told whether the system bars are hidden; the host's own interface follows through hide and show. */
    public void r(boolean barsHidden) {
    }
}
