/*
 * Encodes a TimeRange into an ObjectEncoderContext as two fields, startMs and endMs, through the
 * shared INSTANCE. The static block builds each FieldDescriptor with an unmodifiable map holding a
 * Protobuf annotation: tag 1 for startMs and tag 2 for endMs.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class TimeRangeEncoder implements Encoder {
    public static final TimeRangeEncoder INSTANCE;
    public static final FieldDescriptor START_MS_DESCRIPTOR;
    public static final FieldDescriptor END_MS_DESCRIPTOR;

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        // Both casts throw ClassCastException when obj or context has the wrong type.
        TimeRange timeRange = (TimeRange) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        objectEncoderContext.add(START_MS_DESCRIPTOR, timeRange.startMs);
        objectEncoderContext.add(END_MS_DESCRIPTOR, timeRange.endMs);
    }

    static {
        TimeRangeEncoder timeRangeEncoder = new TimeRangeEncoder();
        INSTANCE = timeRangeEncoder;
        HashMap hashMap = Util.mapOf(Protobuf.class, new AtProtobuf(1));
        START_MS_DESCRIPTOR = new FieldDescriptor("startMs", Util.unmodifiableCopy(hashMap));
        HashMap endHashMap = Util.mapOf(Protobuf.class, new AtProtobuf(2));
        END_MS_DESCRIPTOR = new FieldDescriptor("endMs", Util.unmodifiableCopy(endHashMap));
    }
}
