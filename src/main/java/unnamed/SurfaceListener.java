package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import prism4.ai.by.lawestro.AgentBrowserPlugin;

/** Follows the live view's texture: a ready surface is attached, a gone one detached. */
public final class SurfaceListener implements TextureView.SurfaceTextureListener {
    public final AgentBrowserPlugin plugin;
    public final TextureView view;

    public SurfaceListener(AgentBrowserPlugin plugin, TextureView view) {
        this.plugin = plugin;
        this.view = view;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A texture of a view that was already replaced is not used.
        if (plugin.textureView != view) {
            return;
        }
        PixelBounds bounds = plugin.pixelBounds;
        if (bounds != null) {
            // The buffer matches the live view's pixel size; without bounds, the texture keeps its
            // default size.
            surfaceTexture.setDefaultBufferSize(bounds.width, bounds.height);
        }
        plugin.textureSurface = new Surface(surfaceTexture);
        // Marked ready before tryAttachLiveView so the attach sees the surface.
        plugin.surfaceReady = true;
        plugin.tryAttachLiveView();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (plugin.textureView != view) {
            return;
        }
        plugin.sendResizeLiveView();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // A replaced view's texture is not handled here. Returning true still lets TextureView
        // release it.
        if (plugin.textureView == view) {
            plugin.surfaceReady = false;
            plugin.detachRemoteLiveView();
            Surface surface = plugin.textureSurface;
            // Cleared before release, so the plugin never holds a released Surface.
            plugin.textureSurface = null;
            if (surface != null) {
                surface.release();
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
