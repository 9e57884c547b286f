// Stand-in for the PDF SDK's internal RxJava helpers.
package utils;

import androidx.annotation.Nullable;

import io.reactivex.rxjava3.disposables.Disposable;

public final class DisposableUtils {
    private DisposableUtils() {
    }

    public static void dispose(@Nullable Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }
}
