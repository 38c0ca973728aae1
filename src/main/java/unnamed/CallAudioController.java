/*
 * Manages call audio for an OngoingCallService. startCall saves the current mode, speakerphone
 * state and, on API 31+, the communication device. It then requests voice-communication focus,
 * switches to MODE_IN_COMMUNICATION and picks a private output route; releaseCall puts the saved
 * state back and gives up focus. Both entry points are synchronized and share the lazily fetched
 * AudioManager and the callActive flag, which must be false before startCall and guards
 * releaseCall. A RuntimeException during startCall is undone through restoreAudioState and
 * rethrown.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import java.util.List;
import java.util.Objects;

import prism4.ai.by.lawestro.OngoingCallService;

public final class CallAudioController {
    public final OngoingCallService service;
    /**
     * Fetched lazily from the service by startCall or releaseCall, then reused.
     */
    public AudioManager audioManager;
    public final AudioFocusListener focusListener;
    /**
     * Set only on API 26+ by requestFocus so restoreAudioState can release the same request; it is
     * nulled once released.
     */
    public AudioFocusRequest focusRequest;
    public boolean callActive;
    /**
     * Label from applyCommunicationDevice, reset to "system" when a call ends.
     */
    public String route;
    /**
     * previousMode, speakerphoneWasOn and previousDeviceId are the state saved by startCall and
     * restored by restoreAudioState.
     */
    public int previousMode;
    public boolean speakerphoneWasOn;
    public int previousDeviceId;
    public boolean audioFocusGranted;

    public CallAudioController(OngoingCallService service) {
        this.service = service;
        this.focusListener = new AudioFocusListener();
        // -1 means no saved device, which restoreAudioState treats as "clear" rather than
        // "reselect".
        this.previousDeviceId = -1;
        this.route = "system";
    }

    /**
     * Below API 31 it only turns the speakerphone off and reports "handset". On 31+ it keeps the
     * current device if that is an earpiece, wired, USB, Bluetooth SCO, BLE or hearing-aid device;
     * otherwise it searches the available devices, preferring wired, USB and Bluetooth over the
     * earpiece. The speaker is never chosen, and "system" is returned when nothing fits.
     */
    public static String applyCommunicationDevice(AudioManager audioManager) {
        int communicationType;

        if (Build.VERSION.SDK_INT < 31) {
            audioManager.setSpeakerphoneOn(false);
            return "handset";
        }

        AudioDeviceInfo current = audioManager.getCommunicationDevice();
        // -1 stands for no current device, which fails every test below and triggers the search.
        communicationType = (current != null) ? current.getType() : -1;
        AudioDeviceInfo device = current;

        // Example: with the built-in speaker as current device and a wired headset plugged in,
        // every test passes, so the wired headset is found and chosen ahead of the earpiece.
        if (communicationType != AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
                && communicationType != AudioDeviceInfo.TYPE_WIRED_HEADSET
                && communicationType != AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                && communicationType != AudioDeviceInfo.TYPE_USB_HEADSET
                && communicationType != AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                && communicationType != AudioDeviceInfo.TYPE_BLE_HEADSET
                && communicationType != AudioDeviceInfo.TYPE_HEARING_AID) {
            device = findDeviceOfType(audioManager,
                    AudioDeviceInfo.TYPE_WIRED_HEADSET,
                    AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                    AudioDeviceInfo.TYPE_USB_HEADSET,
                    AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
                    AudioDeviceInfo.TYPE_BLE_HEADSET,
                    AudioDeviceInfo.TYPE_HEARING_AID,
                    AudioDeviceInfo.TYPE_BUILTIN_EARPIECE);
        }

        if (device == null) {
            audioManager.clearCommunicationDevice();
            return "system";
        }

        // One retry after clearing the device; if the retry also returns false, the reported route
        // is "system".
        boolean success = audioManager.setCommunicationDevice(device);
        if (!success) {
            audioManager.clearCommunicationDevice();
            success = audioManager.setCommunicationDevice(device);
        }

        return success ? routeName(device) : "system";
    }

    /**
     * The outer loop runs over the requested types, so the first type with any available device
     * wins, whatever order the platform lists devices in; returns null when no type matches.
     */
    public static AudioDeviceInfo findDeviceOfType(AudioManager audioManager, int... types) {
        List<AudioDeviceInfo> devices = audioManager.getAvailableCommunicationDevices();
        // Throws NullPointerException if the platform returns a null list.
        Objects.requireNonNull(devices);

        for (int type : types) {
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == type) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Maps a device type to a short route label; a null device or any unlisted type gives
     * "system".
     */
    public static String routeName(AudioDeviceInfo device) {
        Integer type = device != null ? device.getType() : null;
        if (type != null && type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
            return "earpiece";
        } else if (type != null && type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
            return "speaker";
        } else if (type != null && (type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES)) {
            return "wired";
        } else if (type != null && type == AudioDeviceInfo.TYPE_USB_HEADSET) {
            return "usb";
        } else if (type != null && (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                || type == AudioDeviceInfo.TYPE_BLE_HEADSET
                || type == AudioDeviceInfo.TYPE_HEARING_AID)) {
            return "bluetooth";
        }
        return "system";
    }

    /**
     * speakerphone is true only while a call is active and the route is exactly "speaker".
     */
    public final JSObject buildStatus() {
        JSObject status = new JSObject();
        status.putBoolean("active", this.callActive);
        status.putBoolean("audioFocusGranted", this.audioFocusGranted);
        status.putString("platform", "android");
        status.putString("route", this.route);
        status.putBoolean("speakerphone", this.callActive && "speaker".equals(this.route));
        return status;
    }

    /**
     * With no active call or no audio service, this only clears callActive. Otherwise it restores
     * state, and the finally block resets the flags even if restoring throws, so a later startCall
     * is not blocked by a stale callActive.
     */
    public final synchronized void releaseCall() {
        AudioManager audioManager = this.audioManager;
        if (audioManager == null) {
            audioManager = (AudioManager) this.service.getSystemService("audio");
            this.audioManager = audioManager;
        }
        if (!this.callActive || audioManager == null) {
            this.callActive = false;
            return;
        }
        try {
            this.restoreAudioState(audioManager);
        } finally {
            this.callActive = false;
            this.route = "system";
            this.audioFocusGranted = false;
            this.previousDeviceId = -1;
        }
    }

    /**
     * On API 26+ it builds a gain-type-2 request with speech and voice-communication attributes
     * and keeps it in focusRequest for release. Older versions use the listener-based call with
     * transient gain on the voice-call stream. Only AUDIOFOCUS_REQUEST_GRANTED counts as success;
     * a failed or delayed result returns false.
     */
    public final boolean requestFocus(AudioManager audioManager) {
        boolean voiceCall = android.os.Build.VERSION.SDK_INT >= 26;
        int result;
        AudioFocusListener listener = this.focusListener;
        if (voiceCall) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .build();
            NotificationBuilderCompat.doNothing();
            AudioFocusRequest request = new AudioFocusRequest.Builder(2)
                    .setAudioAttributes(attributes)
                    .setOnAudioFocusChangeListener(listener).build();
            this.focusRequest = request;
            request.getClass();
            result = audioManager.requestAudioFocus(request);
        } else {
            result = audioManager.requestAudioFocus(listener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * On API 31+ it reselects the saved device by id, or clears the communication device; older
     * versions restore the speakerphone flag. The mode is restored after routing. The finally
     * block gives up focus even if those calls throw, using the saved request when there is one
     * and the listener otherwise.
     */
    public final void restoreAudioState(AudioManager audioManager) {
        AudioFocusListener listener = this.focusListener;
        try {
            if (Build.VERSION.SDK_INT >= 31) {
                if (this.previousDeviceId != -1) {
                    List<AudioDeviceInfo> devices = audioManager.getAvailableCommunicationDevices();
                    boolean restored = false;
                    for (AudioDeviceInfo previousDevice : devices) {
                        if (previousDevice.getId() != this.previousDeviceId) continue;
                        restored = audioManager.setCommunicationDevice(previousDevice);
                        break;
                    }
                    // Covers both a saved device that is no longer listed and a
                    // setCommunicationDevice call that returned false.
                    if (!restored) {
                        audioManager.clearCommunicationDevice();
                    }
                } else {
                    audioManager.clearCommunicationDevice();
                }
            } else {
                audioManager.setSpeakerphoneOn(this.speakerphoneWasOn);
            }
            audioManager.setMode(this.previousMode);
        } finally {
            AudioFocusRequest request;

            if (Build.VERSION.SDK_INT >= 26 && (request = this.focusRequest) != null) {
                NotificationBuilderCompat.releaseAudioFocus(audioManager, request);
                this.focusRequest = null;
            } else {
                audioManager.abandonAudioFocus(listener);
            }
        }
    }

    /**
     * Both precondition checks throw IllegalStateException before any audio state is read or
     * changed.
     */
    public final synchronized void startCall() {
        AudioManager audioManager = this.audioManager;
        if (audioManager == null) {
            audioManager = (AudioManager) this.service.getSystemService("audio");
            this.audioManager = audioManager;
        }
        if (audioManager == null) {
            throw new IllegalStateException("Android audio service is unavailable.");
        }
        if (this.callActive) {
            throw new IllegalStateException("A call is already active.");
        }
        // Saved before any change so both releaseCall and the failure path below can return to it.
        this.previousMode = audioManager.getMode();
        this.speakerphoneWasOn = audioManager.isSpeakerphoneOn();
        if (Build.VERSION.SDK_INT >= 31) {
            AudioDeviceInfo device = audioManager.getCommunicationDevice();
            this.previousDeviceId = (device != null) ? device.getId() : -1;
        }
        try {
            boolean granted = this.requestFocus(audioManager);
            this.audioFocusGranted = granted;
            // A denied request aborts the start; the catch below restores the saved state and
            // rethrows, so callActive stays false.
            if (!granted) {
                throw new IllegalStateException("Android call audio focus is unavailable.");
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            this.route = applyCommunicationDevice(audioManager);
            // Set only after focus, mode and routing have all succeeded.
            this.callActive = true;
            this.buildStatus();
        } catch (RuntimeException exception) {
            this.restoreAudioState(audioManager);
            throw exception;
        }
    }
}
