// Stand-in for the PDF SDK's settings items that a SettingsModePicker can show.
package com.pspdfkit.configuration.settings;

public enum SettingsMenuItemType {
    PAGE_LAYOUT,
    PAGE_TRANSITION,
    SCROLL_DIRECTION
}
