// Stand-in for emoji2's EmojiCompatInitializer load task: the context it loads for (compile-only).
package unnamed;

public class EmojiInitTask {
    public Object context;
}
