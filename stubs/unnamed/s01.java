// Stand-in for Emoji2's TypefaceEmojiRasterizer (compile-only).
package unnamed;

public class s01 {
    public int c;
}
