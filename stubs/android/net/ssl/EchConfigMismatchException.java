// Stands in for android.net.ssl.EchConfigMismatchException, which exists only from API 36 (the build jar is API 35).
package android.net.ssl;

import javax.net.ssl.SSLException;

public class EchConfigMismatchException extends SSLException {
    public EchConfigMismatchException(String message) {
        super(message);
    }
}
