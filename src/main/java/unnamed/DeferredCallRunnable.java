package unnamed;

import android.util.Log;

import prism4.ai.by.lawestro.IncomingCallRingtoneService;
import prism4.ai.by.lawestro.OngoingCallService;

/** Runs one of several deferred call actions, selected by kind; the target depends on the kind. */
public final class DeferredCallRunnable implements Runnable {
    public final Object target;
    public final byte kind;

    public DeferredCallRunnable(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kinds other than 2, 9 and 12 do nothing.
        switch (kind) {
            case 2: {
                // The hang-up could not go over the media socket, so the server is told over HTTP.
                CallSession session = (CallSession) target;
                try {
                    // Posts "{}" to, for example, /api/calls/telegram/42/hangup on the call's
                    // server.
                    CoroutineUtilsHelper.postJson(session.serverUrl, session.streamPath() + "/hangup", "{}");
                } catch (Exception error) {
                    // A failed hang-up is only logged here.
                    Log.w("PrismCalls", "Could not send the call hang-up.", error);
                }
                return;
            }
            case 9:
                // A ringing call or the sound test reached its deadline.
                ((IncomingCallRingtoneService) target).refreshState();
                return;
            case 12:
                // The web app never attached a call session to the prepared audio.
                ((OngoingCallService) target).endCall("No call media was attached in time.", false);
                return;
            default:
                return;
        }
    }
}
