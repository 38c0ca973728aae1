package unnamed;

import android.media.Image;
import android.media.ImageReader;

/** Drops every offscreen frame so the reader's queue never fills. */
public final class FrameDrainListener implements ImageReader.OnImageAvailableListener {
    public FrameDrainListener() {
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // acquireLatestImage drops the older queued images. Closing returns the buffer, which
        // keeps the reader from stalling once maxImages are held.
        Image image = reader.acquireLatestImage();
        if (image != null) {
            image.close();
        }
    }
}
