package unnamed

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets

/**
 * Muxes 20 ms Opus packets into an Ogg Opus file (RFC 7845): an OpusHead page, an OpusTags page,
 * then the audio pages, the last one flagged end-of-stream.
 */
object OggOpusWriter {
    /**
     * 20 ms at 48 kHz is 960 samples. Ogg Opus granule positions always count 48 kHz samples,
     * whatever the input rate.
     */
    private const val SAMPLES_PER_PACKET_48K = 960L
    /**
     * Fifty 20 ms packets put about one second of audio on each full page.
     */
    private const val PACKETS_PER_PAGE = 50

    /**
     * This is the Ogg page CRC-32: polynomial 0x04C11DB7, most significant bit first, no
     * reflection and a zero initial value.
     */
    private val crcTable = IntArray(256).also { table ->
        for (i in 0 until 256) {
            var r = i shl 24
            for (bit in 0 until 8) {
                r = if (r and 0x80000000.toInt() != 0) (r shl 1) xor 0x04C11DB7 else r shl 1
            }
            table[i] = r
        }
    }

    /**
     * Takes the 19-byte OpusHead (version 1, mono, mapping family 0) out of the encoder's codec
     * config, which is either the bare header or Android's marker-framed form that contains it.
     */
    @JvmStatic
    fun opusHeader(csd: ByteArray): ByteArray {
        val magic = "OpusHead".toByteArray(StandardCharsets.US_ASCII)
        var start = -1
        // The range is empty when csd is shorter than 19 bytes, so start stays -1 and the check
        // below fails.
        for (i in 0..csd.size - 19) {
            if ((0 until 8).all { csd[i + it] == magic[it] }) {
                start = i
                break
            }
        }
        check(start >= 0) { "Opus encoder emitted no OpusHead." }
        val head = csd.copyOfRange(start, start + 19)
        // Byte 8 is the version, byte 9 the channel count and byte 18 the mapping family.
        check(head[8].toInt() == 1 && head[9].toInt() == 1 && head[18].toInt() == 0) {
            "Opus encoder emitted an unsupported OpusHead."
        }
        return head
    }

    /**
     * [sampleCount] counts input samples at 16 kHz; the final granule position is the pre-skip
     * plus those samples at 48 kHz, so players trim the padding of the last frame.
     */
    @JvmStatic
    fun write(serial: Int, opusHead: ByteArray, sampleCount: Int, vendor: String, frames: List<ByteArray>): ByteArray {
        val output = ByteArrayOutputStream()
        // Pre-skip is a little-endian 16-bit field in bytes 10 and 11.
        val preSkip = ((opusHead[10].toInt() and 0xff) or ((opusHead[11].toInt() and 0xff) shl 8)).toLong()
        // Multiplying by 3 turns 16 kHz samples into 48 kHz samples. Example: 16000 samples with a
        // pre-skip of 312 give 312 + 48000 = 48312.
        val finalGranule = preSkip + sampleCount.toLong() * 3
        var sequence = 0
        // Flag 0x02 marks the beginning of the stream. Header pages carry granule 0.
        writePage(output, serial, sequence++, 0x02, 0L, listOf(opusHead))
        val vendorBytes = vendor.toByteArray(StandardCharsets.UTF_8)
        val tags = ByteBuffer.allocate(8 + 4 + vendorBytes.size + 4).order(ByteOrder.LITTLE_ENDIAN)
        tags.put("OpusTags".toByteArray(StandardCharsets.US_ASCII))
        tags.putInt(vendorBytes.size)
        tags.put(vendorBytes)
        // The comment count is 0, so there are no user comments after the vendor string.
        tags.putInt(0)
        writePage(output, serial, sequence++, 0x00, 0L, listOf(tags.array()))
        if (frames.isEmpty()) {
            // Even with no audio, the stream is ended by an empty page flagged 0x04.
            writePage(output, serial, sequence, 0x04, finalGranule, emptyList())
            return output.toByteArray()
        }
        var index = 0
        while (index < frames.size) {
            val page = ArrayList<ByteArray>()
            var segments = 0
            while (index < frames.size && page.size < PACKETS_PER_PAGE) {
                // A packet of n bytes needs n / 255 + 1 lacing segments. Example: 510 bytes needs
                // 3 segments (255, 255, 0).
                val needed = frames[index].size / 255 + 1
                // A page's segment count is one byte, so a page holds at most 255 segments.
                if (segments + needed > 255) {
                    break
                }
                segments += needed
                page.add(frames[index])
                index++
            }
            // The page is only empty when a single packet needs more than 255 segments, which is
            // 65025 bytes or more.
            check(page.isNotEmpty()) { "Opus packet is too large for one Ogg page." }
            val last = index == frames.size
            // Example: after 50 packets with a pre-skip of 312, the granule is 312 + 48000 =
            // 48312. Capping at finalGranule keeps earlier pages from passing the end.
            val granule = if (last) finalGranule else minOf(finalGranule, preSkip + index * SAMPLES_PER_PACKET_48K)
            writePage(output, serial, sequence++, if (last) 0x04 else 0x00, granule, page)
        }
        return output.toByteArray()
    }

    private fun writePage(
        output: ByteArrayOutputStream,
        serial: Int,
        sequence: Int,
        headerType: Int,
        granule: Long,
        packets: List<ByteArray>,
    ) {
        val lacing = ByteArrayOutputStream()
        val body = ByteArrayOutputStream()
        for (packet in packets) {
            var remaining = packet.size
            while (remaining >= 255) {
                lacing.write(255)
                remaining -= 255
            }
            lacing.write(remaining)
            body.write(packet)
        }
        val segmentTable = lacing.toByteArray()
        val header = ByteBuffer.allocate(27 + segmentTable.size).order(ByteOrder.LITTLE_ENDIAN)
        header.put("OggS".toByteArray(StandardCharsets.US_ASCII))
        header.put(0)
        header.put(headerType.toByte())
        header.putLong(granule)
        header.putInt(serial)
        header.putInt(sequence)
        // The CRC field stays zero while the checksum is computed, then it is filled in at offset
        // 22.
        header.putInt(0)
        header.put(segmentTable.size.toByte())
        header.put(segmentTable)
        val page = header.array() + body.toByteArray()
        var crc = 0
        for (b in page) {
            crc = (crc shl 8) xor crcTable[((crc ushr 24) xor (b.toInt() and 0xff)) and 0xff]
        }
        // Bytes 22..25 of the page header hold the CRC.
        ByteBuffer.wrap(page, 22, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(crc)
        output.write(page)
    }
}
