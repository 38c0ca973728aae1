// Stand-in for firebase-encoders' protobuf encoder context (compile-only).
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class xm0 {
    public xm0(ByteArrayOutputStream output, HashMap encoders, HashMap valueEncoders) {
    }
}
