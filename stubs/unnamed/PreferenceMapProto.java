// Stand-in for DataStore's PreferencesProto.PreferenceMap message.
package unnamed;

import java.io.InputStream;
import java.util.Map;

public class PreferenceMapProto {
    public static PreferenceMapProto o(InputStream input) throws InvalidProtocolBufferException {
        // Throws for any stream here, while the real PreferenceMap parses it.
        throw new InvalidProtocolBufferException("DataStore preferences proto is not available.");
    }

    public static MessageBuilder n() {
        throw new UnsupportedOperationException("DataStore preferences proto is not available.");
    }

    public Map<String, ValueProto> l() {
        throw new UnsupportedOperationException();
    }

    public Map<String, ValueProto> m() {
        throw new UnsupportedOperationException();
    }

    public int a(Object schema) {
        throw new UnsupportedOperationException();
    }

    public void b(CodedOutputStream output) {
        throw new UnsupportedOperationException();
    }
}
