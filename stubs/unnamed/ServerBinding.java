// Stand-in for androidx.webkit's WebViewAssetLoader.PathMatcher as bound to an authority: the authority and its handler.
package unnamed;

public final class ServerBinding {
    public String authority;
    public HandlerPair handlerPair;
}
