// Stand-in for Emoji2's EmojiProcessCallback (compile-only).
package unnamed;

public interface cv {
    boolean addSpan(CharSequence text, int start, int end, s01 metadata);

    Object getText();
}
