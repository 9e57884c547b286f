// Stand-in for the PDF SDK's theme modes: the default look or night (inverted colours).
package com.pspdfkit.configuration.theming;

public enum ThemeMode {
    DEFAULT,
    NIGHT
}
