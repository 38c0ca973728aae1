package prism4.ai.by.lawestro;

public final class CallNotificationReceiver extends android.content.BroadcastReceiver {
    public static final java.util.concurrent.ExecutorService executor;

    static {
        // A cached pool grows on demand and lets threads exit when idle, so the decline work does
        // not hold threads between broadcasts.
        java.util.concurrent.ExecutorService executorService = java.util.concurrent.Executors.newCachedThreadPool();
        executor = executorService;
    }

    @Override
    public final void onReceive(android.content.Context context, android.content.Intent intent) {
        // The sound test stops only its own ringtone key and touches no call state.
        if (unnamed.CommonUtils.areEqual(intent.getAction(), "prism4.ai.by.lawestro.STOP_CALL_SOUND_TEST")) {
            IncomingCallRingtoneService service = IncomingCallRingtoneService.instance;
            IncomingCallRingtoneService.stopRingtone("prism.call-sound-test");
            return;
        }
        String action = intent.getStringExtra("prism.call.action");
        if (unnamed.CommonUtils.areEqual(action, "timeout")) {
            String key = intent.getStringExtra("prism.call.key");
            // A timeout is ignored when the key is missing or the call is still stored as active,
            // so it cannot end a call that was answered or renewed.
            if (key == null || unnamed.CallNotificationHelper.getCall(context, key) != null) {
                return;
            }
            IncomingCallRingtoneService service = IncomingCallRingtoneService.instance;
            IncomingCallRingtoneService.stopRingtone(key);
            // The notification tag is the call key and the id 4101 is shared by all incoming-call
            // notifications.
            context.getSystemService(android.app.NotificationManager.class).cancel(key, 4101);
            android.content.Intent endEvent = new android.content.Intent("prism4.ai.by.lawestro.CALL_NOTIFICATION_CHANGED")
                    .setPackage(context.getPackageName()).putExtra("prism.call.key", key);
            context.sendBroadcast(endEvent);
            return;
        }
        unnamed.CallNotificationHelper helper = unnamed.CallNotificationHelper.INSTANCE;
        unnamed.CallNotification callInfo = unnamed.CallNotificationHelper.getCallFromIntent(context, intent);
        // Only a verified decline goes on; other or forged actions are dropped.
        if (callInfo == null || !unnamed.CommonUtils.areEqual(action, "decline")) {
            return;
        }
        // Holding the helper lock keeps this update from interleaving with other users of the same
        // call records.
        synchronized (helper) {
            // commit writes synchronously so the ended marker is stored before the ringtone stops
            // and listeners hear of the change.
            context.getSharedPreferences("prism.call_notifications", 0).edit()
                    .remove("active:".concat(callInfo.key()))
                    .remove("nonce:".concat(callInfo.key()))
                    .putBoolean("ended:".concat(callInfo.key()), true).commit();
            String callKey = callInfo.key();
            IncomingCallRingtoneService service = IncomingCallRingtoneService.instance;
            IncomingCallRingtoneService.stopRingtone(callKey);
            context.getSystemService(android.app.NotificationManager.class).cancel(callKey, 4101);
            android.content.Intent endEvent = new android.content.Intent("prism4.ai.by.lawestro.CALL_NOTIFICATION_CHANGED")
                    .setPackage(context.getPackageName()).putExtra("prism.call.key", callKey);
            context.sendBroadcast(endEvent);
        }
        // goAsync keeps the broadcast alive while the decline finishes off the main thread; the
        // runnable is handed the pending result.
        android.content.BroadcastReceiver.PendingResult pendingResult = goAsync();
        executor.execute(new unnamed.SwitchRunnable(context, callInfo, pendingResult, (byte) 7));
    }
}
