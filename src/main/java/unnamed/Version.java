/*
 * Holds a single fixed value, CURRENT. Ordering, equality and hashing all use the integer
 * versionCode, while toString returns a separate fixed string.
 */
package unnamed;

public final class Version implements Comparable {
    public static final Version CURRENT = new Version();
    public final int versionCode = 131605;

    @Override
    public final int compareTo(Object obj) {
        Version version = (Version) obj;
        version.getClass();
        // getClass() throws NullPointerException for a null argument; the subtraction's sign gives
        // the ordering.
        return this.versionCode - version.versionCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        Version version = obj instanceof Version ? (Version) obj : null;
        if (version == null) {
            return false;
        }
        return this.versionCode == version.versionCode;
    }

    @Override
    public final int hashCode() {
        return this.versionCode;
    }

    @Override
    public final String toString() {
        return "2.2.21";
    }
}
