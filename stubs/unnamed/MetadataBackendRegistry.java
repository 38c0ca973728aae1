// Stand-in for datatransport's MetadataBackendRegistry.
package unnamed;

import android.content.Context;

public final class MetadataBackendRegistry {
    public final Context context;
    public final CreationContextFactory source;

    public MetadataBackendRegistry(Context context, CreationContextFactory source) {
        this.context = context;
        this.source = source;
    }
}
