// Stand-in for the PDF SDK's go-to action: a link to another page of the document.
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;

public class GoToAction extends Action {
    private final int pageIndex;

    public GoToAction(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.GOTO;
    }
}
