// Stand-in for datatransport's CreationContextFactory provider: the object holding the application context.
package unnamed;

public class ContextSource {
    public Object callbackTarget;
}
