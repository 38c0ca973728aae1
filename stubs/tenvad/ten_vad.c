/* Stand-in for the TEN-VAD native library (libten_vad.so): the four C functions that
 * prism4.ai.by.lawestro.TenVadNativeLibrary maps through JNA. The real library runs a neural
 * model; this one decides speech from the energy of the frame it is given. A frame's level in
 * dBFS is mapped linearly onto a probability: -50 dBFS and below gives 0, -20 dBFS and above
 * gives 1, so silence stays near 0 and speech-level audio passes the 0.5 threshold.
 *
 * Build: gcc -shared -fPIC -O2 -o libten_vad.so ten_vad.c -lm
 */
#include <math.h>
#include <stddef.h>
#include <stdint.h>
#include <stdlib.h>

#define TEN_VAD_API __attribute__((visibility("default")))

typedef void *ten_vad_handle_t;

struct ten_vad_instance {
    uint32_t magic;
    int hop_size;
    float threshold;
};

#define TEN_VAD_MAGIC 0x54454e56u /* "TENV" */

TEN_VAD_API int ten_vad_create(ten_vad_handle_t *handle, int hop_size, float threshold) {
    if (handle == NULL || hop_size <= 0 || !(threshold >= 0.0f && threshold <= 1.0f)) {
        return -1;
    }
    struct ten_vad_instance *vad = calloc(1, sizeof(*vad));
    if (vad == NULL) {
        return -1;
    }
    vad->magic = TEN_VAD_MAGIC;
    vad->hop_size = hop_size;
    vad->threshold = threshold;
    *handle = vad;
    return 0;
}

TEN_VAD_API int ten_vad_process(ten_vad_handle_t handle, const int16_t *audio_data, int audio_data_length,
                                float *out_probability, int *out_flag) {
    struct ten_vad_instance *vad = handle;
    if (vad == NULL || vad->magic != TEN_VAD_MAGIC || audio_data == NULL || out_probability == NULL
            || out_flag == NULL || audio_data_length != vad->hop_size) {
        return -1;
    }
    double sum = 0.0;
    for (int i = 0; i < audio_data_length; i++) {
        double sample = audio_data[i];
        sum += sample * sample;
    }
    double rms = sqrt(sum / (double) audio_data_length);
    float probability = 0.0f;
    if (rms > 0.0) {
        double dbfs = 20.0 * log10(rms / 32768.0);
        double scaled = (dbfs + 50.0) / 30.0;
        if (scaled < 0.0) {
            scaled = 0.0;
        } else if (scaled > 1.0) {
            scaled = 1.0;
        }
        probability = (float) scaled;
    }
    *out_probability = probability;
    *out_flag = probability >= vad->threshold ? 1 : 0;
    return 0;
}

TEN_VAD_API int ten_vad_destroy(ten_vad_handle_t *handle) {
    if (handle == NULL) {
        return -1;
    }
    struct ten_vad_instance *vad = *handle;
    if (vad == NULL || vad->magic != TEN_VAD_MAGIC) {
        return -1;
    }
    vad->magic = 0;
    free(vad);
    *handle = NULL;
    return 0;
}

TEN_VAD_API const char *ten_vad_get_version(void) {
    return "stand-in-energy-1";
}
