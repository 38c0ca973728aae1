// Stand-in for Firebase Messaging's Metadata (the Play services version; compile-only).
package unnamed;

public class PlayServicesInfo {
    public final int version;

    public PlayServicesInfo(int version) {
        this.version = version;
    }

    public static PlayServicesInfo fromContext(FirebaseApp app) {
        return new PlayServicesInfo(0);
    }

    public int getVersion() {
        return version;
    }
}
