// Stand-in for datatransport's MetadataBackendRegistry.
package unnamed;

import android.content.Context;

public final class ContextBoundLoader {
    public final Context context;
    public final LoaderSource source;

    public ContextBoundLoader(Context context, LoaderSource source) {
        this.context = context;
        this.source = source;
    }
}
