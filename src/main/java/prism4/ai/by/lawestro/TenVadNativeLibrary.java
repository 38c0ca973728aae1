/*
 * Declares the JNA binding to the native ten_vad functions: it creates and destroys a handle by
 * reference, processes short audio samples into probability and flag outputs, and reads the
 * version.
 */
package prism4.ai.by.lawestro;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

public interface TenVadNativeLibrary extends Library {

  int ten_vad_create(PointerByReference vadHandle, int hopSize, float threshold);

  int ten_vad_destroy(PointerByReference vadHandle);

  int ten_vad_process(
          Pointer vadHandle,
          short[] audio,
          int audioLength,
          float[] probability,
          int[] flag);

  String ten_vad_get_version();
}
