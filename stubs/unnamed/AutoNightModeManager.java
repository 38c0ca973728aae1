// Stand-in for appcompat's AutoNightModeManager (re-evaluates night mode on a time/zone change).
package unnamed;

public class AutoNightModeManager {
    public void g() {
    }
}
