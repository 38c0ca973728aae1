package prism4.ai.by.lawestro;

@unnamed.CapacitorPlugin(name = "CallAudioRoute", permissions = {
        @unnamed.Permission(alias = "microphone", strings = {
                "android.permission.RECORD_AUDIO"}
        ) }
)
public final class CallAudioRoutePlugin extends unnamed.Plugin {
    // Entry points invoked by the UI-thread runnables.
    public static void runStopCall(unnamed.PluginCall call) {
        stopCallImpl(call);
    }

    public static void runPrepare(unnamed.PluginCall call, CallAudioRoutePlugin plugin) {
        prepareImpl(call, plugin);
    }

    public static void runSetSpeakerphone(unnamed.PluginCall call) {
        setSpeakerphoneImpl(call);
    }

    @unnamed.PermissionCallback
    private final void microphoneGranted(unnamed.PluginCall call) {
        // Runs after the permission prompt; a denial rejects instead of starting audio.
        if (getPermissionState("microphone") != unnamed.PermissionState.GRANTED) {
            call.reject("Allow microphone access to start a call.", null, null, null);
            return;
        }
        prepare(call);
    }

    private final void prepare(unnamed.PluginCall call) {
        // Preparation runs on the UI thread and reaches prepareImpl through runPrepare.
        getActivity().runOnUiThread(new unnamed.ExecuteRunnable(call, this, (byte) 7));
    }

    private static final void prepareImpl(unnamed.PluginCall call, CallAudioRoutePlugin plugin) {
        // Only one call service may exist at a time; a second start is refused rather than
        // replacing it.
        if (OngoingCallService.instance != null) {
            call.reject("A call is already active.", null, null, null);
            return;
        }
        try {
            android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
            // The callback carries the main-looper handler so the service's answer reaches the
            // call on the main thread.
            unnamed.PrepareCallback callback = new unnamed.PrepareCallback(call, handler, (byte) 1);
            android.content.Intent intent = new android.content.Intent(
                    plugin.getContext(), OngoingCallService.class)
                    .setAction("prism4.ai.by.lawestro.call.PREPARE").putExtra("callResult", callback);
            // A start failure is turned into a rejection instead of escaping the UI thread.
            unnamed.ContextCompat.startService(plugin.getContext(), intent);
        } catch (Exception error) {
            call.reject("Unable to start background call audio.", null, error, null);
        }
    }

    @unnamed.PluginMethod
    public final void startHandsetCall(unnamed.PluginCall call) {
        // With the permission already granted, the prompt is skipped.
        if (getPermissionState("microphone") == unnamed.PermissionState.GRANTED) {
            prepare(call);
            return;
        }
        requestPermissionForAlias("microphone", call, "microphoneGranted");
    }

    @unnamed.PluginMethod
    public final void setSpeakerphone(unnamed.PluginCall call) {
        getActivity().runOnUiThread(new unnamed.AudioRouteRunnable(call, (byte) 0));
    }

    private static final void setSpeakerphoneImpl(unnamed.PluginCall call) {
        try {
            // A missing flag is an error, not false, so a mistyped key cannot silently switch the
            // speaker off.
            Boolean enabled = call.getBoolean("enabled", null);
            if (enabled == null) {
                throw new IllegalArgumentException("The speakerphone state is required.");
            }
            boolean speakerphone = enabled.booleanValue();
            OngoingCallService service = OngoingCallService.instance;
            if (service == null) {
                throw new IllegalArgumentException("No call is active.");
            }
            // A session id from an earlier call must not steer the current call's audio route.
            if (!unnamed.CommonUtils.areEqual(service.sessionId, call.getString("sessionId", null))) {
                throw new IllegalArgumentException("The call session has changed.");
            }
            call.resolve(service.setSpeakerphone(speakerphone));
        } catch (Exception error) {
            call.reject(error.getMessage(), null, error, null);
        }
    }

    @unnamed.PluginMethod
    public final void stopCall(unnamed.PluginCall call) {
        getActivity().runOnUiThread(new unnamed.AudioRouteRunnable(call, (byte) 1));
    }

    private static final void stopCallImpl(unnamed.PluginCall call) {
        OngoingCallService service = OngoingCallService.instance;
        // A stale or missing session id leaves the running call untouched, yet the reply still
        // reports the call as inactive.
        if (service != null && unnamed.CommonUtils.areEqual(service.sessionId, call.getString("sessionId", null))) {
            service.endCall(null, true);
        }
        unnamed.JSObject result = new unnamed.JSObject();
        result.put("active", false);
        call.resolve(result);
    }
}
