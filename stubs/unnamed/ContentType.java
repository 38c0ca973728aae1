// Stand-in for OkHttp's MediaType and its parsing patterns (compile-only).
package unnamed;

public final class ContentType {
    public static final Pattern TYPE_SUBTYPE = new Pattern();
    public static final Pattern PARAMETER = new Pattern();

    public final String mediaType;
    public final String type;
    public final String subtype;
    public final String[] parameterNamesAndValues;

    public ContentType(String mediaType, String type, String subtype, String[] parameterNamesAndValues) {
        this.mediaType = mediaType;
        this.type = type;
        this.subtype = subtype;
        this.parameterNamesAndValues = parameterNamesAndValues;
    }

    /** A Kotlin Regex: matchAt gives the match at an index, or null. */
    public static final class Pattern {
        public RegexMatch matchAt(String input, int index) {
            // Always null; a Kotlin Regex returns the match found at that index.
            return null;
        }
    }
}
