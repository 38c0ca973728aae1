// Stand-in for datatransport's CreationContextFactory.
package unnamed;

public class CreationContextFactory {
}
