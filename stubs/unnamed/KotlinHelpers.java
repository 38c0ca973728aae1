// Stand-in for a Kotlin/R8 helper holder (enum-ordinal mapping and string helpers).
package unnamed;

import android.database.Cursor;

public final class KotlinHelpers {
    /** Maps a proto value-case number to its enum ordinal. */
    public static int r(int valueCase) {
        return valueCase - 1;
    }

    /** Concatenates the three strings (a Kotlin string template). */
    public static String h(String first, String second, String third) {
        return first + second + third;
    }

    /** Closes the cursor, rethrowing runtime failures and ignoring checked ones. */
    public static void n(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception ignored) {
            }
        }
    }
}
