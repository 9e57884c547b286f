// Stand-in for the PDF SDK's entry class: the registry of analytics clients.
package com.pspdfkit;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.analytics.AnalyticsClient;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PSPDFKit {

    // Held strongly: callers may keep their client only in a weak reference.
    private static final Set<AnalyticsClient> analyticsClients = new CopyOnWriteArraySet<>();

    private PSPDFKit() {
    }

    public static boolean addAnalyticsClient(@NonNull AnalyticsClient client) {
        return analyticsClients.add(client);
    }

    public static boolean removeAnalyticsClient(@NonNull AnalyticsClient client) {
        return analyticsClients.remove(client);
    }

    /** Sends an event ("load_document", "change_page") to every registered client. */
    public static void sendAnalyticsEvent(@NonNull String event, @Nullable Bundle data) {
        for (AnalyticsClient client : analyticsClients) {
            client.onEvent(event, data);
        }
    }
}
