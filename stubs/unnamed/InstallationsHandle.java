// Stand-in for the installations handle FirebaseMessaging keeps (compile-only).
package unnamed;

public interface InstallationsHandle {
}
