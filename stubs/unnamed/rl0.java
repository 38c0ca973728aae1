// Stand-in for DataStore's PreferencesProto.PreferenceMap message.
package unnamed;

import java.io.InputStream;
import java.util.Map;

public class rl0 {
    public static rl0 o(InputStream input) throws z70 {
        throw new z70("DataStore preferences proto is not available.");
    }

    public static MessageBuilder n() {
        throw new UnsupportedOperationException("DataStore preferences proto is not available.");
    }

    public Map<String, vl0> l() {
        throw new UnsupportedOperationException();
    }

    public Map<String, vl0> m() {
        throw new UnsupportedOperationException();
    }

    public int a(Object schema) {
        throw new UnsupportedOperationException();
    }

    public void b(zi output) {
        throw new UnsupportedOperationException();
    }
}
