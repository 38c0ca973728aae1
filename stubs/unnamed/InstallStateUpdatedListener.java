// Stand-in for Play Core's InstallStateUpdatedListener.
package unnamed;

public interface InstallStateUpdatedListener {
}
