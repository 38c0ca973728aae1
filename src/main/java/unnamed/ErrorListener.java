package unnamed;

import android.media.MediaPlayer;

import prism4.ai.by.lawestro.IncomingCallRingtoneService;

/** A failing ringtone player tears the ringing down; the error counts as handled. */
public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final IncomingCallRingtoneService service;

    public ErrorListener(IncomingCallRingtoneService service) {
        this.service = service;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        if (player == service.mediaPlayer) {
            service.stopRinging();
        }
        return true;
    }
}
