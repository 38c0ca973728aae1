/*
 * Keeps per-call notification state in the "prism.call_notifications" shared preferences and
 * manages recorded speech clips on disk, and also implements several unrelated library callbacks,
 * with the `kind` byte choosing the branch in `d`. Call pushes go from handleCallPush into
 * handleIncomingCall, which accepts or rejects them using the per-key `last:`, `ended:`, `active:`
 * and `nonce:` entries. The accepted call is then either cancelled (notification plus broadcast)
 * or handed to NotificationHelper. Clip handling pairs each `.wav` or `.ogg` file with a `.json`
 * sidecar that listRecordings validates and prunes, and compressClip re-encodes WAV into Ogg Opus.
 * The instance methods that change state are `@Synchronized` on the instance, but the companion
 * helpers they call take no lock.
 */
package unnamed

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.MediaCodec
import android.media.MediaCodecList
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import androidx.work.WorkerParameters
import ee.forgr.capacitor_updater.DownloadService
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import javax.net.ssl.SSLSocket
import kotlinx.coroutines.asCoroutineDispatcher
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import kotlin.math.abs
import kotlin.random.Random
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.json.JSONObject
import prism4.ai.by.lawestro.AgentBrowserService
import prism4.ai.by.lawestro.IncomingCallRingtoneService

/**
 * Of the overrides, only `d` reads `kind`; the rest behave the same for every instance.
 */
class CallNotificationHelper(val kind: Byte) : ComponentFactory, CoroutineContextKey, ValueSupplier, WebViewProviderFactory, MenuPresenterCallback, DeferredSocketAdapterFactory, Callback,
    an0 {

    /**
     * If either the stored user or the stored origin differs, stopCallServices wipes the whole
     * store before the new pair is written. The first call always does this, because nothing is
     * stored yet and getUserId returns null.
     */
    @Synchronized
    fun setCallUser(context: Context, userId: String, origin: String) {
        if (
            getUserId(context) != userId || getOrigin(context) != origin
        ) {
            stopCallServices(context)
        }
        // The pair is written after the clear in stopCallServices, so it survives, and `commit`
        // makes it visible to getUserId and getOrigin as soon as this returns.
        context.getSharedPreferences("prism.call_notifications", Context.MODE_PRIVATE)
            .edit()
            .putString("userId", userId)
            .putString("origin", origin)
            .commit()
    }

    /**
     * Pushes are dropped while no origin is stored, which includes the time after stopCallServices
     * clears the store. A "ring" is also dropped when the cookie for that origin carries no
     * session token; an "end" still goes through.
     */
    @Synchronized
    fun handleCallPush(context: Context, data: HashMap<String, String>) {
        val origin = getOrigin(context)
        if (origin == null) {
            return
        }
        if (
            data["action"] == "ring" && !RecordingPrefs.hasSessionToken(RecordingPrefs.getCookie(origin))
        ) {
            return
        }
        // A null result covers both a payload that does not parse and a message that
        // handleIncomingCall rejects as stale or repeated.
        val call = handleIncomingCall(context, data) ?: return
        if (call.action == "end") {
            val key = call.key()
            IncomingCallRingtoneService.stopRingtone(key)
            // Every path cancels with the call key as tag and the same id, 0x1005, so it removes
            // exactly the notification posted for that call.
            context.getSystemService(
                NotificationManager::class.java,
            ).cancel(key, 0x1005)
            val intent = Intent("prism4.ai.by.lawestro.CALL_NOTIFICATION_CHANGED")
            // Setting the package keeps the broadcast inside this app.
            intent.setPackage(context.packageName)
            context.sendBroadcast(
                intent.putExtra("prism.call.key", key),
            )
        } else {
            NotificationHelper.scheduleIncomingCall(context, call)
        }
    }

    /**
     * Orders messages per call key. Example with `last:`=1000 stored: a ring at 1000 is rejected,
     * an end at 1000 is accepted if the call has not ended yet, and an end at 1000 after the end
     * flag is set is rejected. Anything issued after 1000 passes this step.
     */
    @Synchronized
    fun handleIncomingCall(
        context: Context,
        data: HashMap<String, String>,
    ): CallNotification? {
        val now = System.currentTimeMillis()
        val call = RecordingPrefs.parseCallPayload(data, getUserId(context), now) ?: return null
        val preferences = context.getSharedPreferences(
            "prism.call_notifications", Context.MODE_PRIVATE,
        )
        // The default of 0 lets the first message for a key pass the ordering test whenever
        // issuedAt is positive.
        val last = preferences.getLong("last:${call.key()}", 0)
        val existing = getCall(context, call.key())
        // A repeated ring for a call that is still showing only moves its timestamp forward.
        if (
            call.action == "ring"
            && existing != null
            && !preferences.getBoolean("ended:${call.key()}", false)
        ) {
            // `maxOf` keeps `last:` from moving backwards when repeated rings arrive out of order.
            preferences.edit().putLong("last:${call.key()}", maxOf(last, call.issuedAt)).commit()
            return existing
        }
        // This is reached only when no active entry exists or the call has ended; a ring for an
        // ended key is suppressed until pruning removes the flag.
        if (
            preferences.getBoolean(
                "ended:${call.key()}",
                false,
            ) && call.action == "ring"
        ) {
            return null
        }
        if (
            call.issuedAt <= last
            && (
                call.issuedAt != last || call.action != "end"
                    || preferences.getBoolean("ended:${call.key()}", false)
            )
        ) {
            return null
        }
        var editor = preferences.edit()
        // Pruning is keyed on `last:` entries older than 180,000 ms (three minutes). Each one
        // takes its `ended:`, `active:` and `nonce:` siblings with it. Example: a `last:` written
        // 200,000 ms ago is removed along with the other three.
        preferences.all.forEach { entry ->
            val key = entry.key.toString()
            val value = entry.value
            // Only Long values count, so a `last:` entry of any other type is never pruned.
            if (key.startsWith("last:") && value is Long && now - value > 180_000) {
                val stored = key.removePrefix("last:")
                editor = editor.remove(key)
                    .remove("ended:$stored")
                    .remove("active:$stored")
                    .remove("nonce:$stored")
            }
        }
        // These puts come after the removals in the same editor, so the current key's state is
        // rewritten even if pruning just dropped it.
        editor = editor.putLong("last:${call.key()}", call.issuedAt)
            .putBoolean("ended:${call.key()}", call.action == "end")
        // Each accepted ring stores a fresh nonce, so intents built by createCallIntent for an
        // earlier ring stop matching in getCallFromIntent.
        if (call.action == "ring") {
            editor = editor.putString(
                "active:${call.key()}", JSONObject(call.toMap()).toString(),
            ).putString("nonce:${call.key()}", UUID.randomUUID().toString())
        } else {
            editor = editor.remove("active:${call.key()}")
                .remove("nonce:${call.key()}")
            // A pending entry is considered only when it parses, belongs to the current user and
            // has not expired. If parsing fails it counts as absent and stays stored.
            val pending = try {
                preferences.getString("pending", null)?.let { value ->
                    JSONObject(value).takeIf {
                        it.optString("userId") == getUserId(context)
                            && it.optLong("expiresAt") > System.currentTimeMillis()
                    }
                }
            } catch (error: Exception) {
                null
            }
            if (pending?.optString("key") == call.key()) {
                editor = editor.remove("pending")
            }
        }
        // One commit applies the pruning and the new state together.
        editor.commit()
        return call
    }

    @Synchronized
    fun stopCallServices(context: Context) {
        // On API 30 and later the service is stopped only when it shows up among the running
        // services as started. `getRunningServices` caps that search at 100 entries.
        if (Build.VERSION.SDK_INT >= 30) {
            val manager = context.getSystemService(ActivityManager::class.java)
            val name = AgentBrowserService::class.java.name
            if (
                manager.getRunningServices(100).any { service ->
                    service.started && service.service.className == name
                }
            ) {
                context.stopService(
                    Intent(context, AgentBrowserService::class.java),
                )
            }
        }
        // Active keys are read before the clear below, because the clear removes the `active:`
        // entries that drive these cancellations.
        NotificationHelper.clearActivityNotifications(context)
        (
            context.getSharedPreferences(
                    "prism.call_notifications",
                    Context.MODE_PRIVATE,
                )
                .all
                .keys
                .filter { key -> key.startsWith("active:") }
                .map { key ->
                    key.removePrefix("active:")
                }
            ).forEach { key ->
            IncomingCallRingtoneService.stopRingtone(key)
            context.getSystemService(
                NotificationManager::class.java,
            ).cancel(key, 0x1005)
            val intent = Intent("prism4.ai.by.lawestro.CALL_NOTIFICATION_CHANGED")
            intent.setPackage(context.packageName)
            context.sendBroadcast(
                intent.putExtra("prism.call.key", key),
            )
        }
        // The clear also removes `userId`, `origin` and `pending`. Until setCallUser runs again,
        // getOrigin returns null and handleCallPush ignores every push.
        context.getSharedPreferences("prism.call_notifications", Context.MODE_PRIVATE)
            .edit()
            .clear()
            .commit()
    }

    @Synchronized
    fun endCall(
        context: Context,
        userId: String,
        platform: String,
        conversationId: String,
    ) {
        // Because `&&` binds tighter than `||`, this reads: wrong user, OR a platform that is
        // neither of the two accepted strings, OR a blank conversation id.
        if (
            getUserId(context) != userId
                || platform != "telegram"
                && platform != "whatsapp"
                || conversationId.isBlank()
        ) {
            return
        }
        // The key is built here from its parts, so cancelling only reaches calls whose `key()`
        // produces the same string.
        val key = "$userId:$platform:$conversationId"
        context.getSharedPreferences(
            "prism.call_notifications",
            Context.MODE_PRIVATE,
        ).edit()
            .remove("active:$key")
            .remove("nonce:$key")
            .putLong("last:$key", System.currentTimeMillis())
            .putBoolean("ended:$key", true)
            .commit()
        IncomingCallRingtoneService.stopRingtone(key)
        context.getSystemService(
            NotificationManager::class.java,
        ).cancel(key, 0x1005)
        val intent = Intent("prism4.ai.by.lawestro.CALL_NOTIFICATION_CHANGED")
        intent.setPackage(context.packageName)
        context.sendBroadcast(
            intent.putExtra("prism.call.key", key),
        )
    }

    /**
     * Before listing, it clears interrupted writes and orphaned sidecars, then drops WAVs that
     * already have an `.ogg`. A clip is kept only if its sidecar validates, it is among the first
     * 96 in name order, and it is no older than 259,200,000 ms (three days). Everything else is
     * deleted together with its sidecar.
     */
    @Synchronized
    fun listRecordings(directory: File, savedAt: Long): Array<ClipRecord> {
        check(directory.exists() || directory.mkdirs()) {
            "Unable to create recording directory."
        }
        deleteStaleFiles(directory)
        removeConvertedClips(directory)
        val files = directory.listFiles(
            FileFilter { file ->
                file.name.endsWith(".wav") || file.name.endsWith(".ogg")
            },
        ) ?: return emptyArray()
        // Sorting by name orders clips by their UTC start time, because createRecordingName begins
        // with the timestamp; newest first, so the 96 kept are the latest.
        Arrays.sort(files, compareByDescending<File> { it.name })
        val records = ArrayList<ClipRecord>()
        for (file in files) {
            val record = loadClipMetadata(file)
            if (record != null) {
                val lastModified = file.lastModified()
                // Keep at most 96 clips that are no older than three days.
                if (records.size < 96 && (lastModified <= 0 || savedAt - lastModified <= 259_200_000L)) {
                    records.add(record)
                    continue
                }
            }
            // When `record` is null, the sidecar path is derived from the clip path.
            deleteClipFiles(record, file)
        }
        return records.toTypedArray()
    }

    @Synchronized
    fun deleteClip(record: ClipRecord?) {
        if (record == null) {
            return
        }
        deleteFile(record.file)
        deleteFile(record.metadataFile)
    }

    /**
     * Deletes every clip-related file by extension, including `.mp4` and `.partial` temporaries,
     * and leaves files with other names alone.
     */
    @Synchronized
    fun removeUnwanted(directory: File) {
        val files = directory.listFiles()
        if (files == null) {
            return
        }
        for (file in files) {
            val verify = file.name
            if (
                verify.endsWith(".wav")
                    || verify.endsWith(".ogg")
                    || verify.endsWith(".json")
                    || verify.endsWith(".partial")
                    || verify.endsWith(".mp4")
            ) {
                deleteFile(file)
            }
        }
    }

    /**
     * Non-WAV clips are returned unchanged. WAVs must be canonical 16 kHz mono 16-bit PCM with a
     * 44-byte header. Encoding runs without the lock; only the final file swap is synchronized, so
     * the source is checked again before it is replaced. With no Opus encoder the original record
     * comes back.
     */
    fun compressClip(record: ClipRecord): ClipRecord? {
        if (!record.file.name.endsWith(".wav")) {
            return record
        }
        val file = record.file
        // The data length is the file length minus the 44-byte header. The 19,200,044 cap allows
        // 19,200,000 data bytes, which at 32,000 bytes per second is 600 s.
        val pcmLength = file.length() - 44
        val valid = pcmLength > 0
            && file.length() <= 19_200_044L
            && pcmLength % 2 == 0L
        if (!valid) {
            throw IOException("Speech clip is not a canonical 16 kHz PCM WAV file.")
        }
        // This holds the PCM byte count, which the header's data size must equal; the sample count
        // is half of it.
        val sampleCount = pcmLength.toInt()
        val samples: ShortArray
        DataInputStream(BufferedInputStream(FileInputStream(file))).use { stream ->
            val header = ByteArray(44)
            stream.readFully(header)
            val buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN)
            // The checks are: RIFF size equals data bytes + 36, fmt chunk size 16, PCM format 1,
            // one channel, 16,000 Hz, 16 bits per sample, and a data chunk whose size equals the
            // byte count.
            if (
                !(
                    String(header, 0, 4, StandardCharsets.US_ASCII) == "RIFF"
                        && buffer.getInt(4) == sampleCount + 36
                        && String(header, 8, 8, StandardCharsets.US_ASCII) == "WAVEfmt "
                        && buffer.getInt(16) == 16
                        && buffer.getShort(20).toInt() == 1
                        && buffer.getShort(22).toInt() == 1
                        && buffer.getInt(24) == 16_000
                        && buffer.getShort(34).toInt() == 16
                        && String(header, 36, 4, StandardCharsets.US_ASCII) == "data"
                        && buffer.getInt(40) == sampleCount
                    )
            ) {
                throw IOException("Speech clip is not a canonical 16 kHz PCM WAV file.")
            }
            samples = ShortArray(sampleCount / 2)
            // Reads at most 4,096 samples (8,192 bytes) per pass and converts them from
            // little-endian into `samples`.
            val bytes = ByteArray(8_192)
            var sample = 0
            while (sample < samples.size) {
                val count = minOf(4_096, samples.size - sample)
                stream.readFully(bytes, 0, count * 2)
                ByteBuffer.wrap(bytes, 0, count * 2)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .asShortBuffer()
                    .get(samples, sample, count)
                sample += count
            }
        }
        require(samples.isNotEmpty()) { "Microphone speech clip is empty." }
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, 16_000, 1)
        format.setInteger(MediaFormat.KEY_BIT_RATE, 24_000)
        // `findEncoderForFormat` returns null when no encoder supports this format. The `let`
        // below is then skipped and the WAV record is returned as is.
        val codec = MediaCodecList(
            MediaCodecList.REGULAR_CODECS,
        ).findEncoderForFormat(format)

        val codecSpecificData = codec?.let { name ->
            val encoder = MediaCodec.createByCodecName(name)
            try {
                encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                encoder.start()
                // Input is padded with silence to whole 320-sample frames.
                val total = ((samples.size + 639) / 320) * 320
                val frames = ArrayList<ByteArray>()
                val info = MediaCodec.BufferInfo()
                var fed = 0
                var codecConfig: ByteArray? = null
                var formatConfig: ByteArray? = null
                var finished = false
                // The two-minute deadline throws IllegalStateException; the `finally` below still
                // releases the encoder.
                val deadline = SystemClock.elapsedRealtime() + 120_000
                while (!finished) {
                    check(SystemClock.elapsedRealtime() < deadline) {
                        "Opus encoding timed out."
                    }
                    if (fed < total) {
                        val index = encoder.dequeueInputBuffer(10_000)
                        if (index >= 0) {
                            val buffer = checkNotNull(encoder.getInputBuffer(index))
                            buffer.clear()
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            // This is 320 samples per frame, which is 20 ms at 16 kHz.
                            val samplesPerFrame = 640 / Short.SIZE_BYTES
                            // Only whole frames that fit the input buffer are queued. Example:
                            // 4,096 free bytes hold 2,048 samples, which is 6 frames or 1,920
                            // samples.
                            val chunk = minOf(
                                total - fed,
                                buffer.remaining() / Short.SIZE_BYTES / samplesPerFrame
                                    * samplesPerFrame,
                            )
                            check(chunk > 0) { "Opus encoder input buffer is too small." }
                            for (offset in fed until fed + chunk) {
                                // Positions past the real samples are filled with silence.
                                buffer.putShort(if (offset < samples.size) samples[offset] else 0)
                            }
                            val completed = fed + chunk == total
                            // Timestamps are in microseconds: fed·1,000,000/16,000, so 1,920
                            // samples fed gives 120,000 µs. The last buffer carries the
                            // end-of-stream flag.
                            encoder.queueInputBuffer(
                                index, 0, chunk * Short.SIZE_BYTES,
                                fed * 1_000_000L / 16_000,
                                if (completed) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0,
                            )
                            fed += chunk
                        }
                    }
                    when (val index = encoder.dequeueOutputBuffer(info, 10_000)) {
                        MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                            // The `csd-0` entry of the output format is kept only as a fallback
                            // when no codec-config buffer arrives. `duplicate()` leaves the
                            // format's buffer position untouched.
                            formatConfig = encoder.outputFormat.getByteBuffer("csd-0")?.let { buffer ->
                                ByteArray(buffer.remaining()).also { data ->
                                    buffer.duplicate().get(data)
                                }
                            }
                        }
                        MediaCodec.INFO_TRY_AGAIN_LATER, MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> Unit
                        else -> {
                            val buffer = checkNotNull(encoder.getOutputBuffer(index))
                            if (info.size > 0) {
                                val frame = ByteArray(info.size)
                                buffer.position(info.offset)
                                buffer.get(frame)
                                // Codec-config buffers are joined together and kept out of the
                                // audio frames.
                                if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                                    codecConfig = (codecConfig ?: ByteArray(0)) + frame
                                } else {
                                    frames.add(frame)
                                }
                            }
                            encoder.releaseOutputBuffer(index, false)
                            // The loop ends only once an output buffer carries the end-of-stream
                            // flag.
                            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                                encoder.stop()
                                finished = true
                            }
                        }
                    }
                }
                // The bytes returned here become `codecSpecificData`, which is written below as
                // the `.ogg` file.
                OggOpusWriter.write(
                    Random.nextInt(),
                    OggOpusWriter.opusHeader(
                        codecConfig ?: formatConfig ?: error("Opus encoder emitted no codec config."),
                    ),
                    samples.size, name, frames,
                )
            } finally {
                encoder.release()
            }
        }
        if (codecSpecificData == null) {
            return record
        }
        return synchronized(this) {
            // Compression ran without the lock, so the source is checked again now that the lock
            // is held.
            check(record.file.isFile) { "Microphone speech clip was removed while it was compressed." }
            val output = File(record.file.parentFile, "${record.file.name.removeSuffix(".wav")}.ogg")
            val temporary = File(output.parentFile, "${output.name}.partial")
            val metadata = File(output.parentFile, "${output.name}.json")
            val metadataTemporary = File(metadata.parentFile, "${metadata.name}.partial")
            val result = ClipRecord(
                record.durationSeconds, output, metadata, record.peakSpeechProbability,
                record.recordedAtMillis, record.speechDurationMs, record.speechFrameCount,
                record.vadModelVersion,
            )
            // The sidecar is renamed into place before the audio. On any failure, all four paths
            // are deleted, the source WAV is kept and the error is rethrown. If a rename goes half
            // through, listRecordings later removes a sidecar without its clip or a clip without a
            // valid sidecar.
            try {
                FileOutputStream(temporary).use { stream -> stream.write(codecSpecificData) }
                // Copying the WAV's modification time keeps listRecordings' three-day age test
                // based on when the clip was recorded.
                temporary.setLastModified(record.file.lastModified())
                writeFileText(metadataTemporary, buildMetadataJson(result).toString())
                metadataTemporary.finalizeFile(metadata)
                temporary.finalizeFile(output)
            } catch (e: Exception) {
                deleteFile(temporary)
                deleteFile(output)
                deleteFile(metadataTemporary)
                deleteFile(metadata)
                throw e
            }
            // The WAV and its sidecar are deleted only after both renames succeed.
            deleteClip(record)
            result
        }
    }

    suspend fun runMigrations(migrations: List<*>, api: InitializerApi) {
        // The list is handed to MigrationsUpdate together with the migrations; whatever clean-ups
        // it holds after `api.a` returns are run in order.
        val cleanUps = ArrayList<MigrationCleanup>()
        api.a(MigrationsUpdate(migrations, cleanUps, null))
        var cleanUpFailure: Throwable? = null
        // Every clean-up runs; later failures are attached to the first one.
        for (cleanUp in cleanUps) {
            try {
                cleanUp.h()
            } catch (e: Throwable) {
                val failure = cleanUpFailure
                if (failure == null) {
                    cleanUpFailure = e
                } else {
                    failure.addSuppressed(e)
                }
            }
        }
        // The first failure is rethrown with any later ones attached as suppressed.
        cleanUpFailure?.let { throw it }
    }

    companion object {
        @JvmField
        var logConfig: CapConfig? = null

        @JvmField
        val TYPE_ONE = CallNotificationHelper(1)

        @JvmField
        val TYPE_TWO = CallNotificationHelper(2)

        @JvmField
        val INSTANCE = TYPE_TWO

        // The coroutine exception-handler key (UncaughtPreHandlerDispatcher); kind 10 has no other role.
        @JvmField
        val key = CallNotificationHelper(10)

        @JvmField
        val TYPE_THREE = CallNotificationHelper(3)

        @JvmField
        val TYPE_FOUR = CallNotificationHelper(4)

        @JvmField
        val TYPE_FIVE = CallNotificationHelper(5)

        @JvmField
        val TYPE_SIX = CallNotificationHelper(6)

        @JvmField
        val TYPE_SEVEN = CallNotificationHelper(7)

        @JvmField
        val NO_STRINGS = arrayOf<String>()

        @JvmField
        val TYPE_NINE = CallNotificationHelper(9)

        @JvmField
        val TYPE_ELEVEN = CallNotificationHelper(11)

        @JvmStatic
        fun registerSuite(javaName: String): CipherSuite {
            val suite = CipherSuite(javaName)
            CipherSuite.d[javaName] = suite
            return suite
        }

        @JvmStatic
        fun createCallIntent(
            context: Context,
            call: CallNotification,
            action: String,
            target: Class<*>,
        ): Intent {
            val intent = Intent(context, target)
            // The data URI differs per action and key. Android compares intent data, not extras,
            // when matching PendingIntents, so each action and each call gets its own
            // PendingIntent.
            intent.setData(Uri.parse("prism4-call://" + action + "/" + Uri.encode(call.key())))
            intent.putExtra("prism.call.key", call.key())
            // The nonce is null when the call has no active ring; getCallFromIntent then rejects
            // the intent.
            intent.putExtra(
                "prism.call.nonce",
                context.getSharedPreferences("prism.call_notifications", Context.MODE_PRIVATE)
                    .getString("nonce:" + call.key(), null),
            )
            intent.putExtra("prism.call.action", action)
            return intent
        }

        @JvmStatic
        fun buildMetadataJson(record: ClipRecord): JSONObject = JSONObject().apply {
            put("schemaVersion", 2)
            put("durationSeconds", record.durationSeconds)
            put("filename", record.file.name)
            put("peakSpeechProbability", record.peakSpeechProbability.toDouble())
            put("recordedAtMillis", record.recordedAtMillis)
            put("speechDurationMs", record.speechDurationMs)
            put("speechFrameCount", record.speechFrameCount)
            put("vadModel", "ten-vad")
            put("vadModelVersion", record.vadModelVersion)
            put("vadThreshold", 0.5)
        }

        @JvmStatic
        fun getOrigin(context: Context): String? = IoUtils.normalizeOrigin(
            context.getSharedPreferences(
                "prism.call_notifications", Context.MODE_PRIVATE,
            ).getString("origin", null),
        )

        @JvmStatic
        fun getUserId(context: Context): String? = context.getSharedPreferences(
            "prism.call_notifications", Context.MODE_PRIVATE,
        ).getString("userId", null)

        @JvmStatic
        fun loadClipMetadata(clip: File): ClipRecord? {
            val metadata = File("${clip.absolutePath}.json")
            return try {
                val json = JSONObject(readFileText(metadata))
                val durationSeconds = json.getLong("durationSeconds")
                val peakSpeechProbability = json.getDouble("peakSpeechProbability").toFloat()
                val recordedAtMillis = json.getLong("recordedAtMillis")
                val speechDurationMs = json.getInt("speechDurationMs")
                val speechFrameCount = json.getInt("speechFrameCount")
                // Trimming removes every character at or below the space character, so a version
                // made only of those fails the emptiness check.
                val vadModelVersion = json.getString("vadModelVersion").trim { it <= ' ' }
                val valid =
                    json.getInt("schemaVersion") == 2
                        && clip.name == json.getString("filename")
                        && "ten-vad" == json.getString("vadModel")
                        && !(abs(json.getDouble("vadThreshold") - 0.5) > 0.000001)
                        && durationSeconds in 1..600
                        && peakSpeechProbability.isFinite()
                        && peakSpeechProbability >= 0.5f
                        && peakSpeechProbability <= 1f
                        && recordedAtMillis > 0
                        && speechFrameCount in 10..37_500
                        && speechDurationMs == speechFrameCount * 16
                        && vadModelVersion.isNotEmpty()
                        && clip.isFile
                        && clip.length() > 44
                        && clip.length() <= 19_200_044L
                if (valid) ClipRecord(
                    durationSeconds, clip, metadata, peakSpeechProbability, recordedAtMillis,
                    speechDurationMs, speechFrameCount, vadModelVersion,
                ) else null
            } catch (e: Exception) {
                null
            }
        }

        @JvmStatic
        fun readPreferences(input: FileInputStream): MutablePreferences {
            val preferencesProto = try {
                PreferenceMapProto.o(input)
            } catch (e: InvalidProtocolBufferException) {
                throw CorruptionException("Unable to parse preferences proto.", e)
            }
            val mutablePreferences = MutablePreferences(false)
            mutablePreferences.b()
            for (entry in preferencesProto.l().entries) {
                val key = entry.key as String
                val value = entry.value as ValueProto
                val valueCase = value.u()
                when (if (valueCase == 0) -1 else ValueCaseMappings.a[KotlinHelpers.r(valueCase)]) {
                    -1 -> throw CorruptionException("Value case is null.", null)
                    1 -> mutablePreferences.d(PreferencesKey(key), value.l())
                    2 -> mutablePreferences.d(PreferencesKey(key), value.p())
                    3 -> mutablePreferences.d(PreferencesKey(key), value.o())
                    4 -> mutablePreferences.d(PreferencesKey(key), value.q())
                    5 -> mutablePreferences.d(PreferencesKey(key), value.r())
                    6 -> mutablePreferences.d(PreferencesKey(key), value.s())
                    7 -> mutablePreferences.d(PreferencesKey(key), value.t().n().toSet())
                    8 -> {
                        val bytes = value.m()
                        val size = bytes.size()
                        // Empty byte values reuse the shared `ProtobufInternal.b` array instead of
                        // allocating a new one.
                        val array = if (size == 0) {
                            ProtobufInternal.b
                        } else {
                            ByteArray(size).also { bytes.d(size, it) }
                        }
                        mutablePreferences.d(PreferencesKey(key), array)
                    }
                    9 -> throw CorruptionException("Value not set.", null)
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            return MutablePreferences(LinkedHashMap(mutablePreferences.a()), true)
        }

        @JvmStatic
        fun readFileText(file: File): String = FileInputStream(file).use { input ->
            ByteArrayOutputStream().use { output ->
                val buffer = ByteArray(4096)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) {
                        break
                    }
                    output.write(buffer, 0, read)
                }
                output.toString(StandardCharsets.UTF_8.name())
            }
        }

        @JvmStatic
        fun File.finalizeFile(target: File) {
            if (renameTo(target)) {
                return
            }
            throw IllegalStateException("Unable to finalize microphone speech clip.")
        }

        @JvmStatic
        fun isLoggingEnabled(): Boolean {
            val n = logConfig

            return n == null || n.l
        }

        @JvmStatic
        fun buildTag(vararg subTags: String): String {
            return if (!subTags.isEmpty()) {
                "Capacitor/" + TextUtils.join("/", subTags)
            } else {
                "Capacitor"
            }
        }

        @JvmStatic
        fun getCallFromIntent(context: Context, intent: Intent): CallNotification? {
            val call = getCall(context, intent.getStringExtra("prism.call.key"))
            if (call != null) {
                val nonce = context.getSharedPreferences(
                    "prism.call_notifications", Context.MODE_PRIVATE,
                ).getString("nonce:" + call.key(), null)
                if (nonce != null && nonce == intent.getStringExtra("prism.call.nonce")) {
                    return call
                }
            }
            return null
        }

        @JvmStatic
        fun logWarning(message: String) {
            logWarningWithTag("Capacitor", message)
        }

        @JvmStatic
        fun logWarningWithTag(tag: String, message: String) {
            if (!isLoggingEnabled()) {
                return
            }

            Log.w(tag, message)
        }

        @JvmStatic
        fun writeFileText(file: File, text: String) {
            FileOutputStream(file).use { stream ->
                stream.write(text.toByteArray(StandardCharsets.UTF_8))
            }
        }

        @JvmStatic
        fun writePreferences(preferences: Any, output: UncloseableOutputStream) {
            val preferencesMap = (preferences as MutablePreferences).a()
            val builder = PreferenceMapProto.n()
            for (entry in preferencesMap.entries) {
                val key = entry.key as PreferencesKey
                val value = entry.value
                val name = key.a
                val protoValue: ValueProto = when (value) {
                    is Boolean -> {
                        val valueBuilder = ValueProto.v()
                        valueBuilder.c()
                        (valueBuilder.d as ValueProto).w(value)
                        valueBuilder.a() as ValueProto
                    }
                    is Float -> {
                        val valueBuilder = ValueProto.v()
                        valueBuilder.c()
                        (valueBuilder.d as ValueProto).z(value)
                        valueBuilder.a() as ValueProto
                    }
                    is Double -> {
                        val valueBuilder = ValueProto.v()
                        valueBuilder.c()
                        (valueBuilder.d as ValueProto).y(value)
                        valueBuilder.a() as ValueProto
                    }
                    is Int -> {
                        val valueBuilder = ValueProto.v()
                        valueBuilder.c()
                        (valueBuilder.d as ValueProto).A(value)
                        valueBuilder.a() as ValueProto
                    }
                    is Long -> {
                        val valueBuilder = ValueProto.v()
                        valueBuilder.c()
                        (valueBuilder.d as ValueProto).B(value)
                        valueBuilder.a() as ValueProto
                    }
                    is String -> {
                        val valueBuilder = ValueProto.v()
                        valueBuilder.c()
                        (valueBuilder.d as ValueProto).C(value)
                        valueBuilder.a() as ValueProto
                    }
                    is Set<*> -> {
                        val valueBuilder = ValueProto.v()
                        val setBuilder = StringSetProto.o()
                        setBuilder.c()
                        (setBuilder.d as StringSetProto).l(value)
                        valueBuilder.c()
                        (valueBuilder.d as ValueProto).D(setBuilder.a() as StringSetProto)
                        valueBuilder.a() as ValueProto
                    }
                    is ByteArray -> {
                        val valueBuilder = ValueProto.v()
                        val bytes = ProtobufByteString.c(value, 0, value.size)
                        valueBuilder.c()
                        (valueBuilder.d as ValueProto).x(bytes)
                        valueBuilder.a() as ValueProto
                    }
                    else -> throw IllegalStateException(
                        "PreferencesSerializer does not support type: " + value!!.javaClass.name,
                    )
                }
                builder.c()
                (builder.d as PreferenceMapProto).m().put(name, protoValue)
            }
            val message = builder.a() as PreferenceMapProto
            val serializedSize = message.a(null)
            val bufferSize = if (serializedSize > 4096) 4096 else serializedSize
            val codedOutput = CodedOutputStream(output, bufferSize)
            message.b(codedOutput)
            if (codedOutput.d > 0) {
                codedOutput.k()
            }
        }

        @JvmStatic
        fun getCall(context: Context, key: String?): CallNotification? {
            return if (key == null) null else context.getSharedPreferences(
                "prism.call_notifications", Context.MODE_PRIVATE,
            ).getString("active:$key", null)?.let { value ->
                try {
                    val json = JSONObject(value)
                    RecordingPrefs.parseCallPayload(
                        json.keys().asSequence().associateWith { json.getString(it) },
                        getUserId(context), System.currentTimeMillis(),
                    )
                } catch (error: Exception) {
                    null
                }
            }
        }

        @JvmStatic
        fun listActiveCalls(context: Context): ArrayList<CallNotification> {
            return ArrayList<CallNotification>(
                context.getSharedPreferences(
                    "prism.call_notifications", Context.MODE_PRIVATE,
                ).all.keys.filter { key ->
                    key.startsWith("active:")
                }.mapNotNull { key ->
                    getCall(context, key.removePrefix("active:"))
                },
            )
        }

        @JvmStatic
        fun createRecordingName(startedAtMillis: Long): String {
            val timestamp = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.format(Date(startedAtMillis))
            return "$timestamp-${UUID.randomUUID()}.wav"
        }

        @JvmStatic
        fun logDebug(message: String) {
            if (!isLoggingEnabled()) {
                return
            }

            Log.d("Capacitor", message)
        }

        @JvmStatic
        fun removeConvertedClips(directory: File) {
            val digest = directory.listFiles(FileFilter { file -> file.name.endsWith(".wav") })
            if (digest == null) {
                return
            }
            for (file in digest) {
                if (File(directory, file.name.removeSuffix(".wav") + ".ogg").isFile) {
                    deleteClipFiles(null, file)
                }
            }
        }

        @JvmStatic
        fun deleteClipFiles(record: ClipRecord?, clip: File) {
            deleteFile(clip)
            deleteFile(if (record == null) File("${clip.absolutePath}.json") else record.metadataFile)
        }

        @JvmStatic
        fun deleteStaleFiles(directory: File) {
            val files = directory.listFiles() ?: return
            for (file in files) {
                val digest = file.name
                if (digest.endsWith(".partial")) {
                    deleteFile(file)
                    continue
                }
                if (digest.endsWith(".wav.json") || digest.endsWith(".ogg.json")) {
                    val clip = File(directory, digest.substring(0, digest.length - 5))
                    if (!clip.isFile) {
                        deleteFile(file)
                    }
                }
            }
        }

        @JvmStatic
        fun deleteFile(file: File?) {
            if (file != null && file.exists()) {
                file.delete()
            }
        }

        @JvmStatic
        fun logError(message: String) {
            logErrorWithTag("Capacitor", message, null)
        }

        @JvmStatic
        fun logErrorWithException(message: String, exception: java.lang.Exception) {
            logErrorWithTag("Capacitor", message, exception)
        }

        @JvmStatic
        fun logErrorWithTag(tag: String, message: String, exception: java.lang.Exception?) {
            if (!isLoggingEnabled()) {
                return
            }

            Log.e(tag, message, exception)
        }
    }

    /**
     * Each call returns a new wrapper around a new single-thread executor.
     */
    override fun get(): Any = SingleThreadExecutor(Executors.newSingleThreadExecutor(), 0.toByte())

    override fun j(menu: MenuBuilder): Boolean = false

    override fun a(menu: MenuBuilder, closing: Boolean) {}

    override fun onFailure(call: Call, e: IOException) {
        // The failure is reported only if `DownloadService.e` is set; otherwise it is dropped.
        val downloadService = DownloadService.e
        downloadService?.b("Failed to send stats: ${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is closed and then the response, and any error from the body close is
        // swallowed.
        try {
            val body = response.body
            body?.close()
        } catch (e: Exception) {
        } finally {
            response.close()
        }
    }

    override fun getStatics(): StaticsBoundaryInterface {
        throw UnsupportedOperationException(
            "This should never happen, if this method was called it means we're "
                + "trying to reach into WebView APK code on an incompatible device. This most likely "
                + "means the current method is being called too early, or is being called on start-up "
                + "rather than lazily",
        )
    }

    override fun createWebView(view: WebView): WebViewProviderBoundaryInterface {
        throw UnsupportedOperationException(
            "This should never happen, if this method was called it means we're "
                + "trying to reach into WebView APK code on an incompatible device. This most likely "
                + "means the current method is being called too early, or is being called on start-up "
                + "rather than lazily",
        )
    }

    override fun f(socket: SSLSocket): SocketAdapter {
        // Walks up the superclass chain to the class named OpenSSLSocketImpl and throws
        // AssertionError if the chain ends first; the adapter wraps that class.
        var c: Class<*> = socket.javaClass
        val c1 = c

        while (c.simpleName != "OpenSSLSocketImpl") {
            val sup = c.superclass ?: throw AssertionError(
                "No OpenSSLSocketImpl superclass of socket of type $c1",
            )

            c = sup
        }

        return AndroidSocketAdapter(c as Class<Any>)
    }

    override fun getSupportedFeatures(): Array<String> = NO_STRINGS

    /**
     * Matches on the class-name prefix alone.
     */
    override fun b(socket: SSLSocket): Boolean = socket.javaClass.name.startsWith(
        "com.google.android.gms.org.conscrypt.",
    )

    /**
     * Kind 6 yields a dispatcher on the Background executor; every other kind uses the Blocking
     * executor.
     */
    override fun d(container: FirebaseComponentContainer): Any = when (kind.toInt()) {
        6 -> {
            val o = container.f(Qualified(Background::class.java, Executor::class.java))
            (o as Executor).asCoroutineDispatcher()
        }

        else -> {
            val o = container.f(Qualified(Blocking::class.java, Executor::class.java))
            (o as Executor).asCoroutineDispatcher()
        }
    }

    @Synchronized
    fun getOrCreateSuite(javaName: String): CipherSuite {
        val mutableMap = CipherSuite.d
        var result = mutableMap[javaName] as CipherSuite?
        if (result != null) {
            return result
        }

        // OkHttp-style lookup: the same suite may be registered under its TLS_ or SSL_ name.
        val secondary = when {
            javaName.startsWith("TLS_") -> "SSL_${javaName.substring(4)}"
            javaName.startsWith("SSL_") -> "TLS_${javaName.substring(4)}"
            else -> null
        }

        // Example: "TLS_X" missing but "SSL_X" present caches the SSL_X object under "TLS_X" too,
        // so both names return the same instance. With neither present, a new suite is created and
        // cached.
        result = (
            if (secondary != null) {
                mutableMap[secondary] as CipherSuite?
            } else {
                null
            }
            ) ?: CipherSuite(javaName)
        mutableMap[javaName] = result

        return result
    }

    fun createWorker(appContext: Context, className: String, workerParams: WorkerParameters): ListenableWorker {
        // Loading the class and constructing the worker each log and rethrow on failure. The class
        // needs a (Context, WorkerParameters) constructor, and an instance whose `d` is already
        // set is rejected.
        val workerClass: Class<out ListenableWorker> = try {
            val foundClass = Class.forName(className)
            foundClass.asSubclass(ListenableWorker::class.java)
        } catch (e: Throwable) {
            WorkManagerLogger.e().d(WorkerFactory.a, "Invalid class: $className", e)
            throw e
        }

        val worker: ListenableWorker = try {
            val constructor = workerClass.getDeclaredConstructor(
                Context::class.java,
                WorkerParameters::class.java,
            )

            constructor.newInstance(appContext, workerParams)
        } catch (e: Throwable) {
            WorkManagerLogger.e().d(WorkerFactory.a, "Could not instantiate $className", e)

            throw e
        }

        if (worker.d) {
            throw IllegalStateException(
                "WorkerFactory (" + javaClass.name + ") returned an instance of a "
                    + "ListenableWorker (" + className + ") which has already been invoked. "
                    + "createWorker() must always return a new instance of a ListenableWorker.",
            )
        }

        return worker
    }
}
