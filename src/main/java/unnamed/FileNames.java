package unnamed;

/** Shared helpers for app paths and names. */
public final class FileNames {
    private FileNames() {
    }

    /**
     * A read receipt for an app-relative path ("/...", not "//...", at most 2048 characters, no
     * backslash or control character) read up to readThrough. A missing or negative readThrough,
     * or one more than a minute ahead of now, gives null.
     */
    public static ReadReceipt createReadReceipt(String target, Long readThrough, long now) {
        if (target == null || !target.startsWith("/") || target.startsWith("//") || target.length() > 2048) {
            return null;
        }
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i);
            if (c == '\\' || Character.isISOControl(c)) {
                return null;
            }
        }
        if (readThrough == null || readThrough < 0L || readThrough > now + 60000L) {
            return null;
        }
        return new ReadReceipt(target, readThrough);
    }

    /**
     * A unique hidden sibling name for staging a write of name: "." + name + ".prism4-write-" +
     * a random UUID + ".tmp".
     */
    public static String stagingName(String name) {
        return "." + name + ".prism4-write-" + java.util.UUID.randomUUID() + ".tmp";
    }

    /** Play services' Tasks.forResult: a task already completed with the value. */
    public static PlayTask m(int value) {
        return PlayTask.completed(value);
    }

    /** Play services' Tasks.call: runs the callable on the executor and completes the task with its result. */
    public static PlayTask g(DirectExecutor executor, IntentDeliveryCallable callable) {
        PlayTask task = new PlayTask();
        executor.execute(() -> {
            try {
                task.complete(callable.call(), null);
            } catch (Exception e) {
                task.complete(null, e);
            }
        });
        return task;
    }
}
