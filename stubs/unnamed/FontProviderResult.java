// Stand-in for emoji2's font-provider lookup result: the loader state it found (compile-only).
package unnamed;

public class FontProviderResult {
    public EmojiInitState state;
}
