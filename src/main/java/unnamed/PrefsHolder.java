package unnamed;

/** Loads the tab store on first use and keeps it. */
public final class PrefsHolder {
    public final PrefsLoader loader;
    private TabPrefs value;

    public PrefsHolder(PrefsLoader loader) {
        this.loader = loader;
    }

    /**
     * Synchronized so that concurrent first calls load the store only once and all callers get the
     * same instance.
     */
    public synchronized Object get() {
        if (value == null) {
            value = loader.load();
        }
        return value;
    }
}
