// Stand-in for firebase-encoders' protobuf encoder context (compile-only).
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class ProtobufEncoderContext {
    public ProtobufEncoderContext(ByteArrayOutputStream output, HashMap encoders, HashMap valueEncoders) {
    }
}
