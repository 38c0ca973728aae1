/*
 * Holds one log event in final fields, with field-by-field equality, a matching hash and a
 * readable string form. The byte array is stored as passed and is compared, hashed and printed by
 * content rather than by identity.
 */
package unnamed;

import java.util.Arrays;

public final class LogEvent extends AbstractLogEvent {
    public final long eventTimeMs;
    public final Integer eventCode;
    public final long eventUptimeMs;
    public final byte[] sourceExtension;
    public final String sourceExtensionJsonProto3;
    public final long timezoneOffsetSeconds;
    public final NetworkConnectionInfo networkConnectionInfo;

    public LogEvent(long eventTimeMs, Integer eventCode, long eventUptimeMs, byte[] sourceExtension, String sourceExtensionJsonProto3, long timezoneOffsetSeconds, NetworkConnectionInfo networkConnectionInfo) {
        this.eventTimeMs = eventTimeMs;
        this.eventCode = eventCode;
        this.eventUptimeMs = eventUptimeMs;
        this.sourceExtension = sourceExtension;
        this.sourceExtensionJsonProto3 = sourceExtensionJsonProto3;
        this.timezoneOffsetSeconds = timezoneOffsetSeconds;
        this.networkConnectionInfo = networkConnectionInfo;
    }

    /**
     * Compares the seven fields in declaration order and returns false at the first mismatch. A
     * nullable field matches only when both values are null or equals holds, and the extension
     * bytes match element by element through Arrays.equals.
     */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof AbstractLogEvent) {
            AbstractLogEvent otherEvent = (AbstractLogEvent) obj;
            if (this.eventTimeMs == ((LogEvent) otherEvent).eventTimeMs) {
                Integer code = this.eventCode;
                if (code == null ? ((LogEvent) otherEvent).eventCode == null : code.equals(((LogEvent) otherEvent).eventCode)) {
                    if (this.eventUptimeMs == ((LogEvent) otherEvent).eventUptimeMs) {
                        byte[] otherExtension = obj instanceof LogEvent ? ((LogEvent) obj).sourceExtension : ((LogEvent) otherEvent).sourceExtension;
                        if (Arrays.equals(this.sourceExtension, otherExtension)) {
                            String otherJson = ((LogEvent) otherEvent).sourceExtensionJsonProto3;
                            String json = this.sourceExtensionJsonProto3;
                            if (json == null ? otherJson == null : json.equals(((LogEvent) otherEvent).sourceExtensionJsonProto3)) {
                                if (this.timezoneOffsetSeconds == ((LogEvent) otherEvent).timezoneOffsetSeconds) {
                                    NetworkConnectionInfo otherInfo = ((LogEvent) otherEvent).networkConnectionInfo;
                                    NetworkConnectionInfo info = this.networkConnectionInfo;
                                    if (info == null ? otherInfo == null : info.equals((Object) otherInfo)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Mixes each field into the hash with the multiplier 1000003, wrapping on int overflow. Each
     * long is folded as its high 32 bits XOR its low 32 bits, and a null reference counts as 0, so
     * equal events always hash alike.
     */
    public final int hashCode() {
        // Example: an eventTimeMs of 0x100000002 folds to 2 ^ 1 = 3, so the hash starts from (3 ^
        // 1000003) * 1000003 before eventCode is XOR-ed in.
        long j = this.eventTimeMs;
        int i = ((((int) (j ^ (j >>> 32))) ^ 1000003) * 1000003) ^ (this.eventCode == null ? 0 : this.eventCode.hashCode());
        long j2 = this.eventUptimeMs;
        // Arrays.hashCode hashes the byte contents, which matches the content comparison in
        // equals.
        int hashCode = ((((((i * 1000003) ^ ((int) (j2 ^ (j2 >>> 32)))) * 1000003) ^ Arrays.hashCode(this.sourceExtension)) * 1000003) ^ (this.sourceExtensionJsonProto3 == null ? 0 : this.sourceExtensionJsonProto3.hashCode())) * 1000003;
        long j3 = this.timezoneOffsetSeconds;
        int i2 = (hashCode ^ ((int) (j3 ^ (j3 >>> 32)))) * 1000003;
        NetworkConnectionInfo info = this.networkConnectionInfo;
        return i2 ^ (info == null ? 0 : info.hashCode());
    }

    public final String toString() {
        // Arrays.toString lists the bytes, for example [1, 2], instead of printing the array's
        // identity; null fields print as null.
        return "LogEvent{eventTimeMs=" + this.eventTimeMs + ", eventCode=" + this.eventCode + ", eventUptimeMs=" + this.eventUptimeMs + ", sourceExtension=" + Arrays.toString(this.sourceExtension) + ", sourceExtensionJsonProto3=" + this.sourceExtensionJsonProto3 + ", timezoneOffsetSeconds=" + this.timezoneOffsetSeconds + ", networkConnectionInfo=" + this.networkConnectionInfo + "}";
    }
}
