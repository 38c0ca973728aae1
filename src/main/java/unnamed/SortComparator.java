/*
 * Comparator whose ordering depends on a mode byte. Mode 0 compares strings from the fifth
 * character on, then by length. Mode 1 orders views by descending z. Any other mode puts
 * directories before other files.
 */
package unnamed;

import android.view.View;

import java.io.File;
import java.util.Comparator;
import java.util.WeakHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class SortComparator implements Comparator {
    public final byte mode;

    public SortComparator(byte mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        byte mode = this.mode;
        switch (mode) {
            case 0:
                String fontFamily = (String) obj;
                String fontFamily2 = (String) obj2;

                int min = Math.min(fontFamily.length(), fontFamily2.length());
                // Characters before index 4 are not compared
                int index = 4;
                while (index < min) {
                    char first = fontFamily.charAt(index);
                    char second = fontFamily2.charAt(index);
                    if (first != second) {
                        // The characters differ here, so the result is never 0; for example 'a'
                        // against 'b' returns -1.
                        return Intrinsics.compare(first, second) >= 0 ? 1 : -1;
                    }
                    index++;
                }

                // If the compared tails match, the shorter string sorts first, e.g. "abcdxy"
                // before "abcdxyz"; strings of four characters or fewer are ordered by length
                // alone.
                int length = fontFamily.length();
                int length2 = fontFamily2.length();
                if (length == length2) {
                    return 0;
                }
                return length < length2 ? -1 : 1;
            case 1:
                View view = (View) obj;
                View view2 = (View) obj2;
                WeakHashMap views = ViewCompatState.viewRegistry;
                float z2 = view.getZ();
                float z3 = view2.getZ();
                // Higher z sorts first, so z2 > z3 returns -1, while equal values or a NaN on
                // either side return 0.
                if (!(z2 > z3)) {
                    return z2 < z3 ? 1 : 0;
                }
                return -1;
            default:
                File file = (File) obj;
                File file2 = (File) obj2;
                Boolean notDirectory = Boolean.valueOf(!file.isDirectory());
                Boolean notDirectory2 = Boolean.valueOf(!file2.isDirectory());
                // Boolean.valueOf returns the cached TRUE or FALSE, so != compares values; false
                // (a directory) sorts before true, and two files or two directories tie.
                if (notDirectory != notDirectory2) {
                    return ((Comparable) notDirectory).compareTo(notDirectory2);
                }
                return 0;
        }
    }
}
