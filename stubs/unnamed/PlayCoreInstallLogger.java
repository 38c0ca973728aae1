// Stand-in for Play Core's internal logger (format arguments, then the message).
package unnamed;

public class PlayCoreInstallLogger {
    public void a(Object[] args, String format) {
        android.util.Log.i("PlayCore", String.format(format, args));
    }
}
