// Stands in for firebase-encoders' Encoder: encodes a value into an encoder context.
package unnamed;

import java.io.IOException;

public interface EncoderBase {
    void encode(Object value, Object context) throws IOException;
}
