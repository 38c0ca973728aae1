package unnamed

import java.io.File

/**
 * One stored speech clip (WAV or its Ogg Opus copy) with the metadata written beside it as
 * "<clip>.json".
 */
data class ClipRecord(
    val durationSeconds: Long,
    val file: File,
    val metadataFile: File,
    val peakSpeechProbability: Float,
    val recordedAtMillis: Long,
    val speechDurationMs: Int,
    val speechFrameCount: Int,
    val vadModelVersion: String,
)
