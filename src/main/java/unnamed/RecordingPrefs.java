/*
 * Static helpers for a background-recording app and its live-update flow. The update path checks
 * SHA-256 checksums and, when an RSA public key is configured, decrypts an RSA-protected checksum
 * and AES session key before decrypting a downloaded file in place; decryptFileWithKey drives that
 * path through isValidPair, getPublicKey (built with tlv and concat), decryptFile and replaceFile.
 * A compact binary key-value format is written by toByteArray and writeValue and read back by
 * readHeader and readValue, which must stay in step type code by type code. The rest covers
 * recording preferences and audio setup, cookie session checks, call-payload validation, tracing
 * and text and byte utilities. The static logger is shared state that the checksum methods use
 * without a null check, so it must be assigned before they run.
 */
package unnamed;

import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Trace;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;

import ee.forgr.capacitor_updater.CapacitorUpdaterPlugin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

import okio.Buffer;

import prism4.ai.by.lawestro.ForegroundRecordingService;

public abstract class RecordingPrefs {

  /**
   * Shared logger for the checksum and decryption helpers; checksumFile, sha256Hex,
   * logChecksumFormat and decryptChecksum call it directly, while decryptFileWithKey checks it for
   * null first.
   */
  public static UpdaterLogger logger;
  /**
   * Reflection cache for isTagEnabled below API 29: the tag value is stored before the method, so
   * once the method is cached the tag it is called with has already been read.
   */
  public static long traceTagValue;
  public static Method isTagEnabledMethod;
  public static Method tagMethodCache;
  public static Method tagMethodFallback;

  /**
   * Single zero byte that getPublicKey places in front of the decoded key inside the bit string.
   */
  public static final byte[] ZERO = new byte[]{0x0};

  /**
   * Fixed DER bytes that getPublicKey puts ahead of the bit string inside the outer sequence; they
   * are passed to concat as they stand and never parsed here.
   */
  public static final byte[] RSA_ALGORITHM_ID = new byte[]{
          0x30, 0x0D, 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x01, 0x05, 0x00
  };

  /**
   * The first entry is the same name that disableRecording and clearRecordingState pass to
   * getSharedPreferences.
   */
  public static final String[] FEATURE_IDS = {
          "deepresearch.android.background_recording",
          "deepresearch.android.phone_control",
  };

  /**
   * Two marker objects built with the same byte argument, so only their names tell them apart.
   */
  public static final NamedSymbol NONE = new NamedSymbol("NONE", (byte) 1);
  public static final NamedSymbol PENDING = new NamedSymbol("PENDING", (byte) 1);

  /**
   * Runs callback on executor against source and returns a future at once; the caller never blocks
   * here. The completer holds both a cancellation result and the returned future, and the runnable
   * receives the completer and a fresh cancel flag so it can complete or cancel that same future.
   */
  public static final TaskFuture executeAsync(TaskFuture source, String label, Executor executor, AsyncCallback callback) {
    Unit done = Unit.INSTANCE;
    CancelFlag cancelFlag = new CancelFlag(0);
    FutureCompleter completer = new FutureCompleter();
    completer.cancellation = new SettableResult();
    CompleterFuture future = completer.future = new CompleterFuture(completer);
    // The completer's tag is a class marker while the task is being submitted and becomes Unit
    // only after execute returns normally.
    completer.tag = ExecuteAsyncTag.class;
    try {
      // If the executor rejects the task, execute throws and the catch below fails the future, so
      // the caller still gets a future rather than an exception.
      executor.execute(new AsyncTaskRunnable(source, label, callback, cancelFlag, completer, (byte) 3));
      completer.tag = done;
    } catch (Exception e) {
      // The submission exception is delivered through the returned future's delegate instead of
      // being thrown from this method.
      future.delegate.setException(e);
    }
    return future;
  }

  /**
   * Classifies a hex checksum by its length alone and logs the result under prefix. 64 characters
   * map to SHA-256, 8 to CRC32, and any other count to unknown; for example "abc" logs "unknown (3
   * hex chars)" and then an error. A null or empty checksum is logged as empty with length 0 and
   * produces no error.
   */
  public static void logChecksumFormat(String prefix, String checksum) {
    String format;
    if (checksum != null && !checksum.isEmpty()) {
      int charCount = checksum.length();
      if (charCount == 64) {
        format = "SHA-256";
      } else if (charCount == 8) {
        format = "CRC32 (deprecated)";
      } else {
        format = "unknown (" + charCount + " hex chars)";
      }
    } else {
      format = "empty";
    }

    int checksumLength = checksum == null ? 0 : checksum.length();
    logger.debug(prefix + ": " + format + " hex format (length: " + checksumLength + " chars)");
    // Only the CRC32 and unknown cases add error lines; the SHA-256 and empty cases stop after the
    // debug line.
    if (format.contains("CRC32")) {
      logger.error("CRC32 checksum detected - deprecated algorithm");
    } else if (format.contains("unknown")) {
      logger.error("Unknown checksum algorithm detected");
      logger.debug("Char count: " + checksumLength + ", Expected: 64 (SHA-256)");
    }
  }

  /**
   * Copies every map entry into a new JSObject. Keys are cast to String, so a map with any
   * non-string key fails with ClassCastException partway through.
   */
  public static JSObject toDataBuilder(Map map) {
    JSObject builder = new JSObject();
    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
      builder.put((String) entry.getKey(), entry.getValue());
    }
    return builder;
  }

  /**
   * Turns off only the two flags and keeps the rest of the stored recording settings, unlike
   * clearRecordingState. Mode 0 is the private mode, and apply writes to disk asynchronously.
   */
  public static void disableRecording(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences("deepresearch.android.background_recording", 0);
    sharedPreferences.edit().putBoolean("enabled", false).putBoolean("is_recording", false).apply();
  }

  /**
   * Returns null for null or for text made only of characters at or below the space character.
   * Otherwise it returns the original string, not the trimmed one, so "  a " comes back as "  a ".
   */
  public static String nullIfBlank(String text) {
    if (text != null) {
      // trims characters up to and including the space character from both ends
      int end = text.length() - 1;
      int start = 0;
      boolean startFound = false;
      while (start <= end) {
        boolean isSpace = Intrinsics.compare(text.charAt(!startFound ? start : end), 32) <= 0;
        if (!startFound) {
          if (!isSpace) {
            startFound = true;
            continue;
          }
          start++;
          continue;
        }
        if (!isSpace) {
          break;
        }
        end--;
      }
      // The trimmed copy is used only to test for emptiness and is then discarded.
      if (text.subSequence(start, end + 1).toString().length() == 0) {
        return null;
      }
      return text;
    }
    return null;
  }

  /**
   * Formats a positive epoch-millisecond value as an ISO-8601 UTC string with milliseconds; zero
   * or negative input gives null.
   */
  public static String formatIsoTimestamp(long millis) {
    if (millis <= 0L) {
      return null;
    }
    // A new SimpleDateFormat is built on every call because instances of that class are not
    // thread-safe to share. The literal 'Z' is correct only because the zone is set to UTC on the
    // next line.
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(millis));
  }

  /**
   * Validates an untrusted call-notification map field by field and returns null at the first
   * failure, so the result is either a fully checked CallNotification or null. All fields are read
   * as strings and the time fields are parsed as longs, so a map holding other value types fails
   * the casts. now must be in the same unit as issuedAt and expiresAt, which is milliseconds given
   * the 120000 and 90000 limits.
   */
  public static CallNotification parseCallPayload(Map map, String expectedUserId, long now) {
    if (!Intrinsics.areEqual(map.get("type"), "prism.call") || !Intrinsics.areEqual(map.get("version"), "1")) {
      return null;
    }
    String userId = (String) map.get("userId");
    // The user id must match expectedUserId exactly; a null expectedUserId makes equals false, so
    // every payload is rejected.
    if (userId == null || StringsKt.isBlank(userId) || userId.length() > 160 || !userId.equals(expectedUserId)) {
      return null;
    }
    String provider = (String) map.get("provider");
    // Only two provider strings are accepted, and the chosen provider is reused below to build the
    // required URL prefix and as the default caller.
    if (provider == null || !provider.equals("telegram") && !provider.equals("whatsapp")) {
      return null;
    }
    String callId = (String) map.get("callId");
    if (callId == null || StringsKt.isBlank(callId) || callId.length() > 256) {
      return null;
    }
    String action = (String) map.get("action");
    if (action == null || !action.equals("ring") && !action.equals("end")) {
      return null;
    }
    String issuedAtText = (String) map.get("issuedAt");
    if (issuedAtText == null) {
      return null;
    }
    // Non-numeric time text gives null from toLongOrNull and rejects the payload instead of
    // throwing.
    Long issuedAtValue = StringsKt.toLongOrNull(issuedAtText);
    if (issuedAtValue == null) {
      return null;
    }
    long issuedAt = issuedAtValue;
    String expiresAtText = (String) map.get("expiresAt");
    if (expiresAtText == null) {
      return null;
    }
    Long expiresAtValue = StringsKt.toLongOrNull(expiresAtText);
    if (expiresAtValue == null) {
      return null;
    }
    // Worked example with now = 1000000: issuedAt 1000000 and expiresAt 1060000 pass because the
    // window is 60000 ms, is not yet expired and is not issued in the future. expiresAt 1100000
    // fails because 100000 exceeds the 90000 cap, and issuedAt 1130000 fails because it is more
    // than 120000 ahead of now.
    long expiresAt = expiresAtValue;
    // issued no more than 2 minutes ahead, not yet expired, valid for at most 90 seconds
    if (!(issuedAt > 0L && issuedAt <= now + 120000L && expiresAt > now && expiresAt > issuedAt
            && expiresAt - issuedAt <= 90000L)) {
      return null;
    }
    String url = (String) map.get("url");
    // The prefix "/" + provider + "/chats:" is provider.length() + 8 characters long, so the
    // length check demands at least one character after it. Query, fragment and line-break
    // characters are refused anywhere in the path.
    if (url == null || !StringsKt.startsWith(url, "/" + provider + "/chats:", false)
            || url.length() <= provider.length() + 8 || url.length() > 2048 || StringsKt.contains(url, '?', false)
            || StringsKt.contains(url, '#', false) || StringsKt.contains(url, '\n', false) || StringsKt.contains(url, '\r', false)) {
      return null;
    }
    // The caller label falls back to the provider name when the field is missing or trims to
    // nothing, and is capped at 160 characters.
    String caller = provider;
    String callerText = (String) map.get("caller");
    if (callerText != null) {
      String trimmed = StringsKt.trim(callerText).toString();
      String limited = StringsKt.take(trimmed, 160);
      if (limited.length() > 0) {
        caller = limited;
      }
    }
    return new CallNotification(issuedAt, expiresAt, userId, provider, callId, caller, url, action);
  }

  /**
   * Loops because a single read may return fewer bytes than asked. When the stream ends early it
   * reports through ErrorReporter and returns null rather than a partial buffer; numBytes of 0
   * returns an empty array without reading.
   */
  public static byte[] readExactly(InputStream byteChannel, int numBytes) throws IOException {
    byte[] buffer = new byte[numBytes];
    int totalBytesRead = 0;

    while (totalBytesRead < numBytes) {
      int bytesRead = byteChannel.read(buffer, totalBytesRead, numBytes - totalBytesRead);
      // A negative count means end of stream before numBytes were collected.
      if (bytesRead < 0) {
        ErrorReporter.report("Not enough bytes to read: " + numBytes);
        return null;
      }
      totalBytesRead += bytesRead;
    }

    return buffer;
  }

  /**
   * Inflates exactly expectedSize compressed bytes from input into a buffer of maxDecompressedSize
   * bytes. It reads in 2048-byte chunks, so the stream should end at, or the caller should expect,
   * that byte count. The returned array always has maxDecompressedSize elements and is not trimmed
   * to the inflated length.
   */
  public static byte[] inflateExact(
          FileInputStream input,
          int expectedSize,
          int maxDecompressedSize
  ) throws IOException {
    Inflater inf = new Inflater();
    try {
      byte[] buffer = new byte[4 * 512];
      byte[] result = new byte[maxDecompressedSize];
      int totalBytesRead = 0;
      int totalBytesInflated = 0;

      // Stops when the stream is complete, when a preset dictionary would be needed (which then
      // fails the finished check below), or once expectedSize compressed bytes have been consumed.
      while (!inf.finished() && !inf.needsDictionary() && totalBytesRead < expectedSize) {
        int bytesRead = input.read(buffer);
        if (bytesRead < 0) {
          throw new IllegalStateException("Invalid zip data. Stream ended after " + totalBytesRead + " bytes. Expected " + expectedSize + " bytes");
        }

        inf.setInput(buffer, 0, bytesRead);
        try {
          // Each inflate call writes after the bytes already produced and is limited to the space
          // still left in result.
          totalBytesInflated += inf.inflate(result, totalBytesInflated, maxDecompressedSize - totalBytesInflated);
          totalBytesRead += bytesRead;
        } catch (DataFormatException ex) {
          throw new IllegalStateException(ex.getMessage());
        }
      }

      // A chunk that carries the total past expectedSize also fails here, because the count must
      // match exactly.
      if (totalBytesRead != expectedSize) {
        throw new IllegalStateException("Didn't read enough bytes during decompression. expected=" + expectedSize + " actual=" + totalBytesRead);
      }
      // Having read the right number of bytes is not enough; the deflate stream must also have
      // reached its end marker.
      if (inf.finished()) {
        return result;
      } else {
        throw new IllegalStateException("Inflater did not finish");
      }
    } finally {
      inf.end();
    }
  }

  /**
   * Reads byteLength bytes and assembles them least significant first, so bytes {0x34, 0x12} give
   * 0x1234. It is the inverse of writeLong, and a byteLength of 8 can yield a negative long.
   */
  public static long readLittleEndian(InputStream byteChannel, int byteLength) throws IOException {
    byte[] bytes = readExactly(byteChannel, byteLength);
    long result = 0;
    for (int i = 0; i < byteLength; i++) {
      result += ((long) (bytes[i] & 0xff)) << (i * 8);
    }
    return result;
  }

  public static final Object unwrapFailure(final Object value) {
    // Converts a FailureResult into a FailureBox wrapping the same exception. All other values
    // pass through.
    return (value instanceof FailureResult) ? wrapFailure(((FailureResult) value).exception) : value;
  }

  /**
   * Replaces target with source by renaming. A false return from renameTo is routed to
   * FileErrors.fail together with the target's absolute path.
   */
  public static void replaceFile(File source, File target) throws IOException {
    if (!source.renameTo(target)) {
      FileErrors.fail("Failed to replace file: ", target.getAbsolutePath());
    }
  }

  /**
   * Binary search over sortedKeys.keys for key + 1, bounded by entries.length, so keys must hold
   * at least that many sorted values. It returns the matching index, or the insertion point when
   * there is no match. With keys [2, 5, 9], key 4 searches 5 and returns 1; key 5 searches 6, ends
   * with low = 2, and returns ~(-3) = 2.
   */
  public static final int findIndex(final SortedKeys sortedKeys, final int key) {
    int[] keys = sortedKeys.keys;
    int searchValue = key + 1;
    int low = 0;
    int high = sortedKeys.entries.length - 1;
    int mid;
    while (true) {
      if (low > high) {
        mid = -low - 1;
        break;
      }
      mid = low + high >>> 1;
      int midValue = keys[mid];
      if (midValue < searchValue) {
        low = mid + 1;
        continue;
      }
      if (midValue <= searchValue) {
        break;
      }
      high = mid - 1;
    }
    // A miss leaves mid as -low-1, and its complement turns that back into low, the index where
    // key + 1 would be inserted.
    return mid >= 0 ? mid : ~mid;
  }

  /**
   * Returns the first 16 hex characters (8 bytes) of the UTF-8 text's SHA-256 digest.
   */
  public static String shortHash(String text) {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      digest.update(text.getBytes(StandardCharsets.UTF_8));
      return toHex(digest).substring(0, 16);
    } catch (NoSuchAlgorithmException e) {
      // The fallback is the hex of String.hashCode, up to 8 characters long, so results from the
      // two paths differ in length and value and cannot be compared with each other.
      return Integer.toHexString(text.hashCode());
    }
  }

  /**
   * Builds a PublicKey from a PEM text whose body holds only the RSA key contents. It wraps those
   * bytes in the DER structure that X509EncodedKeySpec expects, and malformed key bytes surface as
   * IllegalArgumentException.
   */
  public static PublicKey getPublicKey(String pemKey) throws NoSuchAlgorithmException {
    // Whitespace is stripped first, which is why the markers below are matched without their
    // spaces.
    String publicKeyPEM = pemKey
            .replaceAll("\\s+", "")
            .replace("-----BEGINRSAPUBLICKEY-----", "")
            .replace("-----ENDRSAPUBLICKEY-----", "");

    // Base64.DEFAULT decoding after the markers are gone leaves only the key bytes.
    byte[] encodedPublicKey = Base64.decode(publicKeyPEM, Base64.DEFAULT);

    // mod & exp are stored as a zero-padded bit string: 0x00 + contents
    byte[] zPadContents = tlv(0x3, concat(ZERO, encodedPublicKey));

    // Prepend the RSA algorithm identifier so KeyFactory can interpret the key
    byte[] publicKeyInfo = concat(RSA_ALGORITHM_ID, zPadContents);
    // wrap in a sequence
    byte[] x509Key = tlv(0x30, publicKeyInfo);

    // Both getInstance and generatePublic can throw; a missing algorithm propagates as
    // NoSuchAlgorithmException, while a bad spec becomes IllegalArgumentException.
    final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(x509Key);
    try {
      return keyFactory.generatePublic(keySpec);
    } catch (InvalidKeySpecException e) {
      throw new IllegalArgumentException("Unexpected key format!", e);
    }
  }

  /**
   * Used with unwrapFailure's results: a FailureBox has its stored exception thrown unchanged,
   * checked exceptions included, through rethrow, and any other value returns normally.
   */
  public static final void throwOnFailure(Object value) {
    if (value instanceof FailureBox) {
      throw rethrow(((FailureBox) value).exception);
    }
  }

  /**
   * Serializes the map as a 2-byte magic, a 2-byte version 1, an int entry count and then one
   * writeValue record per entry. An IOException is logged and yields an empty array, but the
   * size-limit IllegalStateException is rethrown to the caller.
   */
  public static byte[] toByteArray(WorkData data) {
    HashMap values = data.values;
    try {
      ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytesOut);
      byte[] bytes;
      try {
        // These two shorts are exactly what readHeader checks, so changing either one means
        // changing both.
        out.writeShort(-21521);
        out.writeShort(1);
        out.writeInt(values.size());
        for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
          writeValue(out, (String) entry.getKey(), entry.getValue());
        }
        out.flush();
        // The limit is measured after flush on the full encoded form, header included.
        if (out.size() > 10240) {
          throw new IllegalStateException("Data cannot occupy more than 10240 bytes when serialized");
        }
        bytes = bytesOut.toByteArray();
      } catch (Throwable e) {
        CloseableKt.closeFinally(out, e);
        throw e;
      }
      out.close();
      return bytes;
    } catch (IOException e) {
      WorkLogger.get().error(WorkDataLog.TAG, "Error in Data#toByteArray: ", e);
      return new byte[0];
    }
  }

  /**
   * Writes one entry as a type byte followed by its payload, then the key with writeUTF, so on the
   * wire the key comes after its value. Type codes 0 to 7 cover null and the scalar types, and 8
   * to 14 cover the boxed arrays. The codes must stay aligned with readValue, and writeUTF throws
   * UTFDataFormatException for strings whose encoded form exceeds 65535 bytes.
   */
  public static final void writeValue(DataOutputStream output, String key, Object value) throws IOException {
    if (value == null) {
      output.writeByte(0);
    } else if (value instanceof Boolean) {
      output.writeByte(1);
      output.writeBoolean((Boolean) value);
    } else if (value instanceof Byte) {
      output.writeByte(2);
      output.writeByte(((Number) value).byteValue());
    } else if (value instanceof Integer) {
      output.writeByte(3);
      output.writeInt(((Number) value).intValue());
    } else if (value instanceof Long) {
      output.writeByte(4);
      output.writeLong(((Number) value).longValue());
    } else if (value instanceof Float) {
      output.writeByte(5);
      output.writeFloat(((Number) value).floatValue());
    } else if (value instanceof Double) {
      output.writeByte(6);
      output.writeDouble(((Number) value).doubleValue());
    } else if (value instanceof String) {
      output.writeByte(7);
      output.writeUTF((String) value);
    } else {
      // Arrays are matched by their exact runtime class, so a primitive array such as int[] is not
      // an Object[] and is reported as unsupported.
      if (!(value instanceof Object[])) {
        ErrorReporter.reportUnsupported("Unsupported value type ", new ClassReference(value.getClass()).qualifiedName());
        return;
      }
      Object[] items = (Object[]) value;
      ClassReference arrayType = new ClassReference(items.getClass());
      int valueType;
      if (arrayType.equals(new ClassReference(Boolean[].class))) {
        valueType = 8;
      } else if (arrayType.equals(new ClassReference(Byte[].class))) {
        valueType = 9;
      } else if (arrayType.equals(new ClassReference(Integer[].class))) {
        valueType = 10;
      } else if (arrayType.equals(new ClassReference(Long[].class))) {
        valueType = 11;
      } else if (arrayType.equals(new ClassReference(Float[].class))) {
        valueType = 12;
      } else if (arrayType.equals(new ClassReference(Double[].class))) {
        valueType = 13;
      } else {
        if (!arrayType.equals(new ClassReference(String[].class))) {
          ErrorReporter.reportUnsupported("Unsupported value type ", new ClassReference(items.getClass()).simpleName());
          return;
        }
        valueType = 14;
      }
      // An array record is its type byte, an int length and then the elements, with no per-element
      // type bytes.
      output.writeByte(valueType);
      output.writeInt(items.length);
      // Elements of the wrong type, or null, are written as false, 0 or 0.0 so the element count
      // stays fixed; only string arrays keep null through the sentinel below.
      for (Object element : items) {
        if (valueType == 8) {
          Boolean data = (element instanceof Boolean ? (Boolean) element : null);
          output.writeBoolean(data != null ? data.booleanValue() : false);
        } else if (valueType == 9) {
          Byte data = (element instanceof Byte ? (Byte) element : null);
          output.writeByte(data != null ? (int) data.byteValue() : 0);
        } else if (valueType == 10) {
          Integer data = (element instanceof Integer ? (Integer) element : null);
          output.writeInt(data != null ? data.intValue() : 0);
        } else if (valueType == 11) {
          Long data = (element instanceof Long ? (Long) element : null);
          output.writeLong(data != null ? data.longValue() : 0L);
        } else if (valueType == 12) {
          Float data = (element instanceof Float ? (Float) element : null);
          output.writeFloat(data != null ? data.floatValue() : 0.0F);
        } else if (valueType == 13) {
          Double data = (element instanceof Double ? (Double) element : null);
          output.writeDouble(data != null ? data.doubleValue() : 0.0);
        } else if (valueType == 14) {
          String data = (element instanceof String ? (String) element : null);
          // null strings are written as a sentinel value
          if (data == null) {
            data = "androidx.work.Data-95ed6082-b8e9-46e8-a73f-ff56f00f5d9d";
          }
          output.writeUTF(data);
        }
      }
    }
    // The key is written only after a value was encoded; the unsupported-type branches return
    // before reaching this line.
    output.writeUTF(key);
  }

  /**
   * XORs every byte the cursor visits with key, repeating the key. keyIndex carries across
   * segments, so with a 3-byte key and two 2-byte segments the bytes use key[0], key[1], then
   * key[2], key[0]. An empty key makes the modulo divide by zero as soon as there is data.
   */
  public static void xorWithKey(Buffer.UnsafeCursor cursor, byte[] key) {
    int length = key.length;
    int keyIndex = 0;
    long offset;
    do {
      byte[] data = cursor.data;
      int position = cursor.start;
      int end = cursor.end;
      if (data != null) {
        while (position < end) {
          // Storing the wrapped index plus one keeps keyIndex small instead of letting it grow
          // with the data size.
          int wrapped = keyIndex % length;
          data[position] ^= key[wrapped];
          position++;
          keyIndex = wrapped + 1;
        }
      }
      // Reaching the buffer's size means every segment was processed, and that is reported as "no
      // more bytes".
      if (cursor.offset == cursor.buffer.size()) {
        ErrorReporter.report("no more bytes");
        return;
      }
      offset = cursor.offset;
    } while (cursor.seek(offset == -1L ? 0L : offset + (cursor.end - cursor.start)) != -1);
  }

  /**
   * Removes the smallest indentation shared by the non-blank lines from every line and drops a
   * blank first and last line. For example "\n    a\n      b\n" becomes "a\n  b". Middle blank
   * lines shorter than the common indent become empty strings.
   */
  public static String trimIndent(String text) {
    List lines = StringsKt.lines(text);
    ArrayList nonBlankLines = new ArrayList<>();
    for (Object line : lines) {
      if (!StringsKt.isBlank((String) line)) {
        nonBlankLines.add(line);
      }
    }
    // Each entry is the count of leading whitespace characters of one non-blank line.
    ArrayList indents = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nonBlankLines, 10));
    int count = nonBlankLines.size();
    int position = 0;
    while (position < count) {
      String line = (String) nonBlankLines.get(position);
      position++;
      int length = line.length();
      int indent = 0;
      while (true) {
        if (indent >= length) {
          indent = -1;
          break;
        }
        if (!CharsKt.isWhitespace(line.charAt(indent))) {
          break;
        }
        indent++;
      }
      if (indent == -1) {
        indent = line.length();
      }
      indents.add(Integer.valueOf(indent));
    }
    // With no non-blank lines there is nothing to measure, so minIndent is 0 and lines are kept
    // unchanged.
    Integer minIndentValue = (Integer) IterableOps.minOrNull(indents);
    int minIndent;
    if (minIndentValue != null) {
      minIndent = minIndentValue;
    } else {
      minIndent = 0;
    }
    int resultLength = text.length();
    int lastIndex = lines.size() - 1;
    ArrayList result = new ArrayList<>();
    int index = 0;
    for (Object o : lines) {
      int nextIndex = index + 1;
      String trimmedLine = null;
      if (index < 0) {
        CollectionsKt.throwIndexOverflow();
        throw null;
      }
      String line = (String) o;
      // blank first and last lines are dropped
      if (index != 0 && index != lastIndex || !StringsKt.isBlank(line)) {
        if (minIndent < 0) {
          ErrorReporter.reportInvalid("Requested character count " + minIndent + " is less than zero.");
          return null;
        }
        // A line shorter than the common indent loses all of its characters instead of throwing.
        int drop = line.length();
        if (minIndent <= drop) {
          drop = minIndent;
        }
        trimmedLine = line.substring(drop);
      }
      if (trimmedLine != null) {
        result.add(trimmedLine);
      }
      index = nextIndex;
    }
    StringBuilder builder = new StringBuilder(resultLength);
    // Lines are joined with "\n" and no trailing newline; the limit of -1 means nothing is
    // truncated.
    CollectionsKt.joinTo(result, builder, "\n", "", "", -1, "...", null);
    return builder.toString();
  }

  /**
   * For each kept line whose first non-whitespace character is "|", removes everything up to and
   * including it; other lines stay unchanged. For example "  |x" becomes "x" and "  y" stays "
   * y". A blank first and last line are dropped, as in trimIndent.
   */
  public static String trimMargin(String text) {
    // The margin prefix is the literal "|", which is not blank, so processing goes ahead.
    if (!StringsKt.isBlank("|")) {
      List lines = StringsKt.lines(text);
      int resultLength = text.length();
      int lastIndex = lines.size() - 1;
      ArrayList result = new ArrayList<>();
      int index = 0;
      for (Object o : lines) {
        int nextIndex = index + 1;
        if (index < 0) {
          CollectionsKt.throwIndexOverflow();
          throw null;
        }
        String line = (String) o;
        // blank first and last lines are dropped
        if (index != 0 && index != lastIndex || !StringsKt.isBlank(line)) {
          int length = line.length();
          int firstNonSpace = 0;
          while (true) {
            if (firstNonSpace >= length) {
              firstNonSpace = -1;
              break;
            }
            if (!CharsKt.isWhitespace(line.charAt(firstNonSpace))) {
              break;
            }
            firstNonSpace++;
          }
          String stripped;
          // Lines that are all whitespace, or whose first non-whitespace character is not the
          // prefix, are kept as they are.
          if (firstNonSpace == -1 || !StringsKt.startsWith(line, "|", firstNonSpace, false)) {
            stripped = null;
          } else {
            stripped = line.substring("|".length() + firstNonSpace);
          }
          if (stripped != null) {
            line = stripped;
          }
        } else {
          line = null;
        }
        if (line != null) {
          result.add(line);
        }
        index = nextIndex;
      }
      StringBuilder builder = new StringBuilder(resultLength);
      CollectionsKt.joinTo(result, builder, "\n", "", "", -1, "...", null);
      return builder.toString();
    }
    ErrorReporter.reportWarning("marginPrefix must be non-blank string.");
    return null;
  }

  /**
   * Writes the low byteLength bytes of value least significant first, so 0x1234 with byteLength 2
   * gives {0x34, 0x12}. Higher bytes are dropped, and readLittleEndian reverses the process.
   */
  public static void writeLong(OutputStream outputStream, long value, int byteLength) throws IOException {
    byte[] bytes = new byte[byteLength];
    for (int i = 0; i < byteLength; i++) {
      bytes[i] = (byte) ((value >> (i * 8)) & 0xFFL);
    }
    outputStream.write(bytes);
  }

  /**
   * Writes the low 16 bits of value in little-endian order.
   */
  public static void writeShort(ByteArrayOutputStream output, int value) throws IOException {
    writeLong(output, value, 2);
  }

  /**
   * Throws NullPointerException naming the first null among the first count items; items beyond
   * count are not checked.
   */
  public static void checkElementsNotNull(int count, Object[] items) {
    for (int index = 0; index < count; index++) {
      if (items[index] == null) {
        // The capacity is the 9 characters of "at index " plus the index's digits, so index 12
        // needs 11.
        int capacity = String.valueOf(index).length() + 9;
        String message = new StringBuilder(capacity).append("at index ").append(index).toString();
        throw new NullPointerException(message);
      }
    }
  }

  /**
   * Appends object to sb. A given function controls the text entirely and its result must be a
   * CharSequence. Without one, characters are appended as chars and other objects through
   * toString, and a null object appends "null", as StringBuilder does for a null CharSequence.
   */
  public static void appendTo(StringBuilder sb, Object object, Function1 appendErrorFunction) throws IOException {
    if (appendErrorFunction != null) {
      CharSequence charSequence = (CharSequence) appendErrorFunction.invoke(object);
      sb.append(charSequence);
      return;
    }

    // Null takes the CharSequence branch because calling toString on it would throw.
    if (object == null || object instanceof CharSequence) {
      sb.append((CharSequence) object);
    } else if (object instanceof Character) {
      sb.append((char) object);
    } else {
      sb.append(object.toString());
    }
  }

  /**
   * Adds the WebView cookies for url and a fixed Origin header to connection, but only when the
   * cookies include a non-empty session token. Otherwise no headers are set and the sign-in
   * message is reported.
   */
  public static void applySessionCookie(HttpURLConnection connection, String url) {
    String cookie = getCookie(url);
    if (cookie != null && hasSessionToken(cookie)) {
      connection.setRequestProperty("Cookie", cookie);
      connection.setRequestProperty("Origin", "https://localhost");
      return;
    }
    // Reached both when there is no cookie at all and when none of the cookies is a session token.
    ErrorReporter.report("Sign in again before using this Android background feature.");
  }

  /**
   * Attaches the handle controller stored in the view model's closeables to registry and
   * lifecycle, at most once. Later calls see attached set and do nothing, as does a view model
   * without that entry.
   */
  public static final void attachHandleIfNeeded(ViewModelBase viewModel, StateRegistry registry, LifecycleTracker lifecycle) {
    CloseableStore store = viewModel.closeables;
    AutoCloseable closeable;
    // The closeables map is read under its lock, and the cast to HandleController happens outside
    // it.
    synchronized (store.lock) {
      closeable = (AutoCloseable) store.items.get("androidx.lifecycle.savedstate.vm.tag");
    }
    HandleController controller = (HandleController) closeable;
    if (controller != null && !controller.attached) {
      controller.attach(registry, lifecycle);
      LifecycleStage state = lifecycle.state;
      // A lifecycle past INITIALIZED but not yet STARTED gets an observer to act later. An
      // INITIALIZED lifecycle, or one at STARTED or beyond, schedules the recreation work on the
      // registry straight away.
      if (state != LifecycleStage.INITIALIZED && state.compareTo(LifecycleStage.STARTED) < 0) {
        lifecycle.addObserver(new RecreationObserver(lifecycle, registry, (byte) 1));
        return;
      }
      registry.runOnNextRecreation();
    }
  }

  /**
   * Flattens an ApplicationExitInfo into string values keyed for stats metadata; the reason is
   * stored both as a name and as its numeric code.
   */
  public static HashMap describeExitInfo(ApplicationExitInfo info) {
    HashMap map = new HashMap<>();
    map.put("exit_reason", CapacitorUpdaterPlugin.applicationExitReasonName(info.getReason()));
    map.put("exit_reason_code", Integer.toString(info.getReason()));
    map.put("exit_status", Integer.toString(info.getStatus()));
    map.put("exit_importance", Integer.toString(info.getImportance()));
    map.put("exit_timestamp", Long.toString(info.getTimestamp()));
    map.put("pid", Integer.toString(info.getPid()));
    map.put("pss_kb", Long.toString(info.getPss()));
    map.put("rss_kb", Long.toString(info.getRss()));
    String processName = info.getProcessName();
    // Optional text fields are added only when non-empty and are cut to 128 or 512 characters.
    if (processName != null && !processName.isEmpty()) {
      map.put("process_name", CapacitorUpdaterPlugin.truncateStatsMetadataValue(processName, 128));
    }
    String description = info.getDescription();
    if (description != null && !description.isEmpty()) {
      map.put("exit_description", CapacitorUpdaterPlugin.truncateStatsMetadataValue(description, 512));
    }
    return map;
  }

  /**
   * Calculates the SHA-256 checksum of a file and returns it as a hex string.
   *
   * @param file The file for which the checksum is to be calculated.
   * @return The SHA-256 checksum of the file in hex format, or an empty string if an error occurs.
   */
  public static String checksumFile(final File file) {
    // try-with-resources closes the file here, because sha256Hex reads the stream but never closes
    // it.
    try (FileInputStream fis = new FileInputStream(file)) {
      return sha256Hex(fis);
    } catch (IOException ex) {
      logger.error("Cannot calculate checksum");
      logger.debug("Path: " + file.getPath() + ", Error: " + ex.getMessage());
      return "";
    }
  }

  /**
   * Calculates the SHA-256 hash of an input stream and returns it as a hex string.
   *
   * @param fis the stream to hash
   * @return The SHA-256 hash of the input stream as a hex string, or an empty string if an error occurs.
   */
  public static String sha256Hex(final InputStream fis) {
    try {
      final MessageDigest crc = MessageDigest.getInstance("SHA-256");
      // The buffer is 256 KiB and is reused for every read.
      final byte[] buffer = new byte[4 * 64 * 1024];
      //noinspection InfiniteLoopStatement
      for (int len; ; ) {
        len = fis.read(buffer);
        if (len == -1) {
          // Each byte becomes two lowercase hex digits with zero padding, giving 64 characters,
          // which is the length logChecksumFormat treats as SHA-256.
          final StringBuilder sb = new StringBuilder(crc.getDigestLength() * 2);
          for (final byte b : crc.digest()) {
            final String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) sb.append('0');
            sb.append(hex);
          }
          return sb.toString();
        }
        crc.update(buffer, 0, len);
      }
    } catch (NoSuchAlgorithmException ignored) {
      logger.error("SHA-256 algorithm not available");
      return "";
    } catch (IOException e) {
      logger.error("Cannot calculate checksum");
      logger.debug("Error: " + e.getMessage());
      return "";
    }
  }

  /**
   * Passes when value is non-null; otherwise the message goes to NullChecks.fail.
   */
  public static void requireValue(String message, Object value) {
    if (value != null) {
      return;
    }
    NullChecks.fail(message);
  }

  /**
   * Turns off both flags and also removes the saved endpoint, interval, consent, upload and error
   * keys, which disableRecording keeps.
   */
  public static void clearRecordingState(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences("deepresearch.android.background_recording", 0);
    sharedPreferences.edit().putBoolean("enabled", false).putBoolean("is_recording", false).remove("api_base_url")
            .remove("upload_interval_ms").remove("consent_granted_at").remove("last_upload_at")
            .remove("last_stored_path").remove("last_error").apply();
  }

  /**
   * Compresses input at the fastest level into a new byte array. Closing the stream finishes the
   * deflate data before toByteArray reads it.
   */
  public static byte[] deflate(final byte[] input) throws IOException {
    final Deflater def = new Deflater(Deflater.BEST_SPEED);
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try (DeflaterOutputStream out = new DeflaterOutputStream(baos, def)) {
      out.write(input);
    } finally {
      // A Deflater passed in to DeflaterOutputStream is not released when the stream closes, so
      // its native memory is freed here.
      def.end();
    }
    return baos.toByteArray();
  }

  /**
   * Returns the WebView cookie string for url with characters at or below space trimmed from both
   * ends, or null when there is none or only such characters remain. Unlike nullIfBlank, it
   * returns the trimmed text.
   */
  public static String getCookie(String url) {
    String cookie = CookieManager.getInstance().getCookie(url);
    if (cookie != null) {
      int end = cookie.length() - 1;
      int start = 0;
      boolean startFound = false;
      while (start <= end) {
        boolean isSpace = Intrinsics.compare(cookie.charAt(!startFound ? start : end), 32) <= 0;
        if (!startFound) {
          if (!isSpace) {
            startFound = true;
            continue;
          }
          start++;
          continue;
        }
        if (!isSpace) {
          break;
        }
        end--;
      }
      // The trimmed text is checked only for length; the null test always passes on a toString
      // result.
      String trimmed = cookie.subSequence(start, end + 1).toString();
      if (trimmed != null && trimmed.length() > 0) {
        return trimmed;
      }
      return null;
    }
    return null;
  }

  /**
   * Builds a 16 kHz, mono, 16-bit PCM microphone recorder for service. It throws SecurityException
   * when the record-audio permission is not granted, and otherwise reports and returns null
   * whenever the device cannot give exactly that format.
   */
  public static AudioRecord createAudioRecord(ForegroundRecordingService service) {
    if (service.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
      throw new SecurityException("Microphone permission is missing.");
    }
    // A non-positive result is one of AudioRecord's error codes, meaning this format is
    // unsupported on the device.
    int minBufferSize = AudioRecord.getMinBufferSize(16000, 16, 2);
    if (minBufferSize > 0) {
      // The buffer is at least 4096 bytes even if the platform minimum is smaller.
      int bufferSize = Math.max(minBufferSize, 4096);
      AudioFormat format = new AudioFormat.Builder().setEncoding(2).setSampleRate(16000).setChannelMask(16)
              .build();
      AudioRecord record = new AudioRecord.Builder().setAudioSource(1).setAudioFormat(format)
              .setBufferSizeInBytes(bufferSize).build();
      // The builder may return a recorder that is uninitialized or set to a different rate,
      // channel count or encoding, so each property is checked before the recorder is used.
      if (record.getState() == 1 && record.getSampleRate() == 16000 && record.getChannelCount() == 1
              && record.getAudioFormat() == 2) {
        return record;
      }
      // The rejected recorder is released first so its native resources are not left held.
      record.release();
      ErrorReporter.report("Android microphone did not provide exact 16 kHz mono PCM.");
      return null;
    }
    ErrorReporter.report("Android cannot capture 16 kHz mono PCM.");
    return null;
  }

  /**
   * Creates a DER TLV (Type-Length-Value) encoding
   */
  public static byte[] tlv(final int type, final byte[] value) {
    // Only single-byte tags from 0 to 254 and values up to 65535 bytes are encoded; outside those
    // limits it reports a warning and returns null.
    if (type < 0 || type >= 0xFF) {
      ErrorReporter.reportWarning("Currently only single byte tags supported");
      return null;
    }

    int length = value.length;
    byte[] lengthEncoded;

    // Short form for up to 127 bytes, then 0x81 with one length byte, then 0x82 with two. For
    // example 200 gives {0x81, 0xC8} and 300 gives {0x82, 0x01, 0x2C}.
    if (length <= 127) {
      lengthEncoded = new byte[]{(byte) length};
    } else if (length <= 255) {
      lengthEncoded = new byte[]{(byte) 0x81, (byte) length};
    } else if (length <= 65535) {
      lengthEncoded = new byte[]{(byte) 0x82, (byte) (length >> 8), (byte) length};
    } else {
      ErrorReporter.reportWarning("size too large, only up to 64KiB length encoding supported: " + length);
      return null;
    }

    byte[] result = new byte[1 + lengthEncoded.length + value.length];
    result[0] = (byte) type;
    System.arraycopy(lengthEncoded, 0, result, 1, lengthEncoded.length);
    System.arraycopy(value, 0, result, 1 + lengthEncoded.length, value.length);
    return result;
  }

  public static final FailureBox wrapFailure(Throwable exception) {
    return new FailureBox(exception);
  }

  /**
   * Decrypt file using AES algorithm
   *
   * @param fileToDecrypt File to decrypt, replaced with its decrypted content
   * @param secretKeyAES  AES secret key
   * @param ivAES         Init vector
   * @throws IOException
   */
  public static void decryptFile(final File fileToDecrypt, final SecretKeySpec secretKeyAES, final byte[] ivAES) throws IOException {
    // Requires a 16-byte IV and a 16-byte key, so only AES-128 is accepted, and reports and
    // returns without touching the file otherwise.
    if (ivAES.length != 16) {
      ErrorReporter.reportFailure("AES file decryption failed: IV must be 16 bytes");
      return;
    }

    final byte[] secretKeyBytes = secretKeyAES.getEncoded();
    if (secretKeyBytes == null || secretKeyBytes.length != 16) {
      ErrorReporter.reportFailure("AES file decryption failed: session key must be 16 bytes");
      return;
    }

    // An empty input file is refused before any temp file is created.
    if (fileToDecrypt.length() == 0L) {
      ErrorReporter.reportFailure("Empty encrypted data");
      return;
    }

    // The temp file goes in the same directory as the target, so replaceFile renames within one
    // directory.
    final File parent = fileToDecrypt.getAbsoluteFile().getParentFile();
    if (parent == null) {
      FileErrors.fail("Cannot create temp file for ", fileToDecrypt.getAbsolutePath());
      return;
    }

    // From here on any failure deletes the temp file; the original file is replaced only after
    // decryption has fully succeeded.
    final File tempDecryptedFile = File.createTempFile("capgo-aes-", ".tmp", parent);
    try {
      try {
        // CBC mode with PKCS5 padding: doFinal checks the padding, and a wrong key or IV usually
        // fails there as a GeneralSecurityException.
        final Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        final SecretKeySpec skeySpec = new SecretKeySpec(secretKeyBytes, "AES");
        c.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(ivAES));

        final byte[] input = new byte[256 * 1024];
        // update can emit up to one block more than its input when bytes are left over from a
        // previous call, hence the extra 16 bytes.
        final byte[] output = new byte[input.length + 16];
        try (
                FileInputStream in = new FileInputStream(fileToDecrypt);
                FileOutputStream out = new FileOutputStream(tempDecryptedFile)
        ) {
          int count;
          while ((count = in.read(input)) != -1) {
            final int outputLen = c.update(input, 0, count, output, 0);
            if (outputLen > 0) {
              out.write(output, 0, outputLen);
            }
          }
          // Flushes the last block and strips padding, reusing output as the destination.
          final int finalOutputLen = c.doFinal(output, 0);
          if (finalOutputLen > 0) {
            out.write(output, 0, finalOutputLen);
          }
        }
      } catch (final GeneralSecurityException e) {
        throw new IOException("AES file decryption failed: " + e.getMessage(), e);
      }

      // Input that decrypts to padding only leaves an empty file, which counts as failure.
      if (tempDecryptedFile.length() == 0L) {
        throw new IOException("Empty decrypted data");
      }
      // A failed rename throws through FileErrors.fail and lands in the catch below, so the temp
      // file is removed.
      replaceFile(tempDecryptedFile, fileToDecrypt);
    } catch (final Throwable e) {
      // the partial output is removed only when decryption fails
      if (tempDecryptedFile.exists()) {
        tempDecryptedFile.delete();
      }
      throw e;
    }
  }

  /**
   * Returns the checksum as a lowercase hex string recovered with the RSA public key, or the input
   * unchanged when no key is set. The input may be hex or Base64 and must decode to exactly 256
   * bytes. A 32-byte result gives the 64-character form that sha256Hex produces, so the two can be
   * compared directly.
   */
  public static String decryptChecksum(final String checksum, final String publicKey) throws IOException {
    // With no key configured the checksum is returned as plain text and is not decrypted.
    if (publicKey.isEmpty()) {
      logger.error("No encryption set (public key) ignored");
      return checksum;
    }
    try {
      byte[] checksumBytes;
      String format;
      // Any string made only of hex digits is decoded as hex, two characters per byte; anything
      // else goes to Base64 decoding.
      if (checksum.matches("^[0-9a-fA-F]+$")) {
        int len = checksum.length();
        checksumBytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
          checksumBytes[i / 2] = (byte) ((Character.digit(checksum.charAt(i), 16) << 4)
                  + Character.digit(checksum.charAt(i + 1), 16));
        }
        format = "hex";
      } else {
        checksumBytes = Base64.decode(checksum, Base64.DEFAULT);
        format = "base64";
      }
      logger.debug("Received checksum format: " + format + " (length: " + checksum.length() + " chars, "
              + checksumBytes.length + " bytes)");
      // Plain SHA-256 input is 32 bytes as hex, so this size check is what rejects unencrypted
      // checksums once a key is set.
      if (checksumBytes.length != 256) {
        logger.error("Checksum is not RSA encrypted (size: " + checksumBytes.length
                + " bytes, expected 256 for RSA-2048). Bundle must be uploaded with encryption when public key is configured.");
        throw new IOException("Bundle checksum is not encrypted. Upload bundle with --key flag when encryption is configured.");
      }
      // getPublicKey's NoSuchAlgorithmException is a GeneralSecurityException, so it is handled by
      // the catch below.
      final PublicKey rsaPublicKey = getPublicKey(publicKey);
      final Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      rsaCipher.init(Cipher.DECRYPT_MODE, rsaPublicKey);
      final byte[] decrypted = rsaCipher.doFinal(checksumBytes);
      final StringBuilder sb = new StringBuilder();
      for (final byte b : decrypted) {
        final String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() == 1) sb.append('0');
        sb.append(hex);
      }
      final String result = sb.toString();
      String algorithm;
      // The decrypted length is only classified and logged; every length is still returned.
      if (decrypted.length == 32) {
        algorithm = "SHA-256";
      } else if (decrypted.length == 4) {
        algorithm = "CRC32 (deprecated)";
        logger.error("CRC32 checksum detected - deprecated algorithm");
      } else {
        algorithm = "unknown (" + decrypted.length + " bytes)";
        logger.error("Unknown checksum algorithm detected");
        logger.debug("Byte count: " + decrypted.length + ", Expected: 32 (SHA-256)");
      }
      logger.debug("Decrypted checksum: " + algorithm + " hex format (length: " + result.length() + " chars, "
              + decrypted.length + " bytes)");
      return result;
    } catch (GeneralSecurityException e) {
      logger.error("Checksum decryption failed");
      logger.debug("Error: " + e.getMessage());
      FileErrors.fail("Decryption failed: ", e.getMessage());
      return null;
    }
  }

  /**
   * Decrypts file in place when both a PEM RSA public key and a session of the form
   * "iv:encryptedKey" are present. Each part is Base64; the IV must decode to 16 bytes and the key
   * must RSA-decrypt to 16 bytes. Missing inputs or a key without the expected header make it
   * return silently without changing the file.
   */
  public static void decryptFileWithKey(final File file, String publicKey, final String sessionKey) throws IOException {
    if (publicKey.isEmpty() || !isValidPair(sessionKey)) {
      if (logger != null) {
        logger.info("Encryption not set, no public key or session, ignored");
      }
      return;
    }

    // The header is matched with its spaces, before getPublicKey strips whitespace.
    if (!publicKey.startsWith("-----BEGIN RSA PUBLIC KEY-----")) {
      if (logger != null) {
        logger.error("The public key is not a valid RSA Public key");
      }
      return;
    }

    try {
      // Split session key into IV and encrypted session key parts
      final String ivB64 = sessionKey.split(":")[0];
      final String sessionKeyEncB64 = sessionKey.split(":")[1];

      // isValidPair has already confirmed exactly two non-empty parts, so both split indexes
      // exist.
      final byte[] iv = Base64.decode(ivB64.getBytes(), Base64.DEFAULT);
      final byte[] sessionKeyEnc = Base64.decode(sessionKeyEncB64.getBytes(), Base64.DEFAULT);

      // A wrong IV length is thrown as an IOException, unlike decryptFile, which reports it and
      // returns.
      if (iv.length != 16) {
        throw new IOException("AES file decryption failed: IV must be 16 bytes");
      }

      // Decrypt the session key using RSA
      final PublicKey rsaPublicKey = getPublicKey(publicKey);
      final Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      rsaCipher.init(Cipher.DECRYPT_MODE, rsaPublicKey);
      // The session key is recovered with the public key using PKCS1 padding; a mismatched key
      // usually fails here as a GeneralSecurityException.
      final byte[] sessionKeyBytes = rsaCipher.doFinal(sessionKeyEnc);
      if (sessionKeyBytes == null || sessionKeyBytes.length != 16) {
        throw new IOException("AES file decryption failed: decrypted session key must be 16 bytes");
      }

      // Create AES key from session key and decrypt file
      final SecretKeySpec aesKey = new SecretKeySpec(sessionKeyBytes, 0, sessionKeyBytes.length, "AES");
      // IOExceptions from decryptFile propagate; only GeneralSecurityException is handled below.
      decryptFile(file, aesKey, iv);
    } catch (final GeneralSecurityException e) {
      if (logger != null) {
        logger.info("decryptFile fail");
      }
      // Crypto failures are handed to ErrorReporter with the original exception as the cause.
      ErrorReporter.reportException("AES file decryption failed: ", e.getMessage(), e);
    }
  }

  /**
   * Deletes the files below a directory; directories themselves are kept.
   */
  public static boolean deleteRecursive(File fileOrDirectory) {
    // Returns false when a directory cannot be listed, and otherwise the combined result for its
    // children. A plain file's delete result is ignored, so a file always yields true.
    if (fileOrDirectory.isDirectory()) {
      File[] children = fileOrDirectory.listFiles();
      if (children == null) {
        return false;
      }
      boolean status = true;
      for (File child : children) {
        // Recursing before the && means every child is visited even after one has failed.
        status = RecordingPrefs.deleteRecursive(child) && status;
      }
      return status;
    }
    fileOrDirectory.delete();
    return true;
  }

  /**
   * Finishes digest, which resets it, and returns two zero-padded lowercase hex digits per byte.
   */
  public static String toHex(MessageDigest digest) {
    byte[] hash = digest.digest();
    StringBuilder sb = new StringBuilder(hash.length * 2);
    for (byte b : hash) {
      String hex = Integer.toHexString(b & 0xff);
      if (hex.length() == 1) {
        sb.append('0');
      }
      sb.append(hex);
    }
    return sb.toString();
  }

  /**
   * Checks the magic short and version 1 that toByteArray writes, throwing IllegalStateException
   * on any mismatch.
   */
  public static final void readHeader(DataInputStream input) throws IOException {
    short magic = input.readShort();
    if (magic != -21521) {
      throw new IllegalStateException("Magic number doesn't match: " + magic);
    }
    short version = input.readShort();
    if (version != 1) {
      throw new IllegalStateException("Unsupported version number: " + version);
    }
  }

  /**
   * Reads one payload for a type code written by writeValue. Codes 0 to 7 are scalars; 8 to 14 are
   * arrays read as an int count and then the elements. The key that writeValue writes after the
   * value is not read here, and any other code is reported and gives null.
   */
  public static final Serializable readValue(DataInputStream input, byte valueType) throws IOException {
    if (valueType == 0) {
      return null;
    }
    if (valueType == 1) {
      return input.readBoolean();
    }
    if (valueType == 2) {
      return input.readByte();
    }
    if (valueType == 3) {
      return input.readInt();
    }
    if (valueType == 4) {
      return input.readLong();
    }
    if (valueType == 5) {
      return input.readFloat();
    }
    if (valueType == 6) {
      return input.readDouble();
    }
    if (valueType == 7) {
      return input.readUTF();
    }
    // Shared loop index for the array branches; only one branch runs per call.
    int i = 0;
    if (valueType == 8) {
      int count = input.readInt();
      Boolean[] values = new Boolean[count];
      for (; i < count; i++) {
        values[i] = input.readBoolean();
      }
      return values;
    }
    if (valueType == 9) {
      int count = input.readInt();
      Byte[] values = new Byte[count];
      for (; i < count; i++) {
        values[i] = input.readByte();
      }
      return values;
    }
    if (valueType == 10) {
      int count = input.readInt();
      Integer[] values = new Integer[count];
      for (; i < count; i++) {
        values[i] = input.readInt();
      }
      return values;
    }
    if (valueType == 11) {
      int count = input.readInt();
      Long[] values = new Long[count];
      for (; i < count; i++) {
        values[i] = input.readLong();
      }
      return values;
    }
    if (valueType == 12) {
      int count = input.readInt();
      Float[] values = new Float[count];
      for (; i < count; i++) {
        values[i] = input.readFloat();
      }
      return values;
    }
    if (valueType == 13) {
      int count = input.readInt();
      Double[] values = new Double[count];
      for (; i < count; i++) {
        values[i] = input.readDouble();
      }
      return values;
    }
    // String arrays map the sentinel back to null, which reverses writeValue.
    if (valueType == 14) {
      int count = input.readInt();
      String[] values = new String[count];
      for (; i < count; i++) {
        String value = input.readUTF();
        // the sentinel value stands for a null string
        if (Intrinsics.areEqual(value, "androidx.work.Data-95ed6082-b8e9-46e8-a73f-ff56f00f5d9d")) {
          value = null;
        }
        values[i] = value;
      }
      return values;
    }
    ErrorReporter.report("Unsupported type " + valueType);
    return null;
  }

  /**
   * Returns flow itself when the requested buffering needs no extra buffer and wraps it in a
   * BufferedFlow otherwise. It is unchanged for capacity 0, 1 or -2 with DROP_OLDEST, and for 0 or
   * -3 with SUSPEND; for example capacity 1 with SUSPEND is wrapped.
   */
  public static final FlowStream fuseStateFlow(SharedState flow, CoroutineCtx context, int capacity, OverflowPolicy overflow) {
    if ((capacity >= 0 && capacity < 2 || capacity == -2) && overflow == OverflowPolicy.DROP_OLDEST
            || (capacity == 0 || capacity == -3) && overflow == OverflowPolicy.SUSPEND) {
      return flow;
    }
    return new BufferedFlow(flow, context, capacity, overflow);
  }

  /**
   * Parses "type/subtype" followed by parameters into a ContentType holding the original text.
   * Type and subtype are lowercased with Locale.ROOT, while parameter names and values keep their
   * case. Parameters are stored flat as name, value, name, value, and any text that no parameter
   * match covers throws IllegalArgumentException.
   */
  public static ContentType parseContentType(String text) {
    RegexMatch match = ContentType.TYPE_SUBTYPE.matchAt(text, 0);
    if (match == null) {
      throw new IllegalArgumentException("No subtype found for: \"" + text + "\"");
    }
    String rawType = (String) ((GroupValueList) match.groupValues()).get(1);
    Locale locale = Locale.ROOT;
    // Locale.ROOT keeps lowercasing independent of the device language.
    String type = rawType.toLowerCase(locale);
    String subtype = ((String) ((GroupValueList) match.groupValues()).get(2)).toLowerCase(locale);
    ArrayList parameters = new ArrayList<>();
    Matcher matcher = (Matcher) match.matcher;
    // Scanning resumes one past the last index of the previous match, first the type/subtype and
    // then each parameter.
    int last = IntRanges.until(matcher.start(), matcher.end()).last;
    int next;
    while (true) {
      next = last + 1;
      if (next >= text.length()) {
        return new ContentType(text, type, subtype, (String[]) parameters.toArray(new String[0]));
      }
      // Each parameter must match starting exactly at next; a gap or bad text ends the loop and
      // throws below.
      RegexMatch parameterMatch = ContentType.PARAMETER.matchAt(text, next);
      if (parameterMatch == null) {
        break;
      }
      Matcher parameterMatcher = (Matcher) parameterMatch.matcher;
      MatchGroups groups = (MatchGroups) parameterMatch.groups;
      MatchGroup nameGroup = groups.group(1);
      String value = null;
      String name;
      if (nameGroup != null) {
        name = nameGroup.value;
      } else {
        name = null;
      }
      // A match without a name group is skipped over and does not add a pair.
      if (name == null) {
        last = IntRanges.until(parameterMatcher.start(), parameterMatcher.end()).last;
        continue;
      }
      MatchGroup tokenGroup = groups.group(2);
      if (tokenGroup != null) {
        value = tokenGroup.value;
      }
      // A token value wins over the quoted group. A token wrapped in single quotes and longer than
      // two characters loses them, so "'abc'" becomes "abc", while "''" is kept as is.
      if (value == null) {
        MatchGroup quotedGroup = groups.group(3);
        value = quotedGroup.value;
      } else if (value.length() > 0 && CharsKt.equals(value.charAt(0), '\'', false)
              && StringsKt.endsWith(value, '\'', false) && value.length() > 2) {
        value = value.substring(1, value.length() - 1);
      }
      // Name and value are added together so the array always has an even length.
      parameters.add(name);
      parameters.add(value);
      last = IntRanges.until(parameterMatcher.start(), parameterMatcher.end()).last;
    }
    // next is the first index no parameter matched, and the remaining text is quoted in the
    // message.
    throw new IllegalArgumentException("Parameter is not formatted correctly: \"" + text.substring(next) + "\" for: \"" + text + "\"");
  }

  /**
   * True when some ';'-separated cookie has a non-empty value and a name, with any __Secure- or
   * __Host- prefix removed, that ends in ".session_token" with at least one character before it.
   * For example "a=1; __Secure-app.session_token=xyz" is true, while ".session_token=xyz" is
   * false.
   */
  public static boolean hasSessionToken(String cookies) {
    if (cookies != null) {
      // Parts without '=' or with '=' first have no name and are skipped.
      for (String part : StringsKt.split(cookies, new char[]{';'}, false, 0)) {
        int separator = StringsKt.indexOf(part, '=', 0, false);
        if (separator > 0) {
          String rawName = part.substring(0, separator);
          int nameEnd = rawName.length() - 1;
          int nameStart = 0;
          boolean nameStartFound = false;
          while (nameStart <= nameEnd) {
            boolean isSpace = Intrinsics.compare(rawName.charAt(!nameStartFound ? nameStart : nameEnd), 32) <= 0;
            if (!nameStartFound) {
              if (!isSpace) {
                nameStartFound = true;
                continue;
              }
              nameStart++;
              continue;
            }
            if (!isSpace) {
              break;
            }
            nameEnd--;
          }
          // Turns the inclusive end index into the exclusive end that subSequence expects.
          nameEnd++;
          String name = rawName.subSequence(nameStart, nameEnd).toString();
          // Only one prefix is removed, __Secure- taking precedence.
          if (StringsKt.startsWith(name, "__Secure-", false)) {
            name = name.substring(9);
          } else if (StringsKt.startsWith(name, "__Host-", false)) {
            name = name.substring(7);
          }
          // ".session_token" is 14 characters, so a longer name guarantees at least one character
          // before the suffix.
          if (name.length() > 14 && name.endsWith(".session_token")) {
            separator++;
            String value = part.substring(separator);
            int valueEnd = value.length() - 1;
            int valueStart = 0;
            boolean valueStartFound = false;
            while (valueStart <= valueEnd) {
              boolean isSpace = Intrinsics.compare(value.charAt(!valueStartFound ? valueStart : valueEnd), 32) <= 0;
              if (!valueStartFound) {
                if (!isSpace) {
                  valueStartFound = true;
                  continue;
                }
                valueStart++;
                continue;
              }
              if (!isSpace) {
                break;
              }
              valueEnd--;
            }
            valueEnd++;
            // A token cookie with an empty or whitespace-only value does not count, and the search
            // continues with the next part.
            if (value.subSequence(valueStart, valueEnd).toString().length() > 0) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Reports whether app-level tracing is enabled. From API 29 it calls the public API; earlier
   * versions reach Trace.isTagEnabled and TRACE_TAG_APP by reflection once and cache both in
   * static fields. Reflection failures give false, but exceptions thrown inside isTagEnabled are
   * rethrown unwrapped.
   */
  public static final boolean isTagEnabled() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return TraceApi29.isEnabled();
    }
    try {
      Method method = isTagEnabledMethod;
      // The cache is not synchronized; concurrent first calls may each do the lookup, but they
      // store the same values.
      if (method == null) {
        Class<?> traceClass = Trace.class;

        java.lang.reflect.Field tagAppField = traceClass.getField("TRACE_TAG_APP");
        traceTagValue = tagAppField.getLong(null);

        Class<?>[] paramTypes = {long.class};
        method = traceClass.getMethod("isTagEnabled", paramTypes);
        isTagEnabledMethod = method;
      }
      if (method == null) throw new IllegalArgumentException("Required value was null.");
      Object result = method.invoke(null, traceTagValue);
      return (Boolean) result;
    } catch (Exception e) {
      // An exception from inside the traced method is thrown to the caller unwrapped, or wrapped
      // in RuntimeException when it is checked.
      if (e instanceof InvocationTargetException) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
          throw ((RuntimeException) cause);
        } else {
          throw new RuntimeException(cause);
        }
      }
      // Any other reflection failure is logged at verbose level and treated as tracing off.
      Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
      return false;
    }
  }

  /**
   * Accepts only text with exactly one ':' and non-empty text on both sides. The -1 limit keeps
   * trailing empty parts, so "a:" fails, and "a:b:c" fails with three parts.
   */
  public static boolean isValidPair(String session) {
    if (session == null || session.isEmpty()) {
      return false;
    }
    String[] parts = session.split(":", -1);
    return parts.length == 2 && !parts[0].isEmpty() && !parts[1].isEmpty();
  }

  /**
   * Joins the slices in order into a new array sized to their total length; a null slice throws
   * NullPointerException.
   */
  public static byte[] concat(byte[]... slices) {
    int totalSize = 0;
    for (byte[] slice : slices) {
      totalSize += slice.length;
    }
    byte[] result = new byte[totalSize];
    int offset = 0;
    for (byte[] slice : slices) {
      System.arraycopy(slice, 0, result, offset, slice.length);
      offset += slice.length;
    }
    return result;
  }

  // throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original Throwable is thrown unchanged; the
    // RuntimeException return type lets callers write throw rethrow(...) so the compiler sees the
    // method end.
    throw (T) thrown;
  }
}
