// Stand-in for AppCompat's R.styleable.AppCompatTextView attribute array (index 14: emojiCompatEnabled).
package unnamed;

public final class Styleables {
    public static final int[] TEXT_VIEW = new int[15];

    private Styleables() {
    }
}
