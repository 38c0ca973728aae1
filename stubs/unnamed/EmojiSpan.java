// Stand-in for Emoji2's EmojiSpan (compile-only).
package unnamed;

public class EmojiSpan {
    public final TypefaceEmojiRasterizer metadata;

    public EmojiSpan(TypefaceEmojiRasterizer metadata) {
        this.metadata = metadata;
    }
}
