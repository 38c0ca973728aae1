/*
 * Routes broadcasts to one of several actions, chosen by the kind byte fixed at construction.
 * onReceive casts the target object to the type that branch needs and calls into it. Depending on
 * the kind, it updates a night-mode manager, reports a charging, battery or storage constraint,
 * forwards phone state to plugins, ends or re-rings an incoming call, or fans out an install-state
 * update to registered listeners. Apart from the registry lock in the install-state branch, the
 * receiver keeps no state besides its two final fields.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import ee.forgr.capacitor_updater.CapacitorUpdaterPlugin;

import java.util.HashSet;

import org.apache.cordova.CoreAndroid;

import prism4.ai.by.lawestro.IncomingCallActivity;
import prism4.ai.by.lawestro.IncomingCallRingtoneService;

public final class AppBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Values 0 to 5 have their own branch and any other value reaches the install-state default.
	 * The target must be an instance of the class that branch casts to, or onReceive throws
	 * ClassCastException.
	 */
	public final byte kind;
	public final Object target;

	@Override
	public final void onReceive(Context context, Intent intent) {
		switch (this.kind) {
			case 0:
				((AutoNightModeManager) this.target).g();
				return;
			case 1: {
				// These getClass calls act as null checks: a null context or intent throws
				// NullPointerException before the tracker is touched.
				context.getClass();
				intent.getClass();
				BroadcastReceiverConstraintTracker broadcastReceiver = (BroadcastReceiverConstraintTracker) this.target;
				// The tracker's own g field selects the constraint: 0 for charging, 1 for
				// battery-not-low, and any other value for storage-not-low. Each case maps two
				// actions to TRUE or FALSE through b(). Other actions are only logged.
				switch (broadcastReceiver.g) {
					case 0: {
						String action = intent.getAction();
						if (action != null) {
							LogFactory.e().a(BatteryChargingTracker.a, "Received ".concat(action));
							switch (action) {
								case "android.intent.action.ACTION_POWER_CONNECTED":
								case "android.os.action.CHARGING":
									broadcastReceiver.b(Boolean.TRUE);
									break;
								case "android.os.action.DISCHARGING":
								case "android.intent.action.ACTION_POWER_DISCONNECTED":
									broadcastReceiver.b(Boolean.FALSE);
									break;
							}
						}
						break;
					}
					case 1: {
						if (intent.getAction() != null) {
							LogFactory.e().a(BatteryNotLowTracker.a, "Received " + intent.getAction());
							String action = intent.getAction();
							if (action != null) {
								// The hash picks a case and equals confirms it. A different string
								// with the same hash falls through to the next case's equals check
								// and then leaves without calling b().
								switch (action.hashCode()) {
									case -1980154005:
										if (action.equals("android.intent.action.BATTERY_OKAY")) {
											broadcastReceiver.b(Boolean.TRUE);
											break;
										}
									case 490310653:
										if (action.equals("android.intent.action.BATTERY_LOW")) {
											broadcastReceiver.b(Boolean.FALSE);
											break;
										}
								}
							}
						}
						break;
					}
					default: {
						if (intent.getAction() != null) {
							LogFactory.e().a(StorageNotLowTag.TAG, "Received " + intent.getAction());
							String action = intent.getAction();
							if (action != null) {
								switch (action.hashCode()) {
									case -1181163412:
										if (action.equals("android.intent.action.DEVICE_STORAGE_LOW")) {
											broadcastReceiver.b(Boolean.FALSE);
											break;
										}
									case -730838620:
										if (action.equals("android.intent.action.DEVICE_STORAGE_OK")) {
											broadcastReceiver.b(Boolean.TRUE);
											break;
										}
								}
							}
						}
						break;
					}
				}
				return;
			}
			case 2: {
				CoreAndroid cordovaAndroid = (CoreAndroid) this.target;
				// Only a PHONE_STATE broadcast that carries a state extra is handled. Ringing,
				// off-hook and idle are each sent to plugins as a "telephone" message with a
				// lowercase word. Any other state value sends nothing.
				if (intent != null && intent.getAction().equals("android.intent.action.PHONE_STATE") && intent.hasExtra("state")) {
					String extra = intent.getStringExtra("state");

					if (extra.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
						cordovaAndroid.webView.getPluginManager().k("telephone", "ringing");
					} else if (extra.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
						cordovaAndroid.webView.getPluginManager().k("telephone", "offhook");
					} else if (extra.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
						cordovaAndroid.webView.getPluginManager().k("telephone", "idle");
					}

				}
				return;
			}
			case 3: {
				context.getClass();
				intent.getClass();

				// The broadcast names the cancelled call by key. When the activity shows no call,
				// currentKey is null. The activity finishes only if CommonUtils.areEqual reports
				// the two keys as equal.
				String cancelledKey = intent.getStringExtra("prism.call.key");
				IncomingCallActivity activity = (IncomingCallActivity) this.target;
				CallNotification call = activity.call;
				String currentKey = call != null ? call.key() : null;

				if (CommonUtils.areEqual(cancelledKey, currentKey)) {
					activity.finish();
				}
				return;
			}
			case 4: {
				context.getClass();
				intent.getClass();

				IncomingCallRingtoneService instance = IncomingCallRingtoneService.instance;
				// A receiver whose target is no longer the static current service instance does
				// nothing. Otherwise, with a foreground notification set and active calls, ringing
				// is stopped and then ringtone and vibration are both started again.
				if (IncomingCallRingtoneService.instance == (IncomingCallRingtoneService) this.target) {
					if (((IncomingCallRingtoneService) this.target).foregroundNotificationId != null && ((IncomingCallRingtoneService) this.target).hasActiveCalls()) {
						((IncomingCallRingtoneService) this.target).stopRinging();
						((IncomingCallRingtoneService) this.target).startRingtone();
						((IncomingCallRingtoneService) this.target).startVibration();
					}
				}
				return;
			}
			case 5: {
				((WebSettings) this.target).getUserAgentString();
				return;
			}
			default: {
				InstallListenerRegistry broadcastReceiver = (InstallListenerRegistry) this.target;

				// A broadcast whose package.name extra differs from this app's package is only
				// logged.
				boolean equals = context.getPackageName().equals(intent.getStringExtra("package.name"));
				PlayCoreInstallLogger abstractInstallReceiver = broadcastReceiver.a;
				if (!equals) {
					abstractInstallReceiver.a(new Object[]{intent.getStringExtra("package.name")},
							"ListenerRegistryBroadcastReceiver received broadcast for third party app: %s");
				} else {
					abstractInstallReceiver.a(new Object[0], "List of extras in received intent:");
					// Every extra is logged as a key/value pair before the status and error code
					// are logged again on their own.
					for(String key: intent.getExtras().keySet()) {
						broadcastReceiver.a.a(new Object[]{key, intent.getExtras().get(key)},
								"Key: %s; value: %s");
					}
					abstractInstallReceiver.a(new Object[0], "List of extras in received intent needed by fromUpdateIntent:");
					abstractInstallReceiver.a(new Object[]{"install.status", intent.getIntExtra("install.status", 0)},
							"Key: %s; value: %s");
					abstractInstallReceiver.a(new Object[]{"error.code", intent.getIntExtra("error.code", 0)},
							"Key: %s; value: %s");
					// Missing extras default to zero. For example, an intent without
					// bytes.downloaded yields an InstallState with 0 bytes downloaded.
					InstallState installState = new InstallState(intent.getIntExtra("install.status", 0),
							intent.getLongExtra("bytes.downloaded", 0L), intent.getLongExtra("total.bytes.to.download", 0L),
							intent.getIntExtra("error.code", 0), intent.getStringExtra("package.name"));
					abstractInstallReceiver.a(new Object[]{installState},
							"ListenerRegistryBroadcastReceiver.onReceive: %s");
					// Listeners are copied into a new HashSet while the registry's lock is held,
					// so a callback that adds or removes listeners cannot disturb the loop. Each
					// entry must be an UpdaterInstallStateListener, or the cast throws.
					synchronized (broadcastReceiver) {
						for(Object item : new HashSet<>(broadcastReceiver.d)) {
							InstallStateUpdatedListener listener = (InstallStateUpdatedListener) item;
							CapacitorUpdaterPlugin.E(((UpdaterInstallStateListener) listener).a, installState);
						}
					}
				}
				return;
			}
		}
	}

	/**
	 * The parameter order (target, kind) is the reverse of the field order.
	 */
	public AppBroadcastReceiver(Object target, byte kind) {
		this.kind = kind;
		this.target = target;
	}
}
