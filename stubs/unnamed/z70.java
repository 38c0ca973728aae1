// Stand-in for protobuf's InvalidProtocolBufferException.
package unnamed;

import java.io.IOException;

public class z70 extends IOException {
    public z70(String message) {
        super(message);
    }
}
