// Stands in for Cordova dialogs' prompt Result callback: receives the entered text.
package unnamed;

public interface TextInputCallback {
    void onTextEntered(String text, boolean confirmed);
}
