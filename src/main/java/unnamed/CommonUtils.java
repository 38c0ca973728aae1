package unnamed;

import java.util.Objects;

/** Small shared helpers. */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** kotlinx.coroutines' ensureActive on a new context: fails if its job was cancelled. */
    public static void checkContext(ExecutionContext context) {
        // The context's job, if it has one.
        Object job = context.get(PhoneControlKind.VARIANT_9);
        // A context with no job, or with an active one, passes.
        if (job instanceof JobHandle && !((JobHandle) job).isActive()) {
            throw ((JobHandle) job).getCancellationException();
        }
    }

    /** WorkManager's generationalId of a work spec (its name). */
    public static JobKey keyOf(Object workSpec) {
        // String.valueOf turns a null spec into the name "null".
        return new JobKey(String.valueOf(workSpec));
    }

    /** Null-safe equality, as Kotlin's {@code ==}. */
    public static boolean areEqual(Object first, Object second) {
        // Two nulls are equal.
        return Objects.equals(first, second);
    }

    /**
     * The files and text of a share (SEND, SEND_MULTIPLE) or open (VIEW, EDIT) intent, or null for
     * any other action. Streams come from EXTRA_STREAM, else from the clip data; blank text counts
     * as none.
     */
    public static SharePayload extractSharePayload(android.content.Intent intent) {
        String action = intent.getAction();
        java.util.ArrayList<android.net.Uri> uris = new java.util.ArrayList<>();
        if (android.content.Intent.ACTION_SEND.equals(action)) {
            // Only a Uri extra counts. Any other parcelable is ignored.
            Object stream = intent.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
            if (stream instanceof android.net.Uri) {
                uris.add((android.net.Uri) stream);
            }
        } else if (android.content.Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            java.util.ArrayList<android.os.Parcelable> streams =
                    intent.getParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM);
            if (streams != null) {
                for (android.os.Parcelable stream : streams) {
                    // Entries that are not Uris are skipped, not rejected.
                    if (stream instanceof android.net.Uri) {
                        uris.add((android.net.Uri) stream);
                    }
                }
            }
        } else if (android.content.Intent.ACTION_VIEW.equals(action) || android.content.Intent.ACTION_EDIT.equals(action)) {
            // VIEW and EDIT return here. They use only the data URI, never clip data or text.
            if (intent.getData() != null) {
                uris.add(intent.getData());
            }
            return new SharePayload(uris, null);
        } else {
            // Any other action, including a null one, gives null.
            return null;
        }
        android.content.ClipData clip = intent.getClipData();
        // Clip data is read only when EXTRA_STREAM gave no URI, so the same files are not listed
        // twice.
        if (uris.isEmpty() && clip != null) {
            for (int index = 0; index < clip.getItemCount(); index++) {
                android.net.Uri uri = clip.getItemAt(index).getUri();
                // Clip items without a URI, such as text-only ones, are skipped.
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        CharSequence text = intent.getCharSequenceExtra(android.content.Intent.EXTRA_TEXT);
        // Whitespace-only text counts as none. Other text is kept untrimmed.
        return new SharePayload(uris, text == null || text.toString().trim().isEmpty() ? null : text.toString());
    }
}
