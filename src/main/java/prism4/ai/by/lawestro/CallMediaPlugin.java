package prism4.ai.by.lawestro;

@unnamed.CapacitorPlugin(name = "CallMedia")
public final class CallMediaPlugin extends unnamed.Plugin {
    /**
     * One listener instance is kept so handleOnDestroy removes exactly what load added.
     */
    private final kotlin.jvm.functions.Function1 listener = new unnamed.CallStateHandler(this, (byte) 1);

    // Entry points invoked by the listener and the UI-thread runnables.
    public static kotlin.Unit runListener(CallMediaPlugin plugin, unnamed.JSObject state) {
        return onCallState(plugin, state);
    }

    public static void runAttach(CallMediaPlugin plugin, unnamed.PluginCall call) {
        attachImpl(plugin, call);
    }

    public static void runSetMuted(CallMediaPlugin plugin, unnamed.PluginCall call) {
        setMutedImpl(plugin, call);
    }

    @unnamed.PluginMethod
    public final void attach(unnamed.PluginCall call) {
        getActivity().runOnUiThread(new unnamed.CallMediaRunnable(this, call, (byte) 0));
    }

    @unnamed.PluginMethod
    public final void setMuted(unnamed.PluginCall call) {
        getActivity().runOnUiThread(new unnamed.CallMediaRunnable(this, call, (byte) 1));
    }

    @Override
    public void load() {
        // The listener list is static on the service, so without the removal in handleOnDestroy a
        // destroyed plugin would keep receiving states.
        OngoingCallService.listeners.add(this.listener);
    }

    @Override
    public void handleOnResume() {
        // On resume the UI is resynced from the live service, or from the last published state
        // once the service is gone; with neither, nothing is sent.
        unnamed.JSObject state;
        OngoingCallService service = OngoingCallService.instance;
        if (service != null) {
            state = service.buildState();
        } else {
            state = OngoingCallService.lastState;
        }
        if (state != null) {
            this.listener.invoke(state);
        }
    }

    @Override
    public void handleOnDestroy() {
        OngoingCallService.listeners.remove(this.listener);
    }

    private static final kotlin.Unit onCallState(CallMediaPlugin plugin, unnamed.JSObject call) {
        plugin.notifyListeners("callState", call);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Throws (ErrorReporter.report) when there is no service or the session id differs, so callers
     * reject with that reason.
     */
    private final OngoingCallService requireService(unnamed.PluginCall call) {
        OngoingCallService service = OngoingCallService.instance;
        if (service == null) {
            unnamed.ErrorReporter.report("No Android call is active.");
            return null;
        }
        if (unnamed.CommonUtils.areEqual(service.sessionId, call.getString("sessionId", null))) {
            return service;
        }
        unnamed.ErrorReporter.report("The call session has changed.");
        return null;
    }

    private static final void attachImpl(CallMediaPlugin plugin, unnamed.PluginCall call) {
        try {
            // A refused service lookup throws inside the try and is rejected with its message.
            OngoingCallService service = plugin.requireService(call);
            call.resolve(service.attachSession(unnamed.AudioRecordFactory.createSession(
                    call.getString("apiOrigin", null), call.getString("provider", null), call.getString("callId", null),
                    call.getString("caller", null))));
        } catch (Exception error) {
            call.reject(error.getMessage(), null, error, null);
        }
    }

    private static final void setMutedImpl(CallMediaPlugin plugin, unnamed.PluginCall call) {
        try {
            OngoingCallService service = plugin.requireService(call);
            Boolean muted = call.getBoolean("muted", null);
            if (muted == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            boolean mutedValue = muted.booleanValue();
            // A call that is ending or has no session cannot be muted.
            if (service.ending || service.session == null) {
                throw new IllegalStateException("No call is active.");
            }
            // The flag is stored on the service before the native session is updated, so the
            // notification and published state reflect it even without a native session.
            service.muted = mutedValue;
            unnamed.NativeCallSession nativeSession = service.mediaSession;
            if (nativeSession != null) {
                nativeSession.setMuted(mutedValue);
            }
            // Notification id 4102 refreshes the ongoing call notification so its mute state
            // matches.
            service.getSystemService(android.app.NotificationManager.class).notify(4102, service.buildNotification());
            service.publishState();
            call.resolve();
        } catch (Exception error) {
            call.reject(error.getMessage(), null, error, null);
        }
    }
}
