// Stands in for Firebase Installations' StateListener.
package unnamed;

public interface StateListener {
    boolean handleError(Exception exception);

    boolean handleResult(PersistedInstallationEntry event);
}
