package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.json.JSONException;

/** Helpers of the Agent Browser plugin. */
public final class BrowserHelpers {
    public BrowserHelpers() {
    }

    public static String nonBlank(String value) {
        return PhoneControlKind.trimToNull(value);
    }

    public static String errorMessage(Throwable error) {
        String message = error.getMessage();
        // A null or blank message falls back to the simple class name, e.g.
        // "IllegalStateException", so the reported text is never empty.
        if (message == null || StringChecks.isBlank(message)) {
            return error.getClass().getSimpleName();
        }
        return message;
    }

    public static Bundle sessionBundle(String sessionId) {
        return LiveBrowserHelpers.sessionBundle(sessionId);
    }

    /** The browser state the service sent as JSON text, or an empty object. */
    public static JSObject stateOf(Bundle data) {
        String state = data.getString("state");
        if (state != null) {
            try {
                return new JSObject(state);
            } catch (JSONException ignored) {
                // An unreadable state is reported as empty.
            }
        }
        return new JSObject();
    }

    public static ViewGroup rootView(Activity activity) {
        // The activity's content frame. The cast relies on android.R.id.content being a ViewGroup.
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public static boolean isGestureEnd(MotionEvent event) {
        int action = event.getActionMasked();
        // A cancelled gesture counts as ended too, so cleanup still runs when the system takes the
        // touch away.
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }

    public static boolean isValidNumber(Double value) {
        // The value is unboxed, so null throws. NaN and both infinities are rejected.
        return !value.isNaN() && !value.isInfinite();
    }
}
