// Stands in for WorkManager's Logger: tag naming.
package unnamed;

public class LogFactory {
    /** WorkManager tags: "WM-" plus the tag cut to 20 characters. */
    public static String tagWithPrefix(String tag) {
        int length = tag.length();
        StringBuilder sb = new StringBuilder(23);
        sb.append("WM-");
        if (length >= 20) {
            sb.append(tag.substring(0, 20));
        } else {
            sb.append(tag);
        }
        return sb.toString();
    }

    private static final LogFactory INSTANCE = new LogFactory();

    /** WorkManager's Logger.get(). */
    public static LogFactory e() {
        return INSTANCE;
    }

    /** WorkManager's Logger.get(). */
    public static LogFactory getLogger() {
        return INSTANCE;
    }

    /** Logger.info(tag, message). */
    public void info(String tag, String message) {
        // Always logs; WorkManager's logger first checks its minimum level.
        android.util.Log.i(tag, message);
    }

    /** Logger.debug(tag, message). */
    public void a(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
