package unnamed;

/** Small shared string and API-level helpers. */
public final class StringConcats {
    private StringConcats() {
    }

    /** prefix followed by the number, e.g. "tab-" and 3 give "tab-3". */
    public static String withPrefix(int number, String prefix) {
        return prefix + number;
    }

    /** The position of an enum constant, e.g. a WorkInfo state. */
    public static int ordinal(Object constant) {
        // Throws ClassCastException for anything that is not an enum constant.
        return ((Enum<?>) constant).ordinal();
    }

    /** prefix, the number, then suffix, e.g. 3, "code ", "." give "code 3.". */
    public static String concat(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }

    /**
     * Plain concatenation in order; a null part appears as "null".
     */
    public static String format(String first, String second, String third) {
        return first + second + third;
    }

    /** Appends both parts to the builder and returns its text. */
    public static String joinWith(StringBuilder sb, String first, String second) {
        // The builder keeps its earlier contents, and both parts stay appended after the call.
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    /** Appends the exception's message to the builder and logs the text as an error. */
    public static void logException(Exception exception, StringBuilder sb, UpdaterLogger logger) {
        // A null message is appended as "null".
        sb.append(exception.getMessage());
        logger.error(sb.toString());
    }
}
