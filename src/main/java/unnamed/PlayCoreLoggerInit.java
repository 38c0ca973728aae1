package unnamed;

public abstract class PlayCoreLoggerInit {

    /**
     * A compile-time constant: reading it is inlined and does not run the static block.
     */
    public static final int DEFAULT_VALUE = 0;

    static {
        // Runs the logger initialization once, when this class is first loaded.
        PlayCoreLogger.Companion.init();
    }
}
