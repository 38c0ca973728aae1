// Stand-in for OkHttp's CipherSuite (the registry of suites by Java name).
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CipherSuite {
    public static final Map<String, CipherSuite> d = new LinkedHashMap<>();
    public final String javaName;

    public CipherSuite(String javaName) {
        this.javaName = javaName;
    }
}
