/*
 * Gathers helpers for an Android app's phone control and agent browser features, plus a small kind
 * type whose instances also act as Firebase, SQLite and signature-check helpers. Status reporting
 * reads the phone_control preferences and the live accessibility service instance into a JSON
 * object, and device ids are created on first use and stored in the same preference files.
 * Starting the agent browser first needs a DeviceTicket from fetchDeviceTicket, a
 * cookie-authenticated POST with a bounded response. startAgentBrowser then checks that ticket
 * against the current user and passes its fields as intent extras to the browser service.
 * Instances differ only in their kind byte, which changes the result of d and toString.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.components.ComponentRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

import prism4.ai.by.lawestro.AgentBrowserService;
import prism4.ai.by.lawestro.MainActivity;
import prism4.ai.by.lawestro.PhoneControlAccessibilityService;

/**
 * Most members are static and ignore the instance. The instance methods serve the implemented
 * interfaces, and only d and toString look at kind.
 */
public class PhoneControlKind implements CoroutineContextKey, ComponentFactory, ComponentRegistrarProcessor, OpenHelperFactory, Outcome {
    /**
     * Shared preset instances, one per kind byte from 0 to 12.
     */
    public static final PhoneControlKind INSTANCE = new PhoneControlKind((byte) 0);
    public static final PhoneControlKind VARIANT_1 = new PhoneControlKind((byte) 1);
    public static final PhoneControlKind VARIANT_2 = new PhoneControlKind((byte) 2);
    public static final PhoneControlKind VARIANT_3 = new PhoneControlKind((byte) 3);
    public static final PhoneControlKind VARIANT_4 = new PhoneControlKind((byte) 4);
    public static final PhoneControlKind VARIANT_5 = new PhoneControlKind((byte) 5);
    public static final PhoneControlKind VARIANT_6 = new PhoneControlKind((byte) 6);
    public static final PhoneControlKind VARIANT_7 = new PhoneControlKind((byte) 7);
    public static final PhoneControlKind VARIANT_8 = new PhoneControlKind((byte) 8);
    public static final PhoneControlKind VARIANT_9 = new PhoneControlKind((byte) 9);
    /**
     * FLAG_ON and FLAG_OFF are FlagValue objects, not kinds, holding bytes 1 and 0.
     */
    public static final FlagValue FLAG_ON = new FlagValue((byte) 1);
    public static final FlagValue FLAG_OFF = new FlagValue((byte) 0);
    public static final PhoneControlKind VARIANT_11 = new PhoneControlKind((byte) 11);
    public static final PhoneControlKind VARIANT_12 = new PhoneControlKind((byte) 12);
    /**
     * COMPLETED carries kind 10 even though it is declared after kinds 11 and 12.
     */
    public static final PhoneControlKind COMPLETED = new PhoneControlKind((byte) 10);
    /**
     * Only d (kind 7 versus the rest) and toString (kind 6) branch on this value.
     */
    public final byte kind;
    
    public PhoneControlKind(final byte kind) {
        this.kind = kind;
    }

    /**
     * Keeps at most n leading characters, and null becomes an empty string. For example,
     * truncate(3, "hello") gives "hel" and truncate(10, "hi") gives "hi". A negative n makes
     * substring throw.
     */
    public static String truncate(final int n, final String s) {
        if (s == null) {
            return "";
        }
        return s.substring(0, Math.min(n, s.length()));
    }

    /**
     * The whole snapshot is built inside one try block. If a put throws, filling stops and the
     * object is returned with only the keys written so far.
     */
    public static JSONObject phoneControlStatus(final Context context) {
        boolean fileAccessGranted = false;
        final SharedPreferences sharedPreferences = context.getSharedPreferences("deepresearch.android.phone_control", 0);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("supported", true);
            jsonObject.put("platform", (Object) "android");
            jsonObject.put("accessibilityEnabled", PhoneControlAccessibilityService.instance != null);
            // controlActive needs both a running service instance and the stored enabled flag. The
            // flag alone reports false.
            jsonObject.put("controlActive", PhoneControlAccessibilityService.instance != null && sharedPreferences.getBoolean("enabled", false));
            // A stored time of 0 or below counts as no consent. formatIsoTime turns the same value
            // into null further down.
            jsonObject.put("consentGranted", sharedPreferences.getLong("consent_granted_at", 0L) > 0L);
            // File access is only reported while external storage is mounted. From API 30 it
            // follows all-files access. Earlier versions need both the read and the write check to
            // return 0.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                if (Build.VERSION.SDK_INT >= 30) {
                    fileAccessGranted = Environment.isExternalStorageManager();
                } else if (CoroutineUtilsHelper.checkAppOpPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == 0
                        && CoroutineUtilsHelper.checkAppOpPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                    fileAccessGranted = true;
                }
            }
            jsonObject.put("fileAccessGranted", fileAccessGranted);
            // formatIsoTime gives null for unset times, and JSONObject.put with a null value
            // removes the key. So unset timestamps, and blank strings from nullIfBlank, are left
            // out of the object rather than written as null.
            jsonObject.put("consentGrantedAt", (Object)formatIsoTime(sharedPreferences.getLong("consent_granted_at", 0L)));
            jsonObject.put("deviceId", (Object)nullIfBlank(sharedPreferences.getString("device_id", (String)null)));
            jsonObject.put("deviceName", (Object)nullIfBlank(sharedPreferences.getString("device_name", (String)null)));
            jsonObject.put("lastHeartbeatAt", (Object)formatIsoTime(sharedPreferences.getLong("last_heartbeat_at", 0L)));
            jsonObject.put("lastPollAt", (Object)formatIsoTime(sharedPreferences.getLong("last_poll_at", 0L)));
            jsonObject.put("lastError", (Object)nullIfBlank(sharedPreferences.getString("last_error", (String)null)));
        }
        catch (Exception ex) {}
        return jsonObject;
    }

    /**
     * Limits value to the range 0 to max. If max is negative, the outer max(0, ...) makes the
     * result 0. For example, clamp(15, 10) is 10 and clamp(-3, 10) is 0.
     */
    public static int clamp(final int value, final int max) {
        return Math.max(0, Math.min(max, value));
    }

    public static he fromHex(final String value) {
        // Odd-length input is reported through RequireFailures.c and yields null. Each byte is built from its
        // high nibble first, for example "1f" becomes 0x1F.
        if (value.length() % 2 == 0) {
            // Two hex characters make one byte, so "0a1f" produces a 2-byte array.
            final byte[] array = new byte[value.length() / 2];
            for (int i = 0; i < array.length; ++i) {
                array[i] = (byte)(z31.i(value.charAt(i * 2 + 1)) + (z31.i(value.charAt(i * 2)) << 4));
            }
            return new he(array);
        }
        final StringBuilder sb = new StringBuilder("Unexpected hex string: ");
        sb.append(value);
        RequireFailures.c(sb.toString());
        return null;
    }

    /**
     * Encodes the string as UTF-8 and also keeps the source string in field e of the result.
     */
    public static he fromUtf8(final String s) {
        final he byteString = new he(Objects.requireNonNull(s.getBytes(Charsets.UTF_8)));
        byteString.e = s;
        return byteString;
    }

    /**
     * Falls back to the simple class name when the message is null, empty or only whitespace. For
     * example, an IOException with no message yields "IOException".
     */
    public static String errorText(final Exception ex) {
        final String message = ex.getMessage();
        if (message != null && message.trim().length() != 0) {
            return message;
        }
        return ex.getClass().getSimpleName();
    }

    /**
     * Uses the same rule as errorText: a non-blank message as is, otherwise the exception's simple
     * class name.
     */
    public static String errorLabel(final Exception ex) {
        final String message = ex.getMessage();
        if (message != null && message.trim().length() != 0) {
            return message;
        }
        return ex.getClass().getSimpleName();
    }

    /**
     * Unlike nullIfBlank, returns the trimmed text, so "  a " becomes "a". Empty or all-whitespace
     * input gives null.
     */
    public static String trimToNull(final String s) {
        if (s == null) {
            return null;
        }
        final String trimmed = s.trim();
        if (trimmed.length() == 0) {
            return null;
        }
        return trimmed;
    }

    /**
     * Accepts only http, https, about and data schemes, in any letter case, and returns the
     * trimmed value. Null, blank, scheme-less input such as "example.com", or other schemes such
     * as javascript: or file: all give the fixed default page.
     */
    public static String normalizeUrl(final String s) {
        final String trimToNull = trimToNull(s);
        if (trimToNull != null) {
            final String scheme = Uri.parse(trimToNull).getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme)) {
                return trimToNull;
            }
        }
        return "https://www.google.com";
    }

    /**
     * Non-blank input is returned untrimmed, so " a " stays " a ". Only null, empty or
     * all-whitespace strings become null.
     */
    public static String nullIfBlank(final String str) {
        if (str == null) {
            return null;
        }
        String s;
        if (str.trim().length() == 0) {
            s = null;
        }
        else {
            s = str;
        }
        return s;
    }

    /**
     * Times of zero or below mean unset and give null. The pattern writes a literal Z, and setting
     * the formatter to UTC makes that suffix true. For example, 1500 ms after the epoch prints
     * seconds 01 and milliseconds 500.
     */
    public static String formatIsoTime(final long n) {
        if (n <= 0L) {
            return null;
        }
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared across
        // threads. The class is not thread-safe.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date(n));
    }

    public static he wrapBytes(final byte[] array) {
        final he base = he.f;
        final int length = array.length;
        // Checks the offset and length range against the array before copying. The new instance
        // holds a copy from Arrays.copyOfRange, not the caller's array.
        Flags.g(array.length, 0L, length);
        return new he(Arrays.copyOfRange(array, 0, length));
    }

    /**
     * Sends the current host visibility to the browser service only when that service is already
     * started. Below API 30, or when it is not among the first 100 running services returned,
     * nothing is sent, so this call never launches the service.
     */
    public static void updateBrowserVisibility(final MainActivity mainActivity) {
        final boolean hostVisible = Flags.hostVisible;
        if (Build.VERSION.SDK_INT >= 30) {
            final List<ActivityManager.RunningServiceInfo> runningServices = mainActivity.getSystemService(ActivityManager.class).getRunningServices(100);
            if (!runningServices.isEmpty()) {
                for (final ActivityManager.RunningServiceInfo info : runningServices) {
                    if (info.started && Intrinsics.areEqual(info.service.getClassName(), AgentBrowserService.class.getName())) {
                        try {
                            // startService can throw IllegalStateException when the app may not
                            // start services from its current state. The error is logged and
                            // dropped, and the method returns after the first matching service
                            // either way.
                            mainActivity.startService(new Intent(mainActivity, AgentBrowserService.class).setAction("prism4.ai.by.lawestro.action.BROWSER_HOST_VISIBILITY").putExtra("hostVisible", hostVisible));
                        }
                        catch (final IllegalStateException ex) {
                            Log.w("AgentBrowser", "Android rejected the browser visibility update", ex);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Null input gives an empty string. The try-with-resources also closes the stream passed in.
     * Bytes are collected in 4096-byte chunks and decoded as UTF-8 once at the end, so a multibyte
     * character split between two reads still decodes correctly.
     */
    public static String readFully(final InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        try (InputStream input = inputStream; ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            final byte[] buffer = new byte[4096];
            while (true) {
                final int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            return output.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * The value must be a string of 1 to n characters after trimming. Otherwise RequireFailures.m reports the
     * key and null is returned.
     */
    public static String optBoundedString(final JSONObject jsonObject, final String s, final int n) {
        final Object opt = jsonObject.opt(s);
        // Numbers and JSON null fail the instanceof test and get the "must be a string." message.
        // With n = 5, "  abc " passes as "abc", while "abcdef" and "   " are reported as invalid.
        if (opt instanceof String) {
            final String trimmed = ((String)opt).trim();
            final int length = trimmed.length();
            if (length != 0 && length <= n) {
                return trimmed;
            }
            RequireFailures.m(s.concat(" is invalid."));
            return null;
        }
        else {
            RequireFailures.m(s.concat(" must be a string."));
            return null;
        }
    }

    /**
     * All checks and the service start run while holding the lock on
     * CallNotificationHelper.TYPE_TWO, so concurrent starts run one after another. The ticket's
     * userId must equal the current user id, so a ticket fetched before an account switch is
     * rejected.
     */
    public static Object startAgentBrowser(final Context context, final DeviceTicket ticket, final String url, final boolean agentStart, final StartResultCallback startResult) {
        synchronized (CallNotificationHelper.TYPE_TWO) {
            if (Build.VERSION.SDK_INT < 30) {
                throw new IllegalStateException("Agent Browser requires Android 11 or newer.");
            }
            if (!Intrinsics.areEqual(CallNotificationHelper.getUserId(context), ticket.userId)) {
                throw new IllegalStateException("The Prism account changed during browser startup.");
            }
            final boolean hostVisible = Flags.hostVisible;
            final boolean foregroundStart = !hostVisible;
            // A start not made by the agent needs the host to be visible. An agent start may run
            // in the background, and then foregroundStart is true and the service is started in
            // the foreground.
            if (!agentStart && !hostVisible) {
                throw new IllegalStateException("Open Prism to use its browser.");
            }
            final int flags = AgentBrowserService.FLAG_NONE;
            final String controlUrl = ticket.controlUrl;
            final String deviceTicket = ticket.ticket;
            // A null url becomes the fixed default page. A non-null url is put into the intent as
            // given, without normalizeUrl.
            final String initialUrl = url == null ? "https://www.google.com" : url;
            final String browserOwner = ticket.userId;
            final Intent putExtra = new Intent(context, AgentBrowserService.class).setAction("prism4.ai.by.lawestro.action.START_AGENT_BROWSER").putExtra("controlUrl", controlUrl).putExtra("deviceTicket", deviceTicket).putExtra("initialUrl", initialUrl).putExtra("browserOwner", browserOwner).putExtra("hostVisible", hostVisible).putExtra("agentStart", agentStart).putExtra("foregroundStart", foregroundStart);
            // The startResult extra is only added when a callback is given, so for null the
            // service finds no such extra.
            if (startResult != null) {
                putExtra.putExtra("startResult", startResult);
            }
            // A visible host can use a plain startService. Otherwise a foreground start is used, and the fixed
            // Unit is returned instead of the ComponentName.
            if (hostVisible) {
                return context.startService(putExtra);
            }
            NotificationBuilderCompat.startForegroundService(context, putExtra);
            return Unit.INSTANCE;
        }
    }

    /**
     * apply writes to disk later, but it updates the in-memory preferences at once. Any read
     * through the same preferences after this call, including one made by refreshEnabledState, can
     * therefore see false.
     */
    public static void disablePhoneControl(final Context context) {
        context.getSharedPreferences("deepresearch.android.phone_control", 0).edit().putBoolean("enabled", false).apply();
        final PhoneControlAccessibilityService instance = PhoneControlAccessibilityService.instance;
        if (instance != null) {
            instance.refreshEnabledState();
        }
    }

    /**
     * Returns true when any certificate of the package equals, byte for byte, any entry of the
     * chosen trusted list. Null package info gives false.
     */
    public static final boolean isGoogleSignatureValid(final PackageInfo packageInfo) {
        if (packageInfo != null) {
            int allowAllKeys;
            if ("com.android.vending".equals(packageInfo.packageName) || "com.google.android.gms".equals(packageInfo.packageName)) {
                final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // For the Play Store and Play services packages, the wider key set in GoogleCertificates.c is
                // used only when the app is a system or updated-system app (flags 0x81). Every
                // other package uses GoogleCertificates.c unconditionally.
                if (applicationInfo == null || (applicationInfo.flags & 0x81) == 0) {
                    allowAllKeys = 0;
                }
                else {
                    allowAllKeys = 1;
                }
            }
            else {
                allowAllKeys = 1;
            }
            try {
                final ImmutableList trustedCertificates = allowAllKeys != 0 ? GoogleCertificates.c : GoogleCertificates.b;
                final int sdkInt = Build.VERSION.SDK_INT;
                RegularImmutableList certificates;
                // Before API 28 only the legacy signatures array is used, and only when it holds
                // exactly one entry. A missing array or several signers give the empty list.
                if (sdkInt < 28) {
                    final Signature[] signatures = packageInfo.signatures;
                    byte[] byteArray = null;
                    if (signatures != null && signatures.length == 1) {
                        byteArray = signatures[0].toByteArray();
                    }
                    if (byteArray != null) {
                        final UnmodifiableListIterator emptyIterator = ImmutableList.d;
                        final Object[] array = { byteArray };
                        RecordingPrefs.checkElementsNotNull(1, array);
                        certificates = new RegularImmutableList(1, array);
                    }
                    else {
                        final UnmodifiableListIterator emptyIterator = ImmutableList.d;
                        certificates = RegularImmutableList.g;
                    }
                }
                else {
                    if (sdkInt < 28) {
                        throw new IllegalStateException();
                    }
                    // From API 28 the whole signing history is used, so a package whose key was
                    // rotated still matches if any past certificate is trusted. Multiple signers
                    // or a missing history give the empty list.
                    final SigningInfo signingInfo = packageInfo.signingInfo;
                    if (signingInfo != null && !signingInfo.hasMultipleSigners() && signingInfo.getSigningCertificateHistory() != null) {
                        final UnmodifiableListIterator emptyIterator = ImmutableList.d;
                        // The array starts with room for 4 entries and grows as needed, so it
                        // holds one byte array per certificate in history order.
                        Object[] copy = new Object[4];
                        final Signature[] signingCertificateHistory = signingInfo.getSigningCertificateHistory();
                        final int length = signingCertificateHistory.length;
                        int index = 0;
                        int count = 0;
                        while (index < length) {
                            final byte[] byteArray = signingCertificateHistory[index].toByteArray();
                            final int capacity = copy.length;
                            final int newCount = count + 1;
                            if (newCount < 0) {
                                throw new IllegalArgumentException("cannot store more than Integer.MAX_VALUE elements");
                            }
                            // Grow the backing array by about half when it is full
                            int newCapacity;
                            if (newCount <= capacity) {
                                newCapacity = capacity;
                            }
                            else {
                                // For example, with capacity 4 and a fifth certificate,
                                // newCapacity is 4 / 2 + 4 + 1 = 7.
                                newCapacity = (capacity >> 1) + capacity + 1;
                                if (newCapacity < newCount) {
                                    final int highestOneBit = Integer.highestOneBit(count);
                                    newCapacity = highestOneBit + highestOneBit;
                                }
                                // A negative capacity means the int arithmetic overflowed, so the
                                // capacity is capped at Integer.MAX_VALUE.
                                if (newCapacity < 0) {
                                    newCapacity = Integer.MAX_VALUE;
                                }
                            }
                            if (newCapacity > capacity) {
                                copy = Arrays.copyOf(copy, newCapacity);
                            }
                            copy[count] = byteArray;
                            index++;
                            count = newCount;
                        }
                        certificates = count == 0 ? RegularImmutableList.g : new RegularImmutableList(count, copy);
                    }
                    else {
                        final UnmodifiableListIterator emptyIterator = ImmutableList.d;
                        certificates = RegularImmutableList.g;
                    }
                }
                // An empty list is turned into an IllegalArgumentException, which the catch below
                // handles with the single-signature fallback.
                if (certificates.isEmpty()) {
                    throw new IllegalArgumentException("Unable to obtain package certificate history.");
                }
                final List e = certificates.e();
                final int size = e.size();
                // Checks every package certificate against every trusted entry, and the first
                // equal pair returns true. When nothing matches, the result is false and the
                // fallback does not run.
                for (int k = 0; k < size; ++k) {
                    final byte[] certificate = (byte[]) e.get(k);
                    final UnmodifiableListIterator iterator = trustedCertificates.listIterator(0);
                    while (iterator.hasNext()) {
                        if (Arrays.equals(certificate, (byte[]) iterator.next())) {
                            return true;
                        }
                    }
                }
                return false;
            }
            catch (final IllegalArgumentException ex) {
                Log.i("GoogleSignatureVerifier", "package info is not set correctly");
                // This fallback compares the legacy single signature with all of
                // GoogleCertificates.a, or only with its first entry when the narrower list was
                // chosen. A match falls through to return true.
                if ((allowAllKeys != 0 ? findMatchingSignature(packageInfo, GoogleCertificates.a) : findMatchingSignature(packageInfo, GoogleCertificates.a[0])) == null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Null or multiple legacy signatures give null. Otherwise the single signature is wrapped as
     * CertDataFromBytes, and the first array entry whose equals accepts it is returned.
     */
    public static CertData findMatchingSignature(final PackageInfo packageInfo, final CertData... array) {
        final Signature[] signatures = packageInfo.signatures;
        if (signatures == null) {
            return null;
        }
        if (signatures.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }
        final CertDataFromBytes signature = new CertDataFromBytes(packageInfo.signatures[0].toByteArray());
        for (int i = 0; i < array.length; ++i) {
            if (array[i].equals(signature)) {
                return array[i];
            }
        }
        return null;
    }

    /**
     * Passes the five configuration fields, in order, to a framework-backed SQLite open helper.
     */
    @Override
    public SupportSQLiteOpenHelper a(final OpenHelperConfiguration command) {
        return new FrameworkSQLiteOpenHelper(command.a, command.b, command.c, command.d, command.e);
    }

    /**
     * Kind 7 resolves the executor qualified by ExecutorQualifier. Every other kind resolves the one qualified
     * by DefaultExecutorQualifier.
     */
    @Override
    public Object d(final FirebaseComponentContainer resolveContext) {
        switch (this.kind) {
            case 7: {
                final Object executor = resolveContext.f(new Qualified(ExecutorQualifier.class, Executor.class));
                return ExecutorWrapper.i((Executor)executor);
            }
            default: {
                final Object executor = resolveContext.f(new Qualified(DefaultExecutorQualifier.class, Executor.class));
                return ExecutorWrapper.i((Executor)executor);
            }
        }
    }

    /**
     * The method is synchronized, so two calls on one instance cannot create two different ids.
     * commit writes synchronously, so the id is stored before it is returned. The id is
     * "android-browser-" followed by the 32 hex digits of a random UUID with its dashes removed.
     */
    public synchronized String getAgentDeviceId(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("deepresearch.android.agent_browser", 0);
        final String string = prefs.getString("device_id", (String)null);
        if (string != null && !StringsKt.isBlank(string)) {
            return string;
        }
        final String uuid = UUID.randomUUID().toString();
        final String deviceId = "android-browser-" + StringsKt.replace(uuid, "-", "", false);
        prefs.edit().putString("device_id", deviceId).commit();
        return deviceId;
    }

    /**
     * Uses the same scheme with the prefix "android-", but in the phone_control store and
     * independent of the browser id. It is written with apply, so the new id is visible in memory
     * at once while the disk write happens later. A blank stored value is treated as absent and
     * replaced.
     */
    public synchronized String getPhoneDeviceId(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("deepresearch.android.phone_control", 0);
        final String nullIfBlank = nullIfBlank(sharedPreferences.getString("device_id", (String)null));
        if (nullIfBlank != null) {
            return nullIfBlank;
        }
        final String uuid = UUID.randomUUID().toString();
        final String string = "android-" + StringsKt.replace(uuid, "-", "", false);
        sharedPreferences.edit().putString("device_id", string).apply();
        return string;
    }

    /**
     * 64 is PackageManager.GET_SIGNATURES, which fills the legacy signatures array. An unknown
     * package name throws NameNotFoundException.
     */
    public Signature[] l(final PackageManager packageManager, final String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, 64).signatures;
    }

    /**
     * Components with a non-null name are re-created with the same fields, with a TracingComponentFactory wrapper built
     * from the name in place of the factory. Unnamed components pass through unchanged.
     */
    public List r(final ComponentRegistrar componentRegistrar) {
        final ArrayList<FirebaseComponent> list = new ArrayList<FirebaseComponent>();
        for (final FirebaseComponent component : (List<FirebaseComponent>) componentRegistrar.getComponents()) {
            final String a = component.a;
            FirebaseComponent wrapped = component;
            if (a != null) {
                // The two boolean fields are passed to the constructor as 1 or 0, and fields b, c
                // and g are reused unchanged.
                wrapped = new FirebaseComponent(a, component.b, component.c, component.d ? 1 : 0, component.e ? 1 : 0, new TracingComponentFactory(a, component, (byte)1), component.g);
            }
            list.add(wrapped);
        }
        return list;
    }

    @Override
    public String toString() {
        // Kind 6 prints as the text "{}", and every other kind uses Object.toString.
        switch (this.kind) {
            default: {
                return super.toString();
            }
            case 6: {
                return "{}";
            }
        }
    }
    
    public DeviceTicket fetchDeviceTicket(final Context context, final String str) throws IOException, JSONException {
        final String base = StringsKt.trimEnd(str, new char[] { '/' });
        // Trailing slashes are removed and "/api" is added unless the base already ends with it.
        // So a base of x/ and a base of x/api/ both give x/api/android-browser/device-ticket.
        final String string2 = KotlinHelpers.h(base, StringsKt.endsWith(base, "/api", false) ? "" : "/api", "/android-browser/device-ticket");
        final URLConnection openConnection = new URL(string2).openConnection();
        // The cast expects an http or https URL, and another scheme fails with ClassCastException.
        final HttpURLConnection httpURLConnection = (HttpURLConnection)openConnection;
        try {
            // Redirects are not followed, so a 3xx reply falls outside 200 to 299 below and is
            // reported as a missing session.
            httpURLConnection.setInstanceFollowRedirects(false);
            // The connect and read timeouts of 3 and 4 seconds limit how long browser startup
            // waits here.
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setReadTimeout(4000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            // The session cookie for this URL is attached before the body is written, since
            // request headers must be set before getOutputStream.
            RecordingPrefs.applySessionCookie(httpURLConnection, string2);
            httpURLConnection.setDoOutput(true);
            // The body holds the agent browser device id, created on first use, and the device
            // model.
            final JSONObject put = new JSONObject().put("deviceId", (Object)this.getAgentDeviceId(context)).put("deviceName", (Object)Build.MODEL);
            try (OutputStream outputStream = httpURLConnection.getOutputStream()) {
                final String string3 = put.toString();
                outputStream.write(string3.getBytes(Charsets.UTF_8));
            }
            final int responseCode = httpURLConnection.getResponseCode();
            if (200 > responseCode || responseCode >= 300) {
                throw new IllegalStateException("Browser startup requires a valid Prism session (" + httpURLConnection.getResponseCode() + ").");
            }
            final byte[] responseBytes;
            try (InputStream inputStream = httpURLConnection.getInputStream()) {
                // Read one byte past the limit so an oversized response can be detected
                final byte[] buffer = new byte[65537];
                int total = 0;
                int read;
                // Reads until end of stream or until 65537 bytes are held. Exactly 65536 bytes is
                // accepted, while 65537 shows that more was sent.
                for (; total < 65537; total += read) {
                    read = inputStream.read(buffer, total, 65537 - total);
                    if (read < 0) {
                        break;
                    }
                }
                responseBytes = Arrays.copyOf(buffer, total);
            }
            if (responseBytes.length > 65536) {
                throw new IllegalStateException("Browser ticket response is too large.");
            }
            final JSONObject jsonObject = new JSONObject(new String(responseBytes, Charsets.UTF_8));
            // The response must yield a controlUrl that survives IoUtils normalization, plus a
            // non-blank ticket and userId. optString returns an empty string for a missing key,
            // which counts as blank.
            final String controlUrl = IoUtils.normalizeControlUrl(jsonObject.optString("controlUrl"));
            final String optString = jsonObject.optString("ticket");
            final String optString2 = jsonObject.optString("userId");
            if (controlUrl != null) {
                if (!StringsKt.isBlank(optString)) {
                    if (!StringsKt.isBlank(optString2)) {
                        return new DeviceTicket(controlUrl, optString, optString2);
                    }
                }
            }
            throw new IllegalStateException("Browser ticket response is incomplete.");
        }
        finally {
            // disconnect runs on every path, including each of the exceptions thrown above.
            httpURLConnection.disconnect();
        }
    }
}
