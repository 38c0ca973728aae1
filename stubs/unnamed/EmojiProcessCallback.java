// Stand-in for Emoji2's EmojiProcessCallback (compile-only).
package unnamed;

public interface EmojiProcessCallback {
    boolean addSpan(CharSequence text, int start, int end, TypefaceEmojiRasterizer metadata);

    Object getText();
}
