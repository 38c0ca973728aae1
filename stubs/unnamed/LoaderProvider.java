// Stand-in for Dagger's Provider, as FileBridgeCommand.buildLoader implements it.
package unnamed;

public interface LoaderProvider {
    Object buildLoader();
}
