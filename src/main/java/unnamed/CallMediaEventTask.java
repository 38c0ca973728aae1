package unnamed;

import org.json.JSONObject;

import prism4.ai.by.lawestro.OngoingCallService;

/** Hands a native call media event or error to the ongoing call service on its handler thread. */
public final class CallMediaEventTask implements Runnable {
    public final OngoingCallService service;
    public final Object value;
    public final byte kind;

    public CallMediaEventTask(OngoingCallService service, Object value, byte kind) {
        this.service = service;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Late events of a call that is already ending would overwrite its final state.
        if (service.ending) {
            return;
        }
        // Kind 28 carries a JSONObject event. Every other kind carries an error message String.
        switch (kind) {
            case 28: {
                // A server or connection event becomes the published state; an ended or failed
                // call is torn down without telling the server, which reported it.
                JSONObject event = (JSONObject) value;
                // Stored and published before the end check, so the final ended or failed state is
                // published too.
                service.lastEvent = event;
                service.publishState();
                // optString gives "" for a missing status, which matches neither ending state.
                String status = event.optString("status");
                if (status.equals("ended") || status.equals("failed")) {
                    service.endCall(null, false);
                }
                return;
            }
            default:
                // The media connection failed for good; the server is told the call is over.
                service.endCall((String) value, true);
                return;
        }
    }
}
