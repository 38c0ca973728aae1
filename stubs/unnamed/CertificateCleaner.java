// Stands in for OkHttp's CertificateChainCleaner (the abstract chain cleaner).
package unnamed;

import java.util.List;

public abstract class CertificateCleaner {
    public abstract List clean(String hostname, List chain);

    /** kotlinx.coroutines' foldCopies: the parent context with the added one (compile-only copy semantics). */
    public static ExecutionContext foldContexts(ExecutionContext original, ExecutionContext appended, boolean isNewCoroutine) {
        return appended == null ? original : original.plus(appended);
    }

    /** kotlinx.coroutines' updateUndispatchedCompletion: no undispatched completion is tracked here. */
    public static UndispatchedScope undispatchedCompletion(Continuation continuation, ExecutionContext context, Object oldValue) {
        // Always null; kotlinx.coroutines looks one up when the context is marked.
        return null;
    }

    /** androidx.savedstate's SavedStateReader.getSavedState: the bundle stored under key. */
    public static android.os.Bundle getBundle(String key, android.os.Bundle state) {
        return state.getBundle(key);
    }
}
