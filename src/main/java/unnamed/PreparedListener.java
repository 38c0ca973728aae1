package unnamed;

import android.media.MediaPlayer;

import prism4.ai.by.lawestro.IncomingCallRingtoneService;

/** Starts the prepared ringtone unless ringing was stopped (or the player replaced) meanwhile. */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final IncomingCallRingtoneService service;

    public PreparedListener(IncomingCallRingtoneService service) {
        this.service = service;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Preparation is asynchronous, so ringing may have stopped or a newer player may have
        // replaced this one. Starting it then would ring unasked.
        if (player == service.mediaPlayer && service.playerActive) {
            player.start();
        }
    }
}
