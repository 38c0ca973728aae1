package unnamed;

import prism4.ai.by.lawestro.CallAudioRoutePlugin;

/** Runs a call audio route request on the UI thread: 0 speakerphone, 1 stop the call. */
public final class AudioRouteRunnable implements Runnable {
    public final PluginCall call;
    public final byte kind;

    public AudioRouteRunnable(PluginCall call, byte kind) {
        this.call = call;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            CallAudioRoutePlugin.runSetSpeakerphone(call);
        } else {
            CallAudioRoutePlugin.runStopCall(call);
        }
    }
}
