package unnamed;

import com.sun.jna.Native;

import prism4.ai.by.lawestro.TenVadNativeLibrary;

/**
 * Loads the native TEN-VAD library once per process. The library is looked up by JNA under the
 * name "ten_vad" (libten_vad.so), so it must be packaged with the app or on jna.library.path.
 */
public final class TenVadLoader {
    /**
     * Runs on first use of the class. If the library is missing, that use fails, and later uses
     * fail too.
     */
    public static final TenVadNativeLibrary library = Native.load("ten_vad", TenVadNativeLibrary.class);

    private TenVadLoader() {
    }
}
