package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.json.JSONException;

/** Carries the ongoing call service's answer to a prepare request back to the plugin call. */
public final class PrepareCallback extends ResultReceiver {
    public final PluginCall call;
    public final byte kind;

    public PrepareCallback(PluginCall call, Handler handler, byte kind) {
        super(handler);
        this.call = call;
        this.kind = kind;
    }

    /** Code 0 carries the audio route status as JSON under "status"; 1 an error message. */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Any code other than 0, not only 1, rejects with the "error" text.
        if (resultCode == 0) {
            try {
                call.resolve(new JSObject(resultData.getString("status")));
            } catch (JSONException error) {
                // A status that is not valid JSON rejects the call instead of resolving it with
                // partial data.
                call.reject("Unable to start Android call audio.", null, error, null);
            }
            return;
        }
        call.reject(resultData.getString("error"), null, null, null);
    }
}
