package unnamed;

public abstract class CallStateConstants {

    public static final int DEFAULT_VALUE = 0;

    static {
        // Runs the logger initialization once, when this class is first loaded.
        CallLogger.Companion.init();
    }
}
