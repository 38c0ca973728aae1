// Stand-in for OkHttp's internal Headers helpers over a Headers.Builder (AssetRequestRouter's name/value list).
package unnamed;

public final class TopicValidator {
    private TopicValidator() {
    }

    /** Headers.Builder.addLenient: the name as given, the value trimmed. */
    public static void addHeader(AssetRequestRouter builder, String name, String value) {
        builder.bindings.add(name);
        builder.bindings.add(value.trim());
    }

    /** Headers.Builder.build. */
    public static HeaderList buildHeaders(AssetRequestRouter builder) {
        return new HeaderList((String[]) builder.bindings.toArray(new String[0]));
    }

    /** Headers.checkName: a non-empty name of printable ASCII without spaces (0x21 to 0x7e). */
    public static void checkName(String name) {
        if (name.isEmpty()) {
            throw new IllegalArgumentException("name is empty");
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < '\u0021' || c > '\u007e') {
                throw new IllegalArgumentException("Unexpected char 0x" + Integer.toHexString(c) + " at " + i + " in header name: " + name);
            }
        }
    }

    /** Headers.checkValue: tab or printable ASCII (0x20 to 0x7e) only. */
    public static void checkValue(String value, String name) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c != '\t' && (c < '\u0020' || c > '\u007e')) {
                throw new IllegalArgumentException("Unexpected char 0x" + Integer.toHexString(c) + " at " + i + " in " + name + " value");
            }
        }
    }

    /** Headers.Builder.addLenient under its other name. */
    public static void add(AssetRequestRouter builder, String name, String value) {
        addHeader(builder, name, value);
    }
}
