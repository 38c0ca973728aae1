// Stand-in for Emoji2's EmojiSpan (compile-only).
package unnamed;

public class t01 {
    public final s01 metadata;

    public t01(s01 metadata) {
        this.metadata = metadata;
    }
}
