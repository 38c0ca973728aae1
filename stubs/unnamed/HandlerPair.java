// Stand-in for Cordova's asset path handler: the Cordova web view and the engine whose context opens the assets.
package unnamed;

public final class HandlerPair {
    public Object host;
    public Object engine;
}
