package unnamed;

import org.json.JSONObject;

/** The outcome of a page script: an error text, or the JSON object the script returned. */
public interface ScriptCallback {
    /**
     * When error is null, the implementations here read result without a null check.
     */
    void onResult(String error, JSONObject result);
}
