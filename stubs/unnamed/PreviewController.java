// Stand-in for the Capgo live-update plugin's preview-session controller; this stand-in has no preview sessions.
package unnamed;

public class PreviewController {
    public boolean leavePreviewSessionFromShakeMenu() {
        return false;
    }

    public boolean reloadPreviewSessionFromShakeMenu() {
        return false;
    }
}
