package unnamed;

import android.content.SharedPreferences;

/** The preferences file holding one owner's saved tabs under the key "tabs". */
public final class TabPrefs {
    /**
     * Private to the app; its file name comes from a hash of the owner id.
     */
    public final SharedPreferences preferences;

    public TabPrefs(SharedPreferences preferences) {
        this.preferences = preferences;
    }
}
