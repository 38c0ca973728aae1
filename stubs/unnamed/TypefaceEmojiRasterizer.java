// Stand-in for Emoji2's TypefaceEmojiRasterizer (compile-only).
package unnamed;

public class TypefaceEmojiRasterizer {
    public int c;
}
