// Stand-in for the PDF SDK's analytics client interface.
package com.pspdfkit.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AnalyticsClient {
    void onEvent(@NonNull String event, @Nullable Bundle data);
}
