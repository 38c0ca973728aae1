// Stand-in for Firebase Installations' FirebaseInstallationsApi (compile-only).
package unnamed;

public interface FirebaseInstallationsApi {
    PendingTask getId();
}
