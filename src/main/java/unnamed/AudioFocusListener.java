package unnamed;

import android.media.AudioManager;

import prism4.ai.by.lawestro.IncomingCallRingtoneService;

/**
 * Audio focus changes. Without a service (an ongoing call's focus) nothing is done: the call keeps
 * its audio. For the ringing service a loss stops the ringtone; vibration is not tied to audio
 * focus, so it is started again.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final IncomingCallRingtoneService service;

    public AudioFocusListener() {
        this(null);
    }

    public AudioFocusListener(IncomingCallRingtoneService service) {
        this.service = service;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (service == null) {
            return;
        }
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            service.stopRinging();
            service.startVibration();
        }
    }
}
