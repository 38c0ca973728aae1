/*
 * Owns one native voice-activity-detection instance reached through JNA. The constructor creates
 * it and checks that a non-blank model version is reported. processFrame runs inference on
 * 256-sample frames, and close destroys the instance. Each frame's probability and flag come back
 * through two one-element arrays reused across calls, so calls on one instance must not overlap.
 */
package unnamed;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import prism4.ai.by.lawestro.TenVadNativeLibrary;

public final class VadEngine
implements AutoCloseable {
    public final String modelVersion;
    public final float[] probability;
    public final int[] flags;
    public Pointer handle;

    public VadEngine() {
        this.probability = new float[1];
        this.flags = new int[1];
        PointerByReference reference = new PointerByReference();
        TenVadNativeLibrary tenVadNativeLibrary = TenVadLoader.library;
        tenVadNativeLibrary = TenVadLoader.library;
        // The 256 passed at creation matches the frame length that processFrame requires.
        int n = tenVadNativeLibrary.ten_vad_create(reference, 256, 0.5f);
        Pointer pointer = this.handle = reference.getValue();
        // A non-zero code and a null pointer both count as failure; handle is cleared first, so a
        // later close does nothing.
        if (n != 0 || pointer == null) {
            this.handle = null;
            ErrorReporter.illegalState(StringConcats.concat(n, "TEN-VAD initialization failed with code ", "."));
            throw null;
        }
        String string = tenVadNativeLibrary.ten_vad_get_version();
        if (string != null && string.trim().length() != 0) {
            this.modelVersion = string;
            return;
        }
        // The native instance already exists at this point, so it is destroyed before the error is
        // reported.
        this.close();
        ErrorReporter.illegalState("TEN-VAD returned an invalid model version.");
        throw null;
    }

    @Override
    public final void close() {
        if (this.handle != null) {
            PointerByReference pointerByReference = new PointerByReference(this.handle);
            // handle is cleared before destroy is called, so a second close does nothing even if
            // destroy reports failure.
            this.handle = null;
            TenVadNativeLibrary tenVadNativeLibrary = TenVadLoader.library;
            int n = TenVadLoader.library.ten_vad_destroy(pointerByReference);
            if (n != 0) {
                ErrorReporter.illegalState(StringConcats.concat(n, "TEN-VAD shutdown failed with code ", "."));
                return;
            }
        }
    }

    public final VadResult processFrame(short[] sArray) {
        if (this.handle != null) {
            if (sArray.length == 256) {
                TenVadNativeLibrary tenVadNativeLibrary = TenVadLoader.library;
                int n = sArray.length;
                float[] fArray = this.probability;
                int[] nArray = this.flags;
                int n2 = tenVadNativeLibrary.ten_vad_process(this.handle, sArray, n, fArray, nArray);
                if (n2 != 0) {
                    ErrorReporter.illegalState(StringConcats.concat(n2, "TEN-VAD inference failed with code ", "."));
                    return null;
                }
                n = nArray[0];
                // A result is accepted only when the probability is finite and the flag is exactly
                // 0 or 1: flag 1 with 0.83 gives VadResult(true, 0.83), while flag 2 is rejected.
                if (Float.isFinite(fArray[0]) && (n == 0 || n == 1)) {
                    return new VadResult(n == 1, fArray[0]);
                }
                ErrorReporter.illegalState("TEN-VAD returned an invalid inference result.");
                return null;
            }
            ErrorReporter.illegalArgument("TEN-VAD requires 256 PCM samples per frame.");
            return null;
        }
        ErrorReporter.illegalState("TEN-VAD is closed.");
        return null;
    }
}
