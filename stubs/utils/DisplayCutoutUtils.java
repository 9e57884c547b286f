// Stand-in for the PDF SDK's internal display cutout helpers.
package utils;

import android.app.Activity;
import android.view.WindowInsets;

import androidx.annotation.NonNull;

public final class DisplayCutoutUtils {
    private DisplayCutoutUtils() {
    }

    /** Whether the screen's smaller side is at least [dp] wide. */
    public static boolean isScreenSizeAtLeast(@NonNull Activity activity, int dp) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= dp;
    }

    /** Whether the display has a cutout that content should keep out of. */
    public static boolean shouldAvoidCutout(@NonNull Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
