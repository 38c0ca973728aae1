package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A merged class. Its static members read and build the browser commands' JSON; an instance is a
 * listener with empty default callbacks (animation start and done, font load failure) for
 * subclasses to override.
 */
public class EmojiInitCallback {
    public EmojiInitCallback() {
    }

    public void onStart() {
    }

    public void onDone() {
    }

    public void onFailure(Throwable error) {
    }

    /** {ok:false, error}. */
    public static JSONObject errorResult(String message) {
        return jsonOf("ok", Boolean.FALSE, "error", message);
    }

    /** The message of an error, or its class name when it has none. */
    public static String errorMessage(Throwable error) {
        String message = error.getMessage();
        if (message == null || StringChecks.isBlank(message)) {
            return error.getClass().getSimpleName();
        }
        return message;
    }

    /** A required non-empty string of at most max characters, trimmed when asked. */
    public static String readString(JSONObject json, String key, int max, boolean trim) {
        Object value = json.opt(key);
        if (!(value instanceof String)) {
            throw new IllegalArgumentException(key + " must be a string.");
        }
        String text = trim ? ((String) value).trim() : (String) value;
        if (text.isEmpty()) {
            throw new IllegalArgumentException(key + " must not be empty.");
        }
        if (text.length() > max) {
            throw new IllegalArgumentException(key + " is too long.");
        }
        return text;
    }

    /** Like readString, but an absent, null or blank value gives null. */
    public static String readOptionalString(JSONObject json, String key, int max, boolean trim) {
        Object value = json.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (!(value instanceof String)) {
            throw new IllegalArgumentException(key + " must be a string.");
        }
        if (StringChecks.isBlank((String) value)) {
            return null;
        }
        return readString(json, key, max, trim);
    }

    public static boolean readBoolean(JSONObject json, String key, boolean defaultValue) {
        Object value = json.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        if (!(value instanceof Boolean)) {
            throw new IllegalArgumentException(key + " must be a boolean.");
        }
        return (Boolean) value;
    }

    /** A required whole number from min to max. */
    public static int readInt(JSONObject json, String key, int min, int max) {
        Object value = json.opt(key);
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            if (number == Math.rint(number) && number >= min && number <= max) {
                return (int) number;
            }
        }
        throw new IllegalArgumentException(key + " must be an integer from " + min + " to " + max + ".");
    }

    /** A required finite number. */
    public static double readDouble(String key, JSONObject json) {
        Object value = json.opt(key);
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            if (!Double.isNaN(number) && !Double.isInfinite(number)) {
                return number;
            }
        }
        throw new IllegalArgumentException(key + " must be a finite number.");
    }

    /** The element ref of the latest snapshot, e1 to e999. */
    public static String readRef(JSONObject json) {
        String ref = readString(json, "ref", 16, true);
        if (!BrowserCommands.REF_PATTERN.matcher(ref).matches()) {
            throw new IllegalArgumentException("ref is not a valid element ref.");
        }
        return ref;
    }

    /** An object of alternating keys and values. */
    public static JSONObject jsonOf(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            put(json, String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return json;
    }

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException("Could not encode Android browser data.", e);
        }
    }

    public static int clampMax(int value, int max) {
        return Math.min(value, max);
    }
}
