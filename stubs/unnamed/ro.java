// Stand-in for DataStore's CorruptionException.
package unnamed;

import java.io.IOException;

public class ro extends IOException {
    public ro(String message, Throwable cause) {
        super(message, cause);
    }
}
