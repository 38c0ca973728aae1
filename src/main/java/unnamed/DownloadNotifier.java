/*
 * Turns response metadata into a file name and MIME type, then streams an HTTP body into the
 * phone's Downloads storage while showing notifications. buildFileInfo is called first; download
 * then takes its FileInfo and an open connection. download gets a storage target from
 * openDownloadTarget, copies the body in 64 KiB chunks, and posts throttled progress through
 * showProgress. On success it hands off to showCompleted; on failure it aborts the target and
 * cancels the notification. The static idCounter is shared by all instances, so each download owns
 * one notification ID for its whole lifetime.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import kotlin.io.CloseableKt;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;

import prism4.ai.by.lawestro.R;

public final class DownloadNotifier {
    /**
     * Shared by all instances. incrementAndGet gives each download a distinct notification ID, and
     * showCompleted reuses that ID as its PendingIntent request code.
     */
    public static final AtomicInteger idCounter = new AtomicInteger(1355808768);
    public final Context context;
    public final NotificationManager notificationManager;

    public DownloadNotifier(Context context) {
        super();
        this.context = context;
        Object systemService = context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getClass() makes a missing service fail with NullPointerException here, not later at the
        // cast or the first notify.
        systemService.getClass();
        notificationManager = (NotificationManager) systemService;
    }

    /**
     * Takes the name from the first usable source: offeredName, the Content-Disposition filename*
     * value, the plain filename value, the URL path, and finally "download". It appends an
     * extension from a specific MIME type when the name has none. It then caps the name at 240
     * UTF-8 bytes. The MIME type comes from the final extension first, then from the header type,
     * then application/octet-stream.
     */
    public static FileInfo buildFileInfo(String offeredName, String disposition, String sourceUrl, String contentTypeHeader) {
        String mimeType;
        if (contentTypeHeader == null) {
            mimeType = null;
        } else {
            int semicolon = StringChecks.indexOf(contentTypeHeader, ';', 0, 6);
            // Drops parameters, so "text/plain; charset=utf-8" becomes "text/plain".
            String basicType = semicolon != -1 ? contentTypeHeader.substring(0, semicolon) : contentTypeHeader;
            mimeType = StringChecks.trim(basicType).toString();
        }
        String detectedMime;
        if (mimeType == null) {
            detectedMime = null;
        } else {
            Locale locale = Locale.ROOT;
            // Locale.ROOT keeps the lowercasing independent of the device language.
            String lowercased = mimeType.toLowerCase(locale);
            lowercased.getClass();
            detectedMime = lowercased;
        }
        // Generic octet-stream types, and values without a '/', are treated as no information.
        // They add no extension, and they reach the result only through the final fallback.
        String safeMime = detectedMime == null || detectedMime.length() <= 0 ? null :
                detectedMime.equals("application/octet-stream") || detectedMime.equals("binary/octet-stream") || !StringChecks.containsChar(detectedMime, '/') ? null : detectedMime;
        // A null result sends the search on to the Content-Disposition header.
        String fileName = FileNameUtil.cleanName(offeredName);
        if (fileName == null) {
            String dispositionTitle = null;
            if (disposition != null && !StringChecks.isBlank(disposition)) {
                // The extended filename* parameter takes precedence, and the plain filename
                // parameter is read only when it yields nothing.
                dispositionTitle = extractFilenamePart(FileNameUtil.filenameStarPattern.find(disposition, 0));
                if (dispositionTitle == null) {
                    MatchResult regularMatch = FileNameUtil.filenamePattern.find(disposition, 0);
                    String rawTitle = regularMatch != null ? regularMatch.getGroupValues().get(1) : null;
                    String plainTitle = rawTitle != null ? StringChecks.trim(rawTitle).toString() : null;
                    if (plainTitle != null) {
                        String cleaned = plainTitle;
                        // Strips surrounding quotes and backslash escapes.
                        if (plainTitle.length() >= 2 && plainTitle.length() > 0 && CharsKt.equals(plainTitle.charAt(0), '\"', false) && StringChecks.endsWithChar(plainTitle, '\"')) {
                            // For example, the quoted value "my \"x\".pdf" loses its outer quotes,
                            // and each backslash-escaped character is kept as itself, giving my
                            // "x".pdf.
                            String quoteLess = plainTitle.substring(1, plainTitle.length() - 1);
                            Pattern slashPattern = Pattern.compile("\\\\(.)");
                            slashPattern.getClass();
                            String unescaped = slashPattern.matcher(quoteLess).replaceAll("$1");
                            cleaned = unescaped;
                            unescaped.getClass();
                        }
                        // A value that is blank after unquoting becomes null, so the URL is tried
                        // next.
                        if (StringChecks.isBlank(cleaned)) {
                            cleaned = null;
                        }
                        plainTitle = cleaned;
                    }
                    dispositionTitle = plainTitle;
                }
            }
            fileName = FileNameUtil.cleanName(dispositionTitle);
            if (fileName == null) {
                String urlPath = null;
                if (sourceUrl != null) {
                    try {
                        // The raw path keeps its percent escapes, so decoding happens exactly
                        // once, here with UTF-8. Any exception from parsing or decoding leaves
                        // urlPath null.
                        String rawPath = new URI(sourceUrl).getRawPath();
                        urlPath = rawPath == null ? null : FileNameUtil.decodePercent(StringChecks.lastSegmentOr(rawPath, '/', rawPath), Charsets.UTF_8);
                    } catch (Exception ignored) {
                    }
                }
                String urlTitle = FileNameUtil.cleanName(urlPath);
                fileName = urlTitle != null ? urlTitle : "download";
            }
        }
        // The extension is added only when the name has none and the type is specific. For
        // example, "report" with application/pdf becomes "report.pdf".
        if (FileNameUtil.extension(fileName) == null && safeMime != null) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(safeMime);
            if (extension != null) {
                fileName = fileName + '.' + extension;
            }
        }
        byte[] bytes = fileName.getBytes(Charsets.UTF_8);
        bytes.getClass();
        // Only names longer than 240 UTF-8 bytes are shortened. An extension of at most 16
        // characters including the dot is kept, and the stem is trimmed from its end.
        if (bytes.length > 240) {
            int lastDot = StringChecks.lastIndexOf(fileName, '.', 0, 6);
            // lastDot > 0 stops a leading-dot name such as ".bashrc" from being treated entirely
            // as extension.
            String suffix = lastDot > 0 && fileName.length() - lastDot <= 16 ? fileName.substring(lastDot) : "";
            String prefix = fileName.substring(0, fileName.length() - suffix.length());
            // Each pass re-measures prefix plus suffix in bytes, so multi-byte characters count
            // fully. Example: a 250-character ASCII stem plus ".pdf" is 254 bytes; 14 passes leave
            // 236 + 4 = 240 bytes.
            while (prefix.length() > 0) {
                byte[] nameBytes = (prefix + suffix).getBytes(Charsets.UTF_8);
                nameBytes.getClass();
                if (nameBytes.length <= 240) {
                    break;
                }
                // Dropping two chars when the last one is a low surrogate removes the whole pair,
                // so no lone high surrogate is left to encode badly.
                int cut = prefix.length() >= 2 && Character.isLowSurrogate(prefix.charAt(prefix.length() - 1)) ? 2 : 1;
                prefix = StringChecks.truncate(Math.max(prefix.length() - cut, 0), prefix);
            }
            String slim = StringChecks.replaceChar(prefix, '.', ' ');
            // If nothing usable is left of the stem, "download" takes its place, so the name is
            // not just the extension.
            if (slim.length() == 0) {
                slim = "download";
            }
            fileName = slim + suffix;
        }
        String extension2 = FileNameUtil.extension(fileName);
        // The extension wins over the header. A ".pdf" name sent as text/plain gets
        // application/pdf; the header type applies only when the extension is absent or unknown.
        String resolvedMime = extension2 == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension2);
        if (resolvedMime == null) {
            resolvedMime = safeMime != null ? safeMime : "application/octet-stream";
        }
        return new FileInfo(fileName, resolvedMime);
    }

    // Decodes a charset'language'value encoded filename parameter.
    private static String extractFilenamePart(MatchResult match) {
        if (match == null) {
            return null;
        }
        String rawValue = match.getGroupValues().get(1);
        if (rawValue == null) {
            return null;
        }
        String value = StringChecks.trim(rawValue).toString();
        // The expected form is charset'language'value. In UTF-8''my%20file.txt the charset is
        // UTF-8, the language is empty, and my%20file.txt is percent-decoded.
        int firstQuote = StringChecks.indexOf(value, '\'', 0, 6);
        int secondQuote = -1;
        if (firstQuote >= 0) {
            secondQuote = StringChecks.indexOf(value, '\'', firstQuote + 1, 4);
        }
        // Without two quotes the value is not in the extended form. Returning null makes the
        // caller try the plain filename parameter.
        if (secondQuote < 0) {
            return null;
        }
        Charset charset;
        try {
            String charsetName = value.substring(0, firstQuote);
            // An empty charset field defaults to UTF-8. An unknown or illegal charset name throws,
            // and the method returns null.
            charset = Charset.forName(charsetName.length() == 0 ? "UTF-8" : charsetName);
        } catch (Exception ignored) {
            return null;
        }
        String decoded = FileNameUtil.decodePercent(value.substring(secondQuote + 1), charset);
        return decoded != null && !StringChecks.isBlank(decoded) ? decoded : null;
    }

    /**
     * On API 26 and later, registers the low-importance "phone_downloads" channel each time before
     * building. Re-creating a channel with an existing ID does not add a second channel.
     */
    public final NotificationBuilder createChannelBuilder() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationBuilderCompat.doNothing();
            String name = context.getString(R.string.phone_downloads_channel_name);
            NotificationChannel channel = new NotificationChannel("phone_downloads", name, 2);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationBuilder notificationBuilder = new NotificationBuilder(context, "phone_downloads");
        notificationBuilder.category = "progress";
        notificationBuilder.priority = -1;
        return notificationBuilder;
    }

    /**
     * On API 29 and later, inserts a pending MediaStore Downloads row and opens a stream to it.
     * Older versions create a new file in the app-specific external Downloads directory. It
     * reports and returns null when the row, the stream or the directory is unavailable. Other
     * exceptions, checked ones included, propagate unchanged.
     */
    public final DownloadTarget openDownloadTarget(FileInfo fileInfo) {
        try {
            String fileName = fileInfo.name;
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues metadata = new ContentValues();
                metadata.put("_display_name", fileName);
                metadata.put("mime_type", fileInfo.mimeType);
                metadata.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
                // The pending flag keeps the entry hidden from other apps while it is being
                // written.
                metadata.put("is_pending", 1);
                ContentResolver resolver = context.getContentResolver();
                Uri insertedUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, metadata);
                if (insertedUri != null) {
                    OutputStream outputStream;
                    try {
                        outputStream = resolver.openOutputStream(insertedUri);
                    } catch (Exception openFailure) {
                        // The inserted row is removed before rethrowing, so a failed open leaves
                        // no empty pending entry behind.
                        resolver.delete(insertedUri, null, null);
                        throw openFailure;
                    }
                    if (outputStream != null) {
                        return new DownloadTarget(context, fileInfo, insertedUri, null, outputStream);
                    }
                    // A null stream gets the same cleanup as a thrown one.
                    resolver.delete(insertedUri, null, null);
                    ErrorReporter.report("Android could not open the download.");
                    return null;
                }
                ErrorReporter.report("Android could not create the download.");
                return null;
            }
            File downloadsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (downloadsDir == null) {
                ErrorReporter.report("Phone storage is unavailable.");
                return null;
            }
            downloadsDir.mkdirs();
            int dotIndex = StringChecks.lastIndexOf(fileName, '.', 0, 6);
            // dotIndex > 0 keeps a leading-dot name whole as the stem, so a taken ".env" becomes
            // ".env (2)".
            String nameStem = dotIndex > 0 ? fileName.substring(0, dotIndex) : fileName;
            String nameExt = dotIndex > 0 ? fileName.substring(dotIndex) : "";
            File candidate = new File(downloadsDir, fileName);
            // Numbered copies start at " (2)".
            int copyNumber = 1;
            // Each taken name raises the number. With report.pdf and report (2).pdf present, the
            // new file is report (3).pdf. An IOException from createNewFile leaves the loop
            // through the catch below.
            while (!candidate.createNewFile()) {
                copyNumber++;
                candidate = new File(downloadsDir, nameStem + " (" + copyNumber + ')' + nameExt);
            }
            return new DownloadTarget(context, fileInfo, null, candidate, new FileOutputStream(candidate));
        } catch (Throwable failure) {
            // sneakyThrow always throws; the throw keyword only satisfies the compiler's
            // return-path check.
            throw sneakyThrow(failure);
        }
    }

    /**
     * Below API 29 the progress notification is simply removed. From 29 on, it is replaced under
     * the same ID by a "complete" notification that opens result.uri with result.type.
     */
    public final void showCompleted(int notificationId, DownloadResult result) {
        if (Build.VERSION.SDK_INT < 29) {
            notificationManager.cancel(notificationId);
            return;
        }
        Intent androidIntent = new Intent("android.intent.action.VIEW").setDataAndType(result.uri, result.type).addFlags(268435457);
        androidIntent.getClass();
        // Using the notification ID as request code keeps one download's PendingIntent from
        // replacing another's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, androidIntent, 201326592);
        NotificationBuilder builder = createChannelBuilder();
        builder.notification.icon = android.R.drawable.stat_sys_download_done;
        builder.contentTitle = NotificationBuilder.toCharSequence(result.name);
        builder.contentText = NotificationBuilder.toCharSequence(context.getString(R.string.phone_downloads_complete));
        builder.contentIntent = pendingIntent;
        builder.setFlag(16, true);
        // Posting is skipped when notifications are disabled. A SecurityException from notify is
        // swallowed, so a finished download still returns its result.
        if (notificationManager.areNotificationsEnabled()) {
            try {
                notificationManager.notify(notificationId, builder.build());
            } catch (SecurityException ignored) {
            }
        }
    }

    /**
     * Each call builds a fresh notification and posts it under the same ID, replacing the previous
     * one. A total of 0 or less, such as -1 for an unknown length, shows an indeterminate bar.
     */
    public final void showProgress(int notificationId, String title, long progress, long total) {
        boolean knownSize = total > 0L;
        NotificationBuilder progressBuilder = createChannelBuilder();
        progressBuilder.notification.icon = android.R.drawable.stat_sys_download;
        progressBuilder.contentTitle = NotificationBuilder.toCharSequence(title);
        progressBuilder.contentText = NotificationBuilder.toCharSequence(context.getString(R.string.phone_downloads_in_progress));
        progressBuilder.setFlag(2, true);
        progressBuilder.setFlag(8, true);
        progressBuilder.progressMax = knownSize ? 1000 : 0;
        // The bar is scaled to 0..1000 in long arithmetic. For example, 5,000,000 of 20,000,000
        // bytes gives 5,000,000,000 / 20,000,000 = 250.
        progressBuilder.progress = knownSize ? (int) ((1000L * progress) / total) : 0;
        progressBuilder.progressIndeterminate = !knownSize;
        if (notificationManager.areNotificationsEnabled()) {
            try {
                notificationManager.notify(notificationId, progressBuilder.build());
            } catch (SecurityException ignored) {
            }
        }
    }

    /**
     * Copies the connection body into a new target and returns finish()'s result. Any Exception
     * from opening the input, reading, writing, the length check or finish aborts the target and
     * cancels the notification, then is rethrown.
     */
    public final DownloadResult download(FileInfo fileInfo, HttpURLConnection connection) throws IOException {
        int notificationId = idCounter.incrementAndGet();
        // This is -1 when the server sends no length, which disables the completeness check and
        // makes the progress bar indeterminate.
        long contentLength = connection.getContentLengthLong();
        // openDownloadTarget throws (ErrorReporter.report) when storage cannot be opened, so the
        // target is never null here.
        DownloadTarget target = openDownloadTarget(fileInfo);
        InputStream input;
        try {
            input = connection.getInputStream();
        } catch (Exception failure) {
            target.abort();
            notificationManager.cancel(notificationId);
            throw failure;
        }
        try {
            try {
                byte[] buffer = new byte[65536];
                // lastProgress starts at 0 while elapsedRealtime counts from boot, so the first
                // chunk posts progress at once. After that, updates come at most every 500 ms.
                long lastProgress = 0L;
                while (true) {
                    int bytesRead = input.read(buffer);
                    if (bytesRead < 0) {
                        break;
                    }
                    target.output.write(buffer, 0, bytesRead);
                    // written feeds both the progress bar and the length check after the loop.
                    target.written += (long) bytesRead;
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastProgress >= 500L) {
                        showProgress(notificationId, fileInfo.name, target.written, contentLength);
                        lastProgress = now;
                    }
                }
            } catch (Throwable readFailure) {
                // closeFinally closes the input and attaches any close failure to readFailure as
                // suppressed. The original error then reaches the outer handler.
                CloseableKt.closeFinally(input, readFailure);
                throw readFailure;
            }
            input.close();
            // A body whose size differs from the declared length, e.g. 700 of 1000 bytes, fails
            // here and goes through abort.
            if (contentLength >= 0L && target.written != contentLength) {
                throw new IllegalStateException("The download ended before the whole file arrived.");
            }
            // finish runs only after the whole body is written and closed. A failure inside it
            // also aborts.
            DownloadResult result = target.finish();
            showCompleted(notificationId, result);
            return result;
        } catch (Exception failure) {
            target.abort();
            notificationManager.cancel(notificationId);
            throw failure;
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable failure) throws T {
        throw (T) failure;
    }
}
