// Stand-in for Kotlin's string-template builder: three parts joined into a StringBuilder.
package unnamed;

public final class StringFormat {
    private StringFormat() {
    }

    public static StringBuilder joinParts(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }
}
