/*
 * Runs a browser presentation on a private virtual display inside a service and lets one bound
 * host show and drive it. A START intent validates the owner, sets grace deadlines in
 * lifecycleState, and builds the display and presentation. Frames go to an offscreen ImageReader
 * until handleOpen links a client, points the display at that client's surface and resizes it.
 * Later resize, touch and command requests are accepted only from that linked client through
 * validateRequest, and replies go back through its Messenger with numeric codes. scheduleIdleCheck
 * re-reads the deadlines and host flags to decide whether to stop, run in the foreground with a
 * wake lock, or wait for the next deadline, while shutdown and onDestroy save the tabs, close the
 * presentation, detach the host and release the display, reader and frame thread.
 */
package prism4.ai.by.lawestro;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AgentBrowserPresentation;
import unnamed.BrowserCommands;
import unnamed.BrowserDismissListener;
import unnamed.BrowserLifecycleState;
import unnamed.TabPrefs;
import unnamed.BrowserTabList;
import unnamed.ControlMessageSource;
import unnamed.ServiceDeathWatcher;
import unnamed.CollectionUtils;
import unnamed.CommonUtils;
import unnamed.ErrorReporter;
import unnamed.FileBridgeCommand;
import unnamed.ForegroundCompat;
import unnamed.FrameDrainListener;
import unnamed.LiveBrowserHelpers;
import unnamed.ListUtils;
import unnamed.NotificationBuilderCompat;
import unnamed.ParcelableExtras;
import unnamed.ServiceCallback;
import unnamed.ServiceMessageCallback;
import unnamed.ServiceRunnable;
import unnamed.StringChecks;
import unnamed.ExecuteRunnable;
import unnamed.CoroutineUtilsHelper;
import unnamed.EmojiInitCallback;
import unnamed.PhoneControlKind;

public final class AgentBrowserService extends Service {
    public static final int FLAG_NONE = 0;
    /**
     * Static, so it holds for the whole process across service instances; WebView accepts a
     * data-directory suffix only before any WebView is created in the process, so it is set at
     * most once.
     */
    private static boolean webViewDataSuffixSet;
    /**
     * Messenger of the attached host: set in linkClient and cleared in detachHost. handleOpen
     * refuses a second host while it is non-null.
     */
    public Messenger clientMessenger;
    /**
     * Session id of the attached host. validateRequest compares incoming ids against it, and
     * detachHost uses its old value to decide whether to release control and re-run the idle
     * check.
     */
    public String sessionId;
    public Messenger serviceMessenger;
    /**
     * Presentation hosting the WebViews on the private display; every caller in this class clears
     * this field before handing the old instance to closeBrowser.
     */
    public AgentBrowserPresentation browser;
    public IBinder clientBinder;
    public ServiceDeathWatcher clientDeathRecipient;
    /**
     * Created in createDisplay; it renders into imageReader's surface while no host is attached
     * and into the host's surface while one is.
     */
    public VirtualDisplay virtualDisplay;
    public ImageReader imageReader;
    public HandlerThread frameThread;
    public Handler frameHandler;
    /**
     * Host-provided surface the display currently renders to; while set, attachSurface refuses
     * another, and detachHost or releaseDisplay releases it.
     */
    public Surface surface;
    /**
     * Offscreen size chosen in createDisplay; detachHost restores the display to this size after a
     * host has resized it.
     */
    public int displayWidth;
    public int displayHeight;
    public int displayDensity;
    public PowerManager.WakeLock wakeLock;
    /**
     * Records that startForeground was called, so startForegroundNotification does its work only
     * once until scheduleIdleCheck or shutdown clears it.
     */
    public boolean foreground;
    /**
     * Deadlines and host flags read by scheduleIdleCheck, as SystemClock.elapsedRealtime values;
     * replaced with a fresh instance when a START arrives and no browser exists.
     */
    public BrowserLifecycleState lifecycleState = new BrowserLifecycleState();
    /**
     * Deferred work, including the idle check, is posted here and so runs on the main thread, the
     * same thread as the messenger's handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by scheduleIdleCheck for the nearest future deadline and removed before every
     * reschedule, so at most one is pending.
     */
    public final ServiceRunnable idleCheck = new ServiceRunnable(this, (byte) 0);
    /**
     * Set by shutdown and onDestroy, cleared by a START intent; blocks a second shutdown and stops
     * scheduleIdleCheck and detachHost from scheduling further checks.
     */
    public boolean destroyed;
    /**
     * Owner given by the last START intent; a START with a different owner closes the current
     * browser first.
     */
    public String browserOwner;

    /**
     * Sends reply code 104 with the error cut to its first 1000 characters, so a 1500-character
     * message arrives as characters 0 to 999. A null messenger is ignored, and requestId is added
     * only when present.
     */
    public static void sendError(Messenger messenger, String sessionId, String requestId, String error) {
        if (messenger == null) {
            return;
        }
        Bundle bundle = LiveBrowserHelpers.sessionBundle(sessionId);
        if (requestId != null) {
            bundle.putString("requestId", requestId);
        }
        bundle.putString("error", error.substring(0, Math.min(1000, error.length())));
        sendMessage(messenger, 104, bundle);
    }

    /**
     * Returns false instead of throwing when there is no client or the client's process is gone;
     * handleOpen uses that result to detach the host.
     */
    public static boolean sendMessage(Messenger messenger, int what, Bundle bundle) {
        if (messenger == null) {
            return false;
        }
        Message message = Message.obtain(null, what);
        message.setData(bundle);
        try {
            messenger.send(message);
            return true;
        } catch (RemoteException e) {
            Log.w("AgentBrowserService", "Live browser client disconnected", e);
            return false;
        }
    }

    /**
     * Returns at once while a live display exists, so repeated START intents reuse it.
     */
    public final void createDisplay() {
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        if (virtualDisplay != null && virtualDisplay.getDisplay() != null) {
            return;
        }
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        // Low-RAM devices get a 720x1280 display, all others 1080x1920.
        boolean lowRam = activityManager != null && activityManager.isLowRamDevice();
        int i = lowRam ? 720 : 1080;
        int i2 = lowRam ? 1280 : 1920;
        // Density has a floor of 160 dpi: a 120 dpi screen still gives 160, while a 440 dpi screen
        // keeps 440.
        int iMax = Math.max(160, getResources().getDisplayMetrics().densityDpi);
        this.displayWidth = i;
        this.displayHeight = i2;
        this.displayDensity = iMax;
        HandlerThread handlerThread = new HandlerThread("AgentBrowserFrames", 10);
        this.frameThread = handlerThread;
        handlerThread.start();
        Looper looperHandlerThread = this.frameThread.getLooper();
        this.frameHandler = new Handler(looperHandlerThread);
        // The reader holds at most two images, and its listener is registered on frameHandler so
        // image callbacks run on the frame thread rather than the main thread.
        ImageReader imageReaderNewInstance = ImageReader.newInstance(i, i2, 1, 2);
        this.imageReader = imageReaderNewInstance;
        imageReaderNewInstance.setOnImageAvailableListener(new FrameDrainListener(), this.frameHandler);
        DisplayManager displayManager = (DisplayManager) getSystemService("display");
        if (displayManager == null) {
            ErrorReporter.reportError("Display manager is unavailable.");
            return;
        }
        ImageReader imageReader = this.imageReader;
        VirtualDisplay virtualDisplay2 = displayManager.createVirtualDisplay("Prism4 Agent Browser", i, i2, iMax, imageReader.getSurface(), 10);
        this.virtualDisplay = virtualDisplay2;
        if (virtualDisplay2 != null && virtualDisplay2.getDisplay() != null) {
            VirtualDisplay virtualDisplay3 = this.virtualDisplay;
            Log.i("AgentBrowserService", "Created private display " + virtualDisplay3.getDisplay().getDisplayId() + " at " + i + "x" + i2 + "@" + iMax);
            return;
        }
        // When the platform returns no usable display, the reader and frame thread are torn down
        // before the error is reported.
        releaseDisplay();
        ErrorReporter.reportError("Android refused the private browser display.");
    }

    /**
     * Requires createDisplay to have produced a display. Any earlier presentation is closed, with
     * its tabs saved, before the new one is shown on the private display with callbacks bound to
     * this service.
     */
    public final void startBrowser(Intent intent) {
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        if (virtualDisplay == null || virtualDisplay.getDisplay() == null) {
            ErrorReporter.reportError("Private browser display is unavailable.");
            return;
        }
        AgentBrowserPresentation agentBrowserPresentation = this.browser;
        this.browser = null;
        closeBrowser(agentBrowserPresentation);
        VirtualDisplay virtualDisplay2 = this.virtualDisplay;
        Display display = virtualDisplay2.getDisplay();
        AgentBrowserPresentation agentBrowserPresentation2 = new AgentBrowserPresentation(this, display, intent, new ServiceRunnable(this, (byte) 1), new ServiceCallback(this, (byte) 0));
        agentBrowserPresentation2.setOnDismissListener(new BrowserDismissListener(this, agentBrowserPresentation2, (byte) 0));
        this.browser = agentBrowserPresentation2;
        agentBrowserPresentation2.show();
    }

    /**
     * Accepts only one host surface at a time. The display is unhooked from the reader before it
     * is resized to the host's size, and only then given the host surface, which this service owns
     * from then on.
     */
    public final void attachSurface(Surface surface, int width, int height) {
        LiveBrowserHelpers.checkDimensions(width, height);
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        if (virtualDisplay == null || this.surface != null) {
            ErrorReporter.reportError("Android live browser display is unavailable.");
            return;
        }
        virtualDisplay.setSurface(null);
        VirtualDisplay virtualDisplay2 = this.virtualDisplay;
        virtualDisplay2.resize(width, height, this.displayDensity);
        VirtualDisplay virtualDisplay3 = this.virtualDisplay;
        virtualDisplay3.setSurface(surface);
        this.surface = surface;
    }

    /**
     * Copies and clears every host field before any call that can fail, so a second call finds no
     * client to unlink and no surface to release.
     */
    public final void detachHost(boolean closeSession) {
        String str = this.sessionId;
        IBinder iBinder = this.clientBinder;
        ServiceDeathWatcher deathRecipient = this.clientDeathRecipient;
        this.sessionId = null;
        this.lifecycleState.hostAttached = false;
        this.clientMessenger = null;
        this.clientBinder = null;
        this.clientDeathRecipient = null;
        // Both values are set together in linkClient only after linkToDeath succeeds, so unlinking
        // happens only for a completed link.
        if (iBinder != null && deathRecipient != null) {
            iBinder.unlinkToDeath(deathRecipient, 0);
        }
        Surface surface = this.surface;
        this.surface = null;
        try {
            // Route the private display back to the offscreen reader.
            VirtualDisplay virtualDisplay = this.virtualDisplay;
            if (virtualDisplay != null && this.imageReader != null) {
                virtualDisplay.setSurface(null);
                VirtualDisplay virtualDisplay2 = this.virtualDisplay;
                virtualDisplay2.resize(this.displayWidth, this.displayHeight, this.displayDensity);
                VirtualDisplay virtualDisplay3 = this.virtualDisplay;
                ImageReader imageReader = this.imageReader;
                virtualDisplay3.setSurface(imageReader.getSurface());
            }
        } catch (RuntimeException e) {
            Log.w("AgentBrowserService", "Could not restore the private browser surface", e);
        } finally {
            // Released even when restoring the reader surface threw, since the display no longer
            // draws into it.
            if (surface != null) {
                surface.release();
            }
        }
        // onUnbind and a failed open reply pass true to release the session's control; the
        // teardown paths and the open rollback pass false.
        if (closeSession && str != null) {
            AgentBrowserPresentation agentBrowserPresentation = this.browser;
            if (agentBrowserPresentation != null) {
                agentBrowserPresentation.releaseControl(str);
            }
        }
        // hostAttached has just become false, which can satisfy the shutdown test, so the idle
        // check runs again while a browser still exists.
        if (str != null && this.browser != null && !this.destroyed) {
            scheduleIdleCheck();
        }
    }

    /**
     * Fields are assigned only after linkToDeath succeeds. If the client has already died, the
     * RemoteException becomes an IllegalStateException with nothing recorded, which matches
     * handleOpen's rollback (control opened, client not linked).
     */
    public final void linkClient(String sessionId, Messenger clientMessenger) {
        IBinder binder = clientMessenger.getBinder();
        ServiceDeathWatcher deathRecipient = new ServiceDeathWatcher(binder, this);
        try {
            binder.linkToDeath(deathRecipient, 0);
            this.sessionId = sessionId;
            this.clientMessenger = clientMessenger;
            this.clientBinder = binder;
            this.clientDeathRecipient = deathRecipient;
        } catch (RemoteException e) {
            throw new IllegalStateException("Prism closed the live browser surface.", e);
        }
    }

    /**
     * Each call decides from lifecycleState whether to stop, go foreground or drop back to
     * background, then posts idleCheck for the nearest future deadline. Example: START with
     * agentStart at 1000 ms gives startGraceUntil 21000, agentActiveUntil 0, hostVisible false.
     * The grace is still open, so the service goes foreground and posts a check in 20000 ms. At
     * 21000 every deadline has passed and the service shuts down.
     */
    public final void scheduleIdleCheck() {
        // Removing first keeps at most one check pending, and none once destroyed.
        this.mainHandler.removeCallbacks(this.idleCheck);
        if (this.destroyed) {
            return;
        }
        long jElapsedRealtime = SystemClock.elapsedRealtime();
        BrowserLifecycleState state = this.lifecycleState;
        // Stop once no agent work is pending and no visible host is attached or still expected.
        if (state.agentActiveUntil <= jElapsedRealtime && (!state.agentStarted || state.startGraceUntil <= jElapsedRealtime)
                && (!state.hostVisible || !state.hostAttached && state.startGraceUntil <= jElapsedRealtime)) {
            // The host part groups as !hostVisible || (!hostAttached && grace expired), so a
            // visible host that has not attached keeps the service alive only until the grace
            // ends.
            shutdown();
            return;
        }
        // Foreground is needed only while the host is hidden and agent work is pending or an agent
        // start is still inside its grace; if Android refuses the foreground start, the service
        // stops rather than keep running in the background.
        if (!state.hostVisible && (state.agentActiveUntil > jElapsedRealtime || state.agentStarted && state.startGraceUntil > jElapsedRealtime)) {
            try {
                startForegroundNotification();
            } catch (RuntimeException e) {
                Log.w("AgentBrowserService", "Android could not continue the agent browser in the background", e);
                shutdown();
                return;
            }
        } else {
            // Otherwise, with the host visible or only a non-agent grace left, the notification is
            // removed and the wake lock dropped.
            stopForeground(1);
            this.foreground = false;
            releaseWakeLock();
        }
        // Only deadlines still in the future count: at 5000 ms with grace 15000 and agent deadline
        // 0, the next check is posted in 10000 ms. With none left, nothing is posted.
        Long[] lArr = {this.lifecycleState.startGraceUntil, this.lifecycleState.agentActiveUntil};
        ArrayList arrayList = new ArrayList();
        for (Object obj : CollectionUtils.asIterable(lArr)) {
            if (((Number) obj).longValue() > jElapsedRealtime) {
                arrayList.add(obj);
            }
        }
        Long lU = (Long) ListUtils.minOrNull(arrayList);
        if (lU == null) {
            return;
        }
        long jLongValue = lU.longValue() - jElapsedRealtime;
        if (jLongValue < 1) {
            jLongValue = 1;
        }
        this.mainHandler.postDelayed(this.idleCheck, jLongValue);
    }

    /**
     * Does nothing while already foreground. The content intent opens MainActivity and the Stop
     * action sends STOP_AGENT_BROWSER back to this service; their different request codes keep the
     * two PendingIntents distinct.
     */
    public final void startForegroundNotification() {
        if (this.foreground) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(335544320);
        PendingIntent activity = PendingIntent.getActivity(this, 7402, intent, 67108864 | 134217728);
        Intent intent2 = new Intent(this, AgentBrowserService.class);
        intent2.setAction("prism4.ai.by.lawestro.action.STOP_AGENT_BROWSER");
        PendingIntent service = PendingIntent.getService(this, 7403, intent2, 67108864 | 134217728);
        NotificationBuilderCompat.doNothing();
        Notification notificationBuild = NotificationBuilderCompat.createAgentNotification(this).setSmallIcon(android.R.drawable.ic_menu_view).setContentTitle(getString(R.string.agent_browser_notification_title)).setContentText("An agent is using the browser").setContentIntent(activity).setCategory("service").setOngoing(true).setOnlyAlertOnce(true).addAction(0, getString(R.string.agent_browser_notification_stop), service).build();
        // SDK 34 and later go through ForegroundCompat; earlier releases call startForeground with
        // notification id 7402.
        if (Build.VERSION.SDK_INT >= 34) {
            ForegroundCompat.startForeground(this, notificationBuild);
        } else {
            startForeground(7402, notificationBuild);
        }
        this.foreground = true;
        PowerManager.WakeLock wakeLock = this.wakeLock;
        // A lock that is still held is kept, so repeated calls never stack locks; a new one is
        // non-reference-counted, so the single release in releaseWakeLock frees it.
        if (wakeLock != null && wakeLock.isHeld()) {
            return;
        }
        PowerManager powerManager = (PowerManager) getSystemService("power");
        if (powerManager == null) {
            ErrorReporter.reportError("Power manager is unavailable.");
            return;
        }
        PowerManager.WakeLock wakeLock2 = powerManager.newWakeLock(1, getPackageName() + ":AgentBrowser");
        this.wakeLock = wakeLock2;
        wakeLock2.setReferenceCounted(false);
        PowerManager.WakeLock wakeLock3 = this.wakeLock;
        wakeLock3.acquire();
    }

    /**
     * Can be called with no lock held. The field is cleared either way, so the next foreground
     * start creates a fresh lock.
     */
    public final void releaseWakeLock() {
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null && wakeLock.isHeld()) {
            PowerManager.WakeLock wakeLock2 = this.wakeLock;
            wakeLock2.release();
        }
        this.wakeLock = null;
    }

    /**
     * The display is released before the surfaces it draws into, and quitSafely lets messages
     * already due on the frame thread finish. Every field ends null, so createDisplay builds a
     * fresh set next time.
     */
    public final void releaseDisplay() {
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        this.virtualDisplay = null;
        Surface surface = this.surface;
        if (surface != null) {
            surface.release();
        }
        this.surface = null;
        ImageReader imageReader = this.imageReader;
        if (imageReader != null) {
            imageReader.close();
        }
        this.imageReader = null;
        this.frameHandler = null;
        HandlerThread handlerThread = this.frameThread;
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        this.frameThread = null;
    }

    /**
     * Runs once until a new START clears destroyed; setting the flag first also keeps the
     * detachHost call below from scheduling another check. The browser is closed before the host
     * is detached, so closeBrowser can still match the host's session and tell it with code 105.
     */
    public final void shutdown() {
        if (this.destroyed) {
            return;
        }
        this.destroyed = true;
        this.mainHandler.removeCallbacksAndMessages(null);
        AgentBrowserPresentation agentBrowserPresentation = this.browser;
        this.browser = null;
        closeBrowser(agentBrowserPresentation);
        detachHost(false);
        stopForeground(1);
        this.foreground = false;
        releaseWakeLock();
        releaseDisplay();
        stopSelf();
    }

    /**
     * Attaches a bound host's surface to the running browser in the order open control, link
     * client, attach surface. A failure undoes the completed steps and rethrows, and the host
     * surface is released unless the display took it.
     */
    public final void handleOpen(Message message) {
        Surface surface;
        Messenger replyTo = message.replyTo;
        Bundle data = message.getData();
        String sessionIdRequireSessionId = LiveBrowserHelpers.requireSessionId(data.getString("sessionId"));
        // On SDK 33 and later the typed Parcelable read goes through ParcelableExtras; older
        // releases use the untyped getParcelable.
        if (Build.VERSION.SDK_INT >= 33) {
            surface = (Surface) ParcelableExtras.getSurface(data);
        } else {
            surface = (Surface) data.getParcelable("surface");
        }
        Surface surface2 = surface;
        boolean attached = false;
        try {
            int i2 = data.getInt("width", 0);
            int i3 = data.getInt("height", 0);
            LiveBrowserHelpers.checkDimensions(i2, i3);
            if (replyTo == null || surface2 == null || !surface2.isValid()) {
                throw new IllegalArgumentException("Android live browser host is unavailable.");
            }
            // One host at a time: another view is refused while a client is linked.
            if (this.clientMessenger != null) {
                throw new IllegalStateException("Agent Browser is already open in another Prism view.");
            }
            AgentBrowserPresentation agentBrowserPresentation = this.browser;
            if (agentBrowserPresentation == null) {
                throw new IllegalStateException("Android Agent Browser is not running.");
            }
            boolean controlOpened = false;
            boolean linked = false;
            try {
                agentBrowserPresentation.openControl(sessionIdRequireSessionId, new FileBridgeCommand(sessionIdRequireSessionId, this, (byte) 2));
                controlOpened = true;
                linkClient(sessionIdRequireSessionId, replyTo);
                linked = true;
                attachSurface(surface2, i2, i3);
                attached = true;
                BrowserLifecycleState state = this.lifecycleState;
                state.hostAttached = true;
                // Clearing the grace means that once this host detaches, scheduleIdleCheck can
                // stop the service at once instead of waiting out the start window.
                state.startGraceUntil = 0L;
                scheduleIdleCheck();
                Bundle bundleSessionBundle = LiveBrowserHelpers.sessionBundle(sessionIdRequireSessionId);
                bundleSessionBundle.putString("state", agentBrowserPresentation.buildState(sessionIdRequireSessionId).toString());
                // A failed reply means the host is already gone, so it is detached and its control
                // released.
                if (!sendMessage(replyTo, 101, bundleSessionBundle)) {
                    detachHost(true);
                }
            } catch (RuntimeException e) {
                // Undo whatever part of the attach already happened.
                if (controlOpened) {
                    agentBrowserPresentation.releaseControl(sessionIdRequireSessionId);
                }
                if (linked) {
                    detachHost(false);
                }
                throw e;
            }
        } finally {
            // attached becomes true only after attachSurface stores the surface; from then on
            // detachHost or releaseDisplay releases it instead.
            if (!attached && surface2 != null) {
                surface2.release();
            }
        }
    }

    /**
     * Resizes only while a valid host surface is attached, keeping the current density;
     * displayWidth and displayHeight stay untouched so detachHost can restore the offscreen size.
     */
    public final void handleResize(Message message) {
        Bundle bundleValidateRequest = validateRequest(message);
        int i = bundleValidateRequest.getInt("width", 0);
        int i2 = bundleValidateRequest.getInt("height", 0);
        LiveBrowserHelpers.checkDimensions(i, i2);
        if (this.virtualDisplay != null) {
            Surface surface = this.surface;
            if (surface != null && surface.isValid()) {
                VirtualDisplay virtualDisplay = this.virtualDisplay;
                virtualDisplay.resize(i, i2, this.displayDensity);
                return;
            }
        }
        ErrorReporter.reportError("The live Android browser is not attached.");
    }

    /**
     * The event is dispatched to the presentation's container view and recycled in finally even
     * when dispatch or requireAttached throws. After an event whose masked action is 1,
     * snapshotView is called.
     */
    public final void handleTouch(Message message) {
        MotionEvent motionEvent;
        Bundle bundleValidateRequest = validateRequest(message);
        if (Build.VERSION.SDK_INT >= 33) {
            motionEvent = (MotionEvent) ParcelableExtras.getMotionEvent(bundleValidateRequest);
        } else {
            motionEvent = (MotionEvent) bundleValidateRequest.getParcelable("touchEvent");
        }
        if (motionEvent == null) {
            ErrorReporter.reportWarning("Android browser touch event is missing.");
            return;
        }
        try {
            AgentBrowserPresentation agentBrowserPresentation = this.browser;
            if (agentBrowserPresentation == null) {
                throw new IllegalStateException("Android Agent Browser is not running.");
            }
            agentBrowserPresentation.requireAttached(this.sessionId);
            View contentView = agentBrowserPresentation.container;
            contentView.dispatchTouchEvent(motionEvent);
            if (motionEvent.getActionMasked() == 1) {
                agentBrowserPresentation.snapshotView();
            }
        } finally {
            motionEvent.recycle();
        }
    }

    /**
     * Runs one toolbar command from the attached host. The command is JSON of at most 16384
     * characters, with a kind of at most 64 characters. Malformed JSON, an unknown kind or a
     * missing tab all become IllegalArgumentException. After any accepted command the presentation
     * pushes its state, and the new state goes back with code 103 under the request id.
     */
    public final void handleCommand(Message message) {
        Bundle bundleValidateRequest = validateRequest(message);
        // The request id is checked with the same requireSessionId used for session ids.
        String strRequireSessionId = LiveBrowserHelpers.requireSessionId(bundleValidateRequest.getString("requestId"));
        AgentBrowserPresentation agentBrowserPresentation = this.browser;
        if (agentBrowserPresentation == null) {
            ErrorReporter.reportError("Android Agent Browser is not running.");
            return;
        }
        String currentSessionId = this.sessionId;
        String command = bundleValidateRequest.getString("command");
        BrowserTabList tabs = agentBrowserPresentation.sessionCallback;
        agentBrowserPresentation.requireAttached(currentSessionId);
        if (command == null || command.length() > 16384) {
            ErrorReporter.reportWarning("Android browser command is invalid.");
            return;
        }
        JSONObject state;
        try {
            JSONObject json = new JSONObject(command);
            String kind = EmojiInitCallback.readString(json, "kind", 64, true);
            switch (kind) {
                // A url that trimToNull turns into null opens about:blank; anything else is
                // normalized, then loaded in a new tab that is selected first.
                case "openTab": {
                    String url = PhoneControlKind.trimToNull(json.optString("url", ""));
                    String target = url == null ? "about:blank" : CoroutineUtilsHelper.normalizeNavigationUrl(url);
                    AgentBrowserPresentation owner = tabs.presentation;
                    WebView view = owner.createTab(null);
                    owner.selectTab(view);
                    view.loadUrl(target);
                    break;
                }
                case "reload":
                    agentBrowserPresentation.currentView().reload();
                    break;
                // At the end of the history this is a no-op, but the state is still pushed and
                // returned.
                case "forward": {
                    WebView view = agentBrowserPresentation.currentView();
                    if (view.canGoForward()) {
                        view.goForward();
                    }
                    break;
                }
                case "back": {
                    WebView view = agentBrowserPresentation.currentView();
                    if (view.canGoBack()) {
                        view.goBack();
                    }
                    break;
                }
                case "closeTab":
                    tabs.closeTab(PhoneControlKind.trimToNull(json.optString("tabId", "")));
                    break;
                case "switchTab": {
                    String tabId = EmojiInitCallback.readString(json, "tabId", 64, true);
                    AgentBrowserPresentation owner = tabs.presentation;
                    WebView view = (WebView) owner.tabsById.get(tabId);
                    if (view == null) {
                        throw new IllegalArgumentException("Tab does not exist.");
                    }
                    owner.selectTab(view);
                    break;
                }
                case "navigate":
                    // Navigation urls may be up to 8192 characters and are normalized before
                    // loading in the current tab.
                    agentBrowserPresentation.currentView().loadUrl(CoroutineUtilsHelper.normalizeNavigationUrl(EmojiInitCallback.readString(json, "url", 8192, true)));
                    break;
                default:
                    throw new IllegalArgumentException("Browser command is unsupported in the Prism toolbar: ".concat(kind));
            }
            agentBrowserPresentation.pushState();
            state = agentBrowserPresentation.buildState(currentSessionId);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Android browser command is invalid.", e);
        }
        Bundle bundleSessionBundle = LiveBrowserHelpers.sessionBundle(this.sessionId);
        bundleSessionBundle.putString("requestId", strRequireSessionId);
        bundleSessionBundle.putString("state", state.toString());
        sendMessage(this.clientMessenger, 103, bundleSessionBundle);
    }

    /**
     * Accepts a request only from the linked client: its replyTo binder must equal the one stored
     * by linkClient and its session id must match. Returns the message data when both hold.
     */
    public final Bundle validateRequest(Message message) {
        Bundle data = message.getData();
        String sessionIdRequireSessionId = LiveBrowserHelpers.requireSessionId(data.getString("sessionId"));
        Messenger messenger = message.replyTo;
        if (this.clientMessenger != null) {
            IBinder clientBinder = this.clientBinder;
            if (clientBinder != null && messenger != null && clientBinder.equals(messenger.getBinder()) && sessionIdRequireSessionId.equals(this.sessionId)) {
                return data;
            }
        }
        ErrorReporter.reportError("The live Android browser is not attached.");
        return null;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return this.serviceMessenger.getBinder();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // This service's process (the manifest's :agent_browser) keeps its WebViews' data apart from the main process's.
        if (Build.VERSION.SDK_INT >= 28 && !webViewDataSuffixSet) {
            webViewDataSuffixSet = true;
            WebView.setDataDirectorySuffix("agent_browser");
        }
        // The handler runs on the main looper, so requests are handled on the same thread as the
        // idle check and other posted work.
        this.serviceMessenger = new Messenger(new Handler(Looper.getMainLooper(), new ServiceMessageCallback(this, (byte) 1)));
        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
        if (notificationManager == null) {
            return;
        }
        NotificationBuilderCompat.doNothing();
        String title = getString(R.string.agent_browser_notification_title);
        NotificationChannel channel = new NotificationChannel("deepresearch_agent_browser", title, 2);
        channel.setDescription(getString(R.string.agent_browser_notification_channel_description));
        channel.setShowBadge(false);
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public final void onDestroy() {
        // Repeats the shutdown teardown without stopSelf; every step also copes with fields
        // already cleared, so it still works after shutdown has run.
        this.destroyed = true;
        this.mainHandler.removeCallbacksAndMessages(null);
        AgentBrowserPresentation agentBrowserPresentation = this.browser;
        this.browser = null;
        closeBrowser(agentBrowserPresentation);
        detachHost(false);
        releaseDisplay();
        releaseWakeLock();
        stopForeground(1);
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Three actions are handled; any other intent, including null, stops the service. Every
        // path returns 2.
        if (CommonUtils.areEqual(intent != null ? intent.getAction() : null, "prism4.ai.by.lawestro.action.BROWSER_HOST_VISIBILITY")) {
            // A visibility update only changes hostVisible and re-runs the idle check; with no
            // live browser the service stops instead.
            this.lifecycleState.hostVisible = intent.getBooleanExtra("hostVisible", false);
            if (this.browser != null && !this.destroyed) {
                scheduleIdleCheck();
                return 2;
            }
            stopSelf();
            return 2;
        }
        // The stop message is sent on the control socket before shutdown, because closeBrowser
        // closes and drops that socket.
        if (intent != null && "prism4.ai.by.lawestro.action.STOP_AGENT_BROWSER".equals(intent.getAction())) {
            AgentBrowserPresentation agentBrowserPresentation = this.browser;
            if (agentBrowserPresentation != null) {
                ControlMessageSource controlSocket = agentBrowserPresentation.socket;
                if (controlSocket != null) {
                    String stopped;
                    try {
                        stopped = new JSONObject().put("type", "browser.stopped").toString();
                    } catch (JSONException e) {
                        // put declares JSONException although a string value cannot trigger it;
                        // sneakyThrow passes it on unwrapped.
                        throw sneakyThrow(e);
                    }
                    controlSocket.send(stopped);
                }
            }
            shutdown();
            return 2;
        }
        if (intent != null && "prism4.ai.by.lawestro.action.START_AGENT_BROWSER".equals(intent.getAction())) {
            // Clearing destroyed turns scheduleIdleCheck and shutdown back on after an earlier
            // shutdown of this instance.
            this.destroyed = false;
            ResultReceiver receiver = Build.VERSION.SDK_INT >= 33 ? (ResultReceiver) ParcelableExtras.getResultReceiver(intent)
                    : (ResultReceiver) intent.getParcelableExtra("startResult");
            try {
                String owner = intent.getStringExtra("browserOwner");
                if (owner == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                // The owner must be non-blank and at most 256 characters; like every failure in
                // this block, a violation is reported through the receiver and ends in shutdown.
                if (StringChecks.isBlank(owner) || owner.length() > 256) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // A different owner gets a fresh browser.
                if (this.browser != null && !CommonUtils.areEqual(this.browserOwner, owner)) {
                    AgentBrowserPresentation agentBrowserPresentation = this.browser;
                    this.browser = null;
                    closeBrowser(agentBrowserPresentation);
                    detachHost(false);
                }
                // A fresh state drops deadlines left from a previous browser; a reused browser
                // keeps its agentActiveUntil and hostAttached values.
                if (this.browser == null) {
                    this.lifecycleState = new BrowserLifecycleState();
                }
                this.browserOwner = owner;
                this.lifecycleState.hostVisible = intent.getBooleanExtra("hostVisible", false);
                BrowserLifecycleState state = this.lifecycleState;
                // The grace runs 20000 ms after an agent start and 15000 ms otherwise: an agent
                // start at 50000 ms gives startGraceUntil 70000. agentStarted records which case
                // applied.
                state.startGraceUntil = SystemClock.elapsedRealtime()
                        + ((state.agentStarted = intent.getBooleanExtra("agentStart", false)) ? 20000 : 15000);
                // foregroundStart makes the service foreground before the display and browser are
                // built.
                if (intent.getBooleanExtra("foregroundStart", false)) {
                    startForegroundNotification();
                }
                // Display and browser are created only when none exists, so a repeated START from
                // the same owner reuses them.
                if (this.browser == null) {
                    createDisplay();
                    startBrowser(intent);
                }
                scheduleIdleCheck();
                // Result code 1 with an empty bundle reports success; failures send code 2 with
                // the error text.
                if (receiver != null) {
                    receiver.send(1, new Bundle());
                }
            } catch (Exception e) {
                Log.e("AgentBrowserService", "Unable to start the background browser", e);
                String error = LiveBrowserHelpers.errorMessage(e);
                if (receiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", error);
                    receiver.send(2, bundle);
                }
                shutdown();
            }
            return 2;
        }
        stopSelf();
        return 2;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        // Detaches the host and releases its control; returning false means onRebind is not called
        // for later binds.
        detachHost(true);
        return false;
    }

    // Saves the open tabs, then tears the presentation and everything it owns down.
    private static void closeBrowser(AgentBrowserPresentation browser) {
        // surfaceInvalid is set further down, so a second close of the same presentation returns
        // here.
        if (browser == null || browser.surfaceInvalid) {
            return;
        }
        TabPrefs tabStore = (TabPrefs) browser.prefsHolder.get();
        LinkedHashMap tabsById = browser.tabsById;
        WebView activeTab = browser.activeView;
        String activeId;
        if (activeTab != null) {
            activeId = (String) browser.tabIds.get(activeTab);
        } else {
            activeId = null;
        }
        int nextTabId = browser.nextTabId;
        // Tabs are saved only when at least one exists and the active tab has an id; otherwise the
        // stored list is left as it was.
        if (!tabsById.isEmpty() && activeId != null) {
            try {
                JSONArray array = new JSONArray();
                for (Map.Entry entry : (Set<Map.Entry>) tabsById.entrySet()) {
                    String key = (String) entry.getKey();
                    WebView value = (WebView) entry.getValue();
                    JSONObject tab = new JSONObject().put("id", key);
                    String url = value.getUrl();
                    if (url == null) {
                        url = "about:blank";
                    }
                    JSONObject tabWithUrl = tab.put("url", url);
                    Bundle bundle = new Bundle();
                    // History is kept only when saveState returned a bundle and its marshalled
                    // bytes are at most 131072; larger tabs keep only id and url. The bytes go in
                    // as Base64 text so they fit in a JSON string.
                    if (value.saveState(bundle) != null) {
                        Parcel parcel = Parcel.obtain();
                        try {
                            parcel.writeBundle(bundle);
                            byte[] bytes = parcel.marshall();
                            if (bytes.length <= 131072) {
                                tabWithUrl.put("history", Base64.encodeToString(bytes, 2));
                            }
                        } finally {
                            parcel.recycle();
                        }
                    }
                    array.put(tabWithUrl);
                }
                // commit writes synchronously, so the tab list is stored before the WebViews are
                // destroyed below; any failure while saving is only logged and teardown continues.
                tabStore.preferences.edit()
                        .putString("tabs",
                        new JSONObject().put("tabs", array).put("activeId", activeId).put("nextId", nextTabId).toString())
                        .commit();
            } catch (Exception e) {
                Log.w("AgentBrowser", "Browser navigation history could not be saved.");
            }
        }
        // Cookies are flushed to storage before the tabs that used them are destroyed.
        CookieManager.getInstance().flush();
        browser.resetControl();
        FileBridgeCommand controlListener = browser.pendingRequest;
        browser.pendingRequest = null;
        browser.sessionId = null;
        browser.surfaceInvalid = true;
        // If the pending request belongs to the session still attached, the host receives code 105
        // and is detached without releasing control.
        if (controlListener != null) {
            String listenerSessionId = (String) controlListener.primary;
            AgentBrowserService service = (AgentBrowserService) controlListener.secondary;
            if (listenerSessionId.equals(service.sessionId)) {
                Bundle bundle = LiveBrowserHelpers.sessionBundle(listenerSessionId);
                sendMessage(service.clientMessenger, 105, bundle);
                service.detachHost(false);
            }
        }
        BrowserCommands taskQueue = browser.browser;
        // The command queue is closed at most once: queued and cancelled ids are dropped, the
        // timeout callback removed, and its executor stopped with shutdownNow, which interrupts
        // running tasks.
        if (taskQueue != null && !taskQueue.closed) {
            taskQueue.closed = true;
            taskQueue.pendingCommands.clear();
            taskQueue.cancelledIds.clear();
            ExecuteRunnable timeoutTask = taskQueue.timeout;
            if (timeoutTask != null) {
                taskQueue.handler.removeCallbacks(timeoutTask);
            }
            taskQueue.timeout = null;
            taskQueue.activeCommand = null;
            taskQueue.executor.shutdownNow();
        }
        browser.browser = null;
        browser.mainHandler.removeCallbacksAndMessages(null);
        if (browser.socket != null) {
            ControlMessageSource controlSocket = browser.socket;
            controlSocket.close(1000, "browser closed");
        }
        browser.socket = null;
        // Iterates over a copy, so destroyTab may change browser.webViews without disturbing the
        // loop.
        Iterator iterator = new ArrayList<>(browser.webViews).iterator();
        while (iterator.hasNext()) {
            Object webView = iterator.next();
            browser.destroyTab((WebView) webView);
        }
        browser.executor.shutdownNow();
        OkHttpClient httpClient = browser.httpClient;
        if (httpClient != null) {
            // shutdown lets already-submitted calls run but accepts no new ones, and evictAll
            // closes the pool's idle connections.
            httpClient.dispatcher().executorService().shutdown();
            OkHttpClient httpClient1 = browser.httpClient;
            httpClient1.connectionPool().evictAll();
        }
        // Dismissed last, after everything the presentation owns has been released.
        browser.dismiss();
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception is thrown
        // unchanged; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
