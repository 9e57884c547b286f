// Stand-in for the PDF SDK's action types: web links and links to a page of the document.
package com.pspdfkit.annotations.actions;

public enum ActionType {
    URI,
    GOTO
}
