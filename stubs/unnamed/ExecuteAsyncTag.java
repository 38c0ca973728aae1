// Stand-in for a class used only as a tag marker by WorkManager's executeAsync (compile-only).
package unnamed;

public final class ExecuteAsyncTag {
}
