package prism4.ai.by.lawestro;

@unnamed.CapacitorPlugin(name = "ActivityNotifications")
public final class ActivityNotificationsPlugin extends unnamed.Plugin {
    @unnamed.PluginMethod
    public final void acknowledge(unnamed.PluginCall call) {
        synchronized (unnamed.CallNotificationHelper.INSTANCE) {
            // A receipt batch sent for a user who is no longer the stored notification owner is
            // refused whole, so one user's reads never clear another's notifications.
            if (!unnamed.CommonUtils.areEqual(call.getString("userId", null), unnamed.CallNotificationHelper.getUserId(getContext()))) {
                call.reject("Notification owner changed.", null, null, null);
                return;
            }
            org.json.JSONArray receipts = call.getArray("receipts");
            // One timestamp is shared by every receipt in the batch.
            long receivedAt = System.currentTimeMillis();
            int count = receipts != null ? receipts.length() : 0;
            for (int index = 0; index < count; index++) {
                // Entries that are not JSON objects are skipped; a missing "through" becomes -1
                // and a receipt that cannot be built is dropped.
                org.json.JSONObject receiptObject = receipts != null ? receipts.optJSONObject(index) : null;
                if (receiptObject != null) {
                    unnamed.ReadReceipt receipt = unnamed.FileNames.createReadReceipt(
                            receiptObject.optString("target"), receiptObject.optLong("through", -1), receivedAt);
                    if (receipt != null) {
                        unnamed.NotificationHelper.markActivityRead(getContext(), receipt);
                    }
                }
            }
            call.resolve();
        }
    }
}
