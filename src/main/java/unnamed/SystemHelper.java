/*
 * Implements several callback, supplier and clock interfaces, and a kind byte picks the behaviour.
 * Kind 14 reads notification data from a task result, and every other kind returns an RPC result
 * bundle or throws. The no-argument constructor gives kind 13, and get() builds the default
 * scheduler config. Static helpers map protocol names to OkHttp protocols, and elapsed time comes
 * from the since-boot clock.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.text.StringsKt;
import okhttp3.Protocol;

public final class SystemHelper implements TaskContinuation, ValueSupplier, EventCallback, ContextKey, Clock, TimeSource {
    public static SystemHelper instance;
    // Parses notification data from a task result bundle.
    public static final SystemHelper NOTIFICATION_INSTANCE = new SystemHelper((byte) 14);
    // Returns the RPC result bundle or fails when the request did not succeed.
    public static final SystemHelper RPC_INSTANCE = new SystemHelper((byte) 15);
    public final byte kind;

    public SystemHelper() {
        this.kind = (byte) 13;
        List list = Collections.EMPTY_LIST;
    }

    /**
     * Matches exact lowercase names, and any name starting with "h3" maps to HTTP/3, e.g. "h3-29".
     * Any other name is reported as an IOException, and a null name throws on the first equals.
     */
    public static Protocol parseProtocol(String protocol) {
        if (protocol.equals("http/1.0")) {
            return Protocol.HTTP_1_0;
        }
        if (protocol.equals("http/1.1")) {
            return Protocol.HTTP_1_1;
        }
        if (protocol.equals("h2_prior_knowledge")) {
            return Protocol.H2_PRIOR_KNOWLEDGE;
        }
        if (protocol.equals("h2")) {
            return Protocol.HTTP_2;
        }
        if (protocol.equals("spdy/3.1")) {
            return Protocol.SPDY_3;
        }
        if (protocol.equals("quic")) {
            return Protocol.QUIC;
        }
        // The false argument makes the prefix test case-sensitive, so "H3" is rejected.
        if (StringsKt.startsWith(protocol, "h3", false)) {
            return Protocol.HTTP_3;
        }
        ErrorReporter.throwIOException("Unexpected protocol: " + protocol);
        return null;
    }

    @Override
    public long elapsedMillis() {
        // Milliseconds since boot, including deep sleep, so wall-clock changes do not affect it.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public Object parseResponse(TaskResult task) throws IOException {
        switch (this.kind) {
            case 14:
                // Reads the task result as a Bundle; a missing notification_data entry yields null
                // rather than a message.
                final Intent intent = (Intent) ((Bundle) task.getResult()).getParcelable("notification_data");
                return intent == null ? null : new IntentMessage(intent);
            default:
                if (task.isSuccessful()) {
                    return (Bundle) task.getResult();
                }
                // Logs at debug level (3) under the Rpc tag, and only when that level is enabled
                // for the tag.
                if (Log.isLoggable("Rpc", 3)) {
                    String errorText = String.valueOf(task.getException());
                    StringBuilder sb = new StringBuilder(errorText.length() + 28);
                    sb.append("Error making request: ");
                    sb.append(errorText);
                    Log.d("Rpc", sb.toString());
                }
                // Failure always surfaces as an IOException with the message
                // SERVICE_NOT_AVAILABLE, with the task's exception kept as the cause.
                throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public Object get() {
        // A fresh kind-13 helper serves as the clock, so delays are measured against
        // elapsedRealtime.
        SystemHelper clock = new SystemHelper();
        HashMap map = new HashMap();
        Set set = Collections.EMPTY_SET;
        if (set == null) {
            NullErrors.throwNullPointer("Null flags");
            return null;
        }
        ConfigValue defaultValue = new ConfigValue(30000L, 86400000L, set);
        map.put(Priority.DEFAULT, defaultValue);
        if (set == null) {
            NullErrors.throwNullPointer("Null flags");
            return null;
        }
        ConfigValue highestValue = new ConfigValue(1000L, 86400000L, set);
        map.put(Priority.HIGHEST, highestValue);
        if (set == null) {
            NullErrors.throwNullPointer("Null flags");
            return null;
        }
        SchedulerFlag[] idleFlags = {SchedulerFlag.DEVICE_IDLE};
        // The VERY_LOW entry gets an unmodifiable set holding only DEVICE_IDLE, while DEFAULT and
        // HIGHEST share the empty set.
        Set idleFlagSet = Collections.unmodifiableSet(new HashSet(Arrays.asList(idleFlags)));
        if (idleFlagSet == null) {
            NullErrors.throwNullPointer("Null flags");
            return null;
        }
        ConfigValue veryLowValue = new ConfigValue(86400000L, 86400000L, idleFlagSet);
        map.put(Priority.VERY_LOW, veryLowValue);
        // Every Priority constant needs an entry. Three are put here, so this check passes only if
        // the enum has at most three constants.
        if (map.keySet().size() < Priority.values().length) {
            ErrorReporter.throwIllegalState("Not all priorities have been configured");
            return null;
        }
        new HashMap();
        return new SchedulerConfig(clock, map);
    }

    @Override
    public void onEvent(int i, Object obj) {
    }

    public SystemHelper(byte b) {
        this.kind = b;
    }
}
