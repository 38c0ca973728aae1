// Stand-in for DataStore's PreferencesProto.StringSet message.
package unnamed;

import java.util.List;

public class StringSetProto {
    public static MessageBuilder o() {
        throw new UnsupportedOperationException("DataStore preferences proto is not available.");
    }

    public List<String> n() { throw new UnsupportedOperationException(); }

    public void l(Iterable<?> values) { throw new UnsupportedOperationException(); }
}
