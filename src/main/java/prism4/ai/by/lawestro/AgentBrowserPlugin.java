/*
 * Lets the web layer start and stop a separate Android browser service and embed that browser's
 * rendered output as a native TextureView placed behind a transparent WebView. Opening a live view
 * checks the session id and CSS-pixel bounds, installs the texture view, and binds the service.
 * Once both the surface and the service messenger exist, tryAttachLiveView hands the surface over,
 * and replies come back through clientMessenger to handleServiceMessage on the main looper.
 * WebView touches inside the portal are buffered while the web side is asked, through a hit-test
 * event, who owns the gesture; dispatchLiveViewTouch answers, and the buffered events are then
 * replayed to the service or to the WebView. releaseLiveView undoes this shared state, either
 * keeping the request so it can be rebuilt on start or clearing it for good.
 */
package prism4.ai.by.lawestro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import unnamed.AgentBrowserServiceConnection;
import unnamed.AuthHosts;
import unnamed.BrowserBounds;
import unnamed.BrowserHelpers;
import unnamed.BrowserInputConnection;
import unnamed.JSObject;
import unnamed.MapCasts;
import unnamed.CommonUtils;
import unnamed.DeviceTicket;
import unnamed.ErrorReporter;
import unnamed.FocusableInputView;
import unnamed.LiveRequest;
import unnamed.PhoneControlKind;
import unnamed.PixelBounds;
import unnamed.Plugin;
import unnamed.PluginCall;
import unnamed.PluginMethod;
import unnamed.CapacitorPlugin;
import unnamed.RecordingPrefs;
import unnamed.StartResultCallback;
import unnamed.SurfaceListener;
import unnamed.SwitchRunnable;

@CapacitorPlugin(name = "AgentBrowser")
public final class AgentBrowserPlugin extends Plugin {
    /**
     * Preferences file that this class uses only to persist the most recent error string under
     * KEY_LAST_ERROR, which status() reports back as lastError.
     */
    private static final String PREFS_NAME = "deepresearch.android.agent_browser";
    private static final String KEY_LAST_ERROR = "last_error";
    /**
     * Largest width or height, in device pixels, that resolvePixelBounds accepts for the surface;
     * a larger computed size yields null bounds.
     */
    private static final int MAX_SURFACE_PIXELS = 8192;
    private static final String EVENT_LIVE_VIEW_STATE = "liveViewState";
    private static final String EVENT_LIVE_VIEW_ERROR = "liveViewError";
    private static final String EVENT_LIVE_VIEW_HIT_TEST = "liveViewHitTest";
    /**
     * Cap on events buffered while a gesture's owner is undecided; reaching it cancels that
     * gesture instead of growing the queue.
     */
    private static final int MAX_PENDING_TOUCH_EVENTS = 64;
    /**
     * How long a pending hit test waits for dispatchLiveViewTouch before the gesture is dropped.
     */
    private static final long TOUCH_DECISION_TIMEOUT_MS = 250L;
    /**
     * Gesture routing states: IDLE has no gesture, PENDING buffers events awaiting the web answer,
     * NATIVE forwards to the browser service, PRISM delivers to the WebView, and CANCELLED
     * swallows events until the gesture ends.
     */
    private static final int TOUCH_ROUTE_IDLE = 0;
    private static final int TOUCH_ROUTE_PENDING = 1;
    private static final int TOUCH_ROUTE_NATIVE = 2;
    private static final int TOUCH_ROUTE_PRISM = 3;
    private static final int TOUCH_ROUTE_CANCELLED = 4;
    public static final BrowserHelpers Companion = new BrowserHelpers();

    /**
     * Single worker thread for the blocking ticket fetch and startup wait in startBrowser, so the
     * UI thread never blocks; handleOnDestroy shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Command calls waiting for a service reply, keyed by a random requestId; entries leave on
     * reply 103 or 104, on send failure, or when rejected in bulk on close or failure.
     */
    private final HashMap<String, PluginCall> pendingCommandCalls = new HashMap<>();
    /**
     * Holds copies made with MotionEvent.obtain; this class owns them and recycles each one when
     * it is replayed or cleared.
     */
    private final ArrayDeque<MotionEvent> pendingTouchEvents = new ArrayDeque<>();
    /**
     * Main-looper handler used only for the touch decision timeout.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Reply-to messenger created in load and attached to every outgoing service message.
     */
    private Messenger clientMessenger;
    /**
     * Messenger for the bound service; sendServiceMessage reports failure while it is null, and
     * disconnectBrowserService clears it.
     */
    public Messenger serviceMessenger;
    public TextureView textureView;
    public Surface textureSurface;
    private FocusableInputView inputProxy;
    public LiveRequest liveRequest;
    public PixelBounds pixelBounds;
    private PluginCall pendingOpenCall;
    /**
     * Cleared in handleOnStop and set again in handleOnStart; installTextureView and
     * tryAttachLiveView do nothing while it is false.
     */
    private boolean hostStarted = true;
    /**
     * True once the attach message (type 1) was delivered; it prevents a second attach and gates
     * resize and detach messages.
     */
    private boolean attachSent;
    /**
     * Set only when the service confirms attachment with reply 101; commands and touch routing
     * require it.
     */
    public boolean liveAttached;
    public boolean surfaceReady;
    public boolean serviceBound;
    private int touchRoute = TOUCH_ROUTE_IDLE;
    /**
     * Incremented on every portal ACTION_DOWN, so hit-test answers and timeouts can be matched to
     * the gesture they belong to.
     */
    private int touchGestureId;
    private final AgentBrowserServiceConnection browserConnection =
            new AgentBrowserServiceConnection(this);

    @Override
    public void load() {
        // Replies are handled on the main looper, so handleServiceMessage runs on the same thread
        // as the runOnUiThread blocks that change the view state.
        clientMessenger =
                new Messenger(
                        new Handler(Looper.getMainLooper(), this::handleServiceMessage));
    }

    @Override
    public void handleOnStart() {
        hostStarted = true;
        // Nothing is rebuilt unless the browser service is still running from an earlier
        // startBrowser.
        if (!isBrowserServiceRunning()) {
            return;
        }

        Activity activity = getActivity();
        // Rebuilds a view that handleOnStop tore down while keeping liveRequest; a null
        // textureView shows that it is not already installed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && activity != null
                && liveRequest != null
                && textureView == null) {
            activity.runOnUiThread(
                    () -> {
                        try {
                            installTextureView(activity);
                            connectBrowserService();
                        } catch (RuntimeException error) {
                            failLiveView(BrowserHelpers.errorMessage(error));
                        }
                    });
        }
    }

    @Override
    public void handleOnStop() {
        hostStarted = false;
        // notifyService true detaches the surface remotely, but clearRequest false keeps
        // liveRequest and the pending open call so handleOnStart can reinstall the same session.
        if (liveRequest != null) {
            releaseLiveView(true, false);
        }
    }

    @Override
    public void handleOnDestroy() {
        // Full teardown rejects any waiting open and command calls before the executor is stopped.
        releaseLiveView(true, true);
        executor.shutdownNow();
        super.handleOnDestroy();
    }

    @PluginMethod
    public void getStatus(PluginCall call) {
        call.resolve(status());
    }

    @PluginMethod
    public void startBrowser(PluginCall call) {
        // The agent browser features are gated to API 30 (Android 11) and newer throughout this
        // class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            call.reject("Agent Browser requires Android 11 or newer.", null, null, null);
            return;
        }

        // First host with an active sign-in session.
        String[] hosts = AuthHosts.hosts;
        String host = null;
        // Only the first three entries of AuthHosts.hosts are checked, in order, and the first one
        // with a session token cookie becomes the registration host.
        for (int i = 0; i < 3; i++) {
            if (RecordingPrefs.hasSessionToken(RecordingPrefs.getCookie(hosts[i]))) {
                host = hosts[i];
                break;
            }
        }
        if (host == null) {
            call.reject(
                    "Sign in to app-one.example, app-two.example, or app-three.example before opening Agent Browser.",
                    null, null, null);
            return;
        }
        final String signedInHost = host;
        String initialUrl =
                BrowserHelpers.nonBlank(
                        call.getString("initialUrl", null));
        // Fetching the device ticket and waiting for startup both block, so this work runs on the
        // executor instead of the calling thread.
        executor.execute(
                () -> {
                    try {
                        PhoneControlKind kind =
                                PhoneControlKind.INSTANCE;
                        DeviceTicket registration =
                                kind.fetchDeviceTicket(
                                        getContext(), signedInHost);
                        // One-slot queue through which StartResultCallback delivers the startup
                        // outcome; the main-looper handler is passed along with it.
                        ArrayBlockingQueue<String> result =
                                new ArrayBlockingQueue<>(1);
                        Handler main =
                                new Handler(
                                        Looper
                                                .getMainLooper());
                        PhoneControlKind.startAgentBrowser(
                                getContext(),
                                registration,
                                initialUrl,
                                false,
                                new StartResultCallback(
                                        result,
                                        main,
                                        (byte) 0));
                        // Waits at most 15 seconds. A null result means no answer arrived, so the
                        // service is asked to stop; an empty string means success; any other
                        // string is the failure message.
                        String error =
                                result.poll(
                                        15,
                                        TimeUnit
                                                .SECONDS);
                        if (error == null) {
                            closeBrowser();
                            throw new IllegalStateException(
                                    "Android did not confirm Agent Browser startup.");
                        }
                        if (!error.isEmpty()) {
                            throw new IllegalStateException(
                                    error);
                        }
                        // Success clears the stored error, so the status resolved next reports
                        // lastError as null.
                        preferences().edit().remove(KEY_LAST_ERROR).apply();
                        call.resolve(status());
                    } catch (Exception error) {
                        String message = BrowserHelpers.errorMessage(error);
                        preferences().edit().putString(KEY_LAST_ERROR, message).apply();
                        call.reject(message, null, null, null);
                    }
                });
    }

    @PluginMethod
    public void stopBrowser(PluginCall call) {
        Activity activity = getActivity();
        // Without an activity no views exist to remove, so only the stop request is sent.
        if (activity == null) {
            closeBrowser();
            call.resolve(stoppedStatus());
            return;
        }
        activity.runOnUiThread(
                () -> {
                    // Releasing first sends the detach message (type 3) while the service is still
                    // bound, before the stop intent goes out.
                    releaseLiveView(true, true);
                    closeBrowser();
                    call.resolve(stoppedStatus());
                });
    }

    @PluginMethod
    public void openLiveView(PluginCall call) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            call.reject("Embedded Agent Browser requires Android 11 or newer.", null, null, null);
            return;
        }
        // Both helpers reject the call themselves when input is invalid, so a null here only needs
        // an early return.
        String sessionId = requiredSessionId(call);
        BrowserBounds bounds = requiredBounds(call);
        if (sessionId == null || bounds == null) {
            return;
        }
        // The service must already have been started by startBrowser; opening a live view only
        // binds to it.
        if (!isBrowserServiceRunning()) {
            call.reject("Android Agent Browser is not running.", null, null, null);
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            call.reject("Prism is not ready to open Agent Browser.", null, null, null);
            return;
        }

        activity.runOnUiThread(
                () -> {
                    // Only one live view exists at a time: an earlier session is fully released,
                    // which rejects its pending open call and commands.
                    if (liveRequest != null) releaseLiveView(true, true);
                    liveRequest = new LiveRequest(sessionId, bounds);
                    // The call stays open until reply 101 resolves it or a failure or release
                    // rejects it.
                    pendingOpenCall = call;
                    try {
                        installTextureView(activity);
                        connectBrowserService();
                    } catch (RuntimeException error) {
                        failLiveView(BrowserHelpers.errorMessage(error));
                    }
                });
    }

    @PluginMethod
    public void updateLiveView(PluginCall call) {
        String sessionId = requiredSessionId(call);
        BrowserBounds bounds = requiredBounds(call);
        if (sessionId == null || bounds == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            call.reject("Prism is not ready to position Agent Browser.", null, null, null);
            return;
        }

        activity.runOnUiThread(
                () -> {
                    // A stale or unknown session id resolves with updated false instead of
                    // rejecting, so late layout updates from the page are harmless.
                    if (!CommonUtils.areEqual(sessionId, liveRequest != null ? liveRequest.sessionId : null)) {
                        JSObject result = new JSObject();
                        result.putBoolean("updated", false);
                        call.resolve(result);
                        return;
                    }
                    try {
                        // The old pixel size is kept so a resize is sent only when the size
                        // changes; for example, moving left from 10 to 20 at the same width only
                        // re-lays out the view.
                        int previousWidth = pixelBounds == null ? 0 : pixelBounds.width;
                        int previousHeight = pixelBounds == null ? 0 : pixelBounds.height;
                        liveRequest.bounds = bounds;
                        applyTextureBounds(activity);
                        if (liveAttached && pixelBounds != null
                                && (pixelBounds.width != previousWidth
                                        || pixelBounds.height != previousHeight)) {
                            sendResizeLiveView();
                        }
                        JSObject result = new JSObject();
                        result.putBoolean("updated", true);
                        call.resolve(result);
                    } catch (RuntimeException error) {
                        call.reject(BrowserHelpers.errorMessage(error), null, null, null);
                    }
                });
    }

    @PluginMethod
    public void dispatchLiveViewTouch(PluginCall call) {
        String sessionId = requiredSessionId(call);
        Integer gestureId = call.getInt("gestureId", null);
        Boolean focus = call.getBoolean("focus", null);
        if (sessionId == null) return;
        // gestureId names the pending gesture being answered, and focus picks the route.
        if (gestureId == null || focus == null) {
            call.reject("Android browser touch target is invalid.", null, null, null);
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            call.reject("Prism is not ready to route browser input.", null, null, null);
            return;
        }
        activity.runOnUiThread(
                () -> handleScheduledAction(this, sessionId, gestureId, focus, call));
    }

    public static void handleScheduledAction(
            AgentBrowserPlugin plugin, String sessionId, Integer gestureId, Boolean focus, PluginCall call) {
                    // The answer counts only if the session matches, a gesture is still pending,
                    // and its id matches; an answer arriving after the 250 ms timeout or after a
                    // newer ACTION_DOWN resolves with dispatched false.
                    boolean dispatched =
                            CommonUtils.areEqual(sessionId, plugin.liveRequest != null ? plugin.liveRequest.sessionId : null)
                                    && plugin.touchRoute == TOUCH_ROUTE_PENDING
                                    && gestureId == plugin.touchGestureId;
                    if (dispatched) {
                        // focus true hands the gesture to the browser service, while false keeps
                        // it in the WebView and closes the keyboard proxy.
                        plugin.resolvePendingTouchRoute(
                                focus ? TOUCH_ROUTE_NATIVE : TOUCH_ROUTE_PRISM);
                    }
                    JSObject result = new JSObject();
                    result.putBoolean("dispatched", dispatched);
                    call.resolve(result);
    }

    @PluginMethod
    public void commandLiveView(PluginCall call) {
        String sessionId = requiredSessionId(call);
        JSObject command = call.getObject("command", null);
        if (sessionId == null) return;
        // The serialized command may be at most 16 * 1024 = 16384 characters.
        if (command == null || command.toString().length() > 16 * 1024) {
            call.reject("Android browser command is invalid.", null, null, null);
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            call.reject("Prism is not ready to control Agent Browser.", null, null, null);
            return;
        }
        activity.runOnUiThread(
                () -> {
                    if (!liveAttached || !CommonUtils.areEqual(sessionId, liveRequest != null ? liveRequest.sessionId : null)) {
                        call.reject("The live Android browser is not attached.", null, null, null);
                        return;
                    }
                    // The random id links the later reply (103 or 104) back to this call.
                    String requestId = UUID.randomUUID().toString();
                    pendingCommandCalls.put(requestId, call);
                    Bundle data = BrowserHelpers.sessionBundle(sessionId);
                    data.putString("requestId", requestId);
                    data.putString("command", command.toString());
                    // Type 4 carries commands; if it cannot be sent, the entry is removed so it is
                    // not left waiting for a reply that will never come.
                    if (!sendServiceMessage(4, data)) {
                        pendingCommandCalls.remove(requestId);
                        call.reject("Android Agent Browser disconnected.", null, null, null);
                    }
                });
    }

    @PluginMethod
    public void closeLiveView(PluginCall call) {
        String sessionId = requiredSessionId(call);
        if (sessionId == null) return;
        Activity activity = getActivity();
        Runnable close =
                () -> {
                    boolean closed =
                            CommonUtils.areEqual(sessionId, liveRequest != null ? liveRequest.sessionId : null);
                    // A mismatched id resolves closed false and leaves the current live view
                    // untouched.
                    if (closed) releaseLiveView(true, true);
                    JSObject result = new JSObject();
                    result.putBoolean("closed", closed);
                    call.resolve(result);
                };
        // With no activity the close runs inline on the calling thread.
        if (activity == null) close.run();
        else activity.runOnUiThread(close);
    }

    private boolean handleServiceMessage(Message message) {
        Bundle data = message.getData();
        String sessionId = data.getString("sessionId");
        // Replies for another session, or arriving when no live view is requested, are dropped;
        // returning true marks the message as handled.
        if (liveRequest == null || sessionId == null || !sessionId.equals(liveRequest.sessionId)) {
            return true;
        }

        switch (message.what) {
            // 101 confirms attachment, but only counts if the local surface still exists;
            // otherwise the live view fails.
            case 101:
                if (textureView == null || textureSurface == null) {
                    failLiveView("Android did not attach the live browser surface.");
                    break;
                }
                liveAttached = true;
                JSObject state =
                        BrowserHelpers.stateOf(data);
                emitLiveViewState(state);
                // The open call is taken and cleared before resolving, so it is settled only once.
                PluginCall pendingOpen = pendingOpenCall;
                pendingOpenCall = null;
                if (pendingOpen != null) {
                    JSObject result = new JSObject();
                    result.putBoolean("opened", true);
                    result.putObject("state", state);
                    pendingOpen.resolve(result);
                }
                break;
            // 102 is an unsolicited state update, forwarded as a liveViewState event.
            case 102:
                emitLiveViewState(
                        BrowserHelpers.stateOf(data));
                break;
            // 106 carries keyboard target details for the input proxy.
            case 106:
                applyInputProxyState(data);
                break;
            // 103 is a command result: it always emits a state event and also resolves the
            // matching call if it is still pending.
            case 103:
                PluginCall commandCall =
                        (PluginCall)
                                MapCasts.synchronizedMap(
                                                pendingCommandCalls)
                                        .remove(
                                                data.getString(
                                                        "requestId"));
                JSObject commandResult =
                        BrowserHelpers.stateOf(data);
                emitLiveViewState(commandResult);
                if (commandCall != null) {
                    JSObject result = new JSObject();
                    result.putObject("state", commandResult);
                    commandCall.resolve(result);
                }
                break;
            // 104 rejects only the matching command call when there is one; an error with no
            // pending call fails the whole live view.
            case 104:
                String requestId = data.getString("requestId");
                String commandError = data.getString("error", "Android Agent Browser failed.");
                PluginCall rejectedCall =
                        requestId == null ? null : pendingCommandCalls.remove(requestId);
                if (rejectedCall != null) rejectedCall.reject(commandError, null, null, null);
                else failLiveView(commandError);
                break;
            // 105 reports that the service stopped, which ends the live view.
            case 105:
                failLiveView("Android Agent Browser stopped.");
                break;
            // Any unrecognized reply code tears the live view down.
            default:
                failLiveView("Android Agent Browser returned an unknown view response.");
                break;
        }
        return true;
    }

    private void applyInputProxyState(Bundle data) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        try {
            EditorInfo editorInfo = data.getParcelable("editorInfo");
            IBinder connectionBinder = data.getBinder("inputConnection");
            // If either the editor info or the connection binder is missing, there is no editable
            // target, so the keyboard proxy is removed.
            if (editorInfo == null || connectionBinder == null) {
                dismissInputProxy();
                return;
            }
            FocusableInputView proxy = ensureInputProxy();
            // The previous connection is deactivated before the new token is installed.
            BrowserInputConnection connection = proxy.connection;
            if (connection != null) {
                connection.active = false;
            }
            proxy.remoteEditorInfo = editorInfo;
            proxy.token = connectionBinder;
            // The proxy takes focus before restartInput so the input method reads its new remote
            // editor info; SwitchRunnable runs after the proxy's next layout pass.
            proxy.requestFocus();
            InputMethodManager manager =
                    (InputMethodManager)
                            proxy.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.restartInput(proxy);
                proxy.post(
                        new SwitchRunnable(proxy, connectionBinder, manager, (byte) 2));
            }
        } catch (Exception error) {
            dismissInputProxy();
        }
    }

    private FocusableInputView ensureInputProxy() {
        FocusableInputView existing = inputProxy;
        // The proxy is created lazily and reused for later keyboard requests.
        if (existing != null) return existing;
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            ErrorReporter.error("Prism cannot open the Android keyboard.");
            return null;
        }
        FocusableInputView proxy = new FocusableInputView(activity);
        // A 1x1 view positioned at the surface's top-left corner acts only as the focus and input
        // target for the keyboard.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
        if (pixelBounds != null) {
            params.leftMargin = pixelBounds.leftMargin;
            params.topMargin = pixelBounds.topMargin;
        }
        ViewGroup root = BrowserHelpers.rootView(activity);
        root.addView(proxy, params);
        inputProxy = proxy;
        return proxy;
    }

    private void dismissInputProxy() {
        FocusableInputView proxy = inputProxy;
        // The field is cleared first, so calls made during teardown find no proxy.
        inputProxy = null;
        if (proxy == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        proxy.token = null;
        proxy.remoteEditorInfo = null;
        BrowserInputConnection connection = proxy.connection;
        if (connection != null) {
            connection.active = false;
        }
        proxy.connection = null;
        InputMethodManager manager =
                (InputMethodManager)
                        proxy.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(proxy.getWindowToken(), 0);
        }
        proxy.clearFocus();
        // The proxy's input thread is quit as part of teardown.
        proxy.inputThread.quitSafely();
        if (proxy.getParent() instanceof ViewGroup parent) {
            parent.removeView(proxy);
        }
        // While attached, the service is told (type 6) that the local keyboard was dismissed.
        if (liveAttached && liveRequest != null) {
            sendServiceMessage(
                    6,
                    BrowserHelpers.sessionBundle(
                            liveRequest.sessionId));
        }
    }

    private void installTextureView(Activity activity) {
        // Does nothing while stopped, without a request, or when already installed, so repeated
        // calls are harmless.
        if (!hostStarted || liveRequest == null || textureView != null) return;
        ViewGroup root =
                BrowserHelpers.rootView(activity);
        WebView webView = getBridge().webView;
        // A transparent WebView lets the texture view placed behind it show through.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Every WebView touch passes through routePortalTouch while the live view is installed;
        // releaseLiveView removes this listener.
        webView.setOnTouchListener(
                (view, event) -> routePortalTouch(webView, event));

        TextureView view = new TextureView(activity);
        view.setOpaque(true);
        view.setContentDescription("Browser page");
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setSurfaceTextureListener(new SurfaceListener(this, view));
        textureView = view;
        // pixelBounds must be computed before the layout params below can be built from it.
        applyTextureBounds(activity);
        PixelBounds position = pixelBounds;
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(position.width, position.height);
        params.leftMargin = position.leftMargin;
        params.topMargin = position.topMargin;
        // Index 0 puts the texture beneath the root's other children, so it sits behind the
        // WebView.
        root.addView(view, 0, params);
    }

    private void applyTextureBounds(Activity activity) {
        if (liveRequest == null) return;
        // Recomputed from the CSS bounds on each call, because the WebView size or position may
        // have changed.
        pixelBounds = resolvePixelBounds(activity, liveRequest.bounds);
        TextureView view = textureView;
        if (view == null) return;
        SurfaceTexture texture = view.getSurfaceTexture();
        if (texture != null) {
            // The buffer size follows the pixel size so frames render at native resolution rather
            // than being scaled.
            texture.setDefaultBufferSize(pixelBounds.width, pixelBounds.height);
        }
        // Layout params change only once the view is attached to a parent.
        if (view.getParent() != null) {
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            pixelBounds.width,
                            pixelBounds.height);
            params.leftMargin = pixelBounds.leftMargin;
            params.topMargin = pixelBounds.topMargin;
            view.setLayoutParams(params);
        }
    }

    private PixelBounds resolvePixelBounds(Activity activity, BrowserBounds bounds) {
        WebView web = getBridge().webView;
        View root = BrowserHelpers.rootView(activity);
        // Before layout the sizes are zero and no scale factor can be derived.
        if (web.getWidth() < 1 || web.getHeight() < 1 || root.getWidth() < 1
                || root.getHeight() < 1) {
            ErrorReporter.error(
                    "Prism has not laid out the Browser window yet.");
            return null;
        }
        double left = bounds.left;
        double top = bounds.top;
        double right = bounds.left + bounds.width;
        double bottom = bounds.top + bounds.height;
        // Clipping to the viewport: with a 400x800 viewport and bounds at left -20, top 100, size
        // 200x300, the clipped rectangle spans x 0..180 and y 100..400.
        double clippedLeft = Math.max(0, left);
        double clippedTop = Math.max(0, top);
        double clippedRight = Math.min(bounds.viewportWidth, right);
        double clippedBottom = Math.min(bounds.viewportHeight, bottom);
        if (clippedRight <= clippedLeft || clippedBottom <= clippedTop) {
            ErrorReporter.warn(
                    "The Browser window is outside Prism's viewport.");
            return null;
        }

        // Device pixels per CSS pixel: a 1080 px WebView over a 400 viewport gives 2.7, so the 180
        // clipped width becomes round(180 * 2.7) = 486 pixels.
        double xScale = web.getWidth() / bounds.viewportWidth;
        double yScale = web.getHeight() / bounds.viewportHeight;
        int width =
                Math.max(1, (int) Math.round((clippedRight - clippedLeft) * xScale));
        int height =
                Math.max(1, (int) Math.round((clippedBottom - clippedTop) * yScale));
        if (width > MAX_SURFACE_PIXELS || height > MAX_SURFACE_PIXELS) {
            ErrorReporter.warn(
                    "Android live browser surface is too large.");
            return null;
        }

        // Margins are relative to the root view: the WebView's offset inside the root plus the
        // scaled clipped origin. The offset fields stay relative to the WebView for hit testing.
        int[] webOrigin = new int[2];
        int[] rootOrigin = new int[2];
        web.getLocationInWindow(webOrigin);
        root.getLocationInWindow(rootOrigin);
        return new PixelBounds(
                webOrigin[0]
                        - rootOrigin[0]
                        + (int) Math.round(clippedLeft * xScale),
                webOrigin[1]
                        - rootOrigin[1]
                        + (int) Math.round(clippedTop * yScale),
                (int) Math.round(clippedLeft * xScale),
                (int) Math.round(clippedTop * yScale),
                width,
                height);
    }

    private boolean routePortalTouch(WebView web, MotionEvent event) {
        // Without an attached live view the event is not consumed and the WebView handles it
        // normally.
        if (liveRequest == null || !liveAttached || pixelBounds == null
                || textureView == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new ACTION_DOWN discards anything left from the previous gesture.
            clearPendingTouchEvents();
            touchRoute = TOUCH_ROUTE_IDLE;
            PixelBounds bounds = pixelBounds;
            float x = event.getX();
            float y = event.getY();
            // Event coordinates are in WebView pixels, the same space as offsetX and offsetY.
            boolean inside =
                    x >= bounds.offsetX
                            && y >= bounds.offsetY
                            && x < bounds.offsetX + bounds.width
                            && y < bounds.offsetY + bounds.height;
            // A touch outside the portal closes the keyboard and is left to the WebView.
            if (!inside) {
                dismissInputProxy();
                return false;
            }
            touchRoute = TOUCH_ROUTE_PENDING;
            // Wraps from Integer.MAX_VALUE back to 1 instead of overflowing to a negative id.
            touchGestureId =
                    touchGestureId == Integer.MAX_VALUE
                            ? 1
                            : touchGestureId + 1;
            // The ACTION_DOWN is buffered and consumed until the web side decides who owns the
            // gesture.
            cacheTouchEvent(event);
            emitLiveViewHitTest(web, event, touchGestureId);
            // The id is captured so a timer left from an older gesture cannot cancel a newer one.
            int gestureId = touchGestureId;
            // Give up on the hit test if the web side does not answer in time.
            mainHandler.postDelayed(
                    () -> {
                        if (touchRoute == TOUCH_ROUTE_PENDING && touchGestureId == gestureId) {
                            cancelPendingTouchRoute();
                        }
                    },
                    TOUCH_DECISION_TIMEOUT_MS);
            return true;
        }

        if (touchRoute == TOUCH_ROUTE_PENDING) {
            // Once 64 events are buffered the gesture is dropped; if the current event ends it,
            // routing is idle again, otherwise CANCELLED absorbs the rest.
            if (pendingTouchEvents.size() >= MAX_PENDING_TOUCH_EVENTS) {
                cancelPendingTouchRoute();
                if (BrowserHelpers.isGestureEnd(event)) touchRoute = TOUCH_ROUTE_IDLE;
                return true;
            }
            cacheTouchEvent(event);
            return true;
        }
        // After a decision, the rest of the gesture is routed live.
        if (touchRoute == TOUCH_ROUTE_NATIVE || touchRoute == TOUCH_ROUTE_PRISM) {
            return routeResolvedTouch(web, event, touchRoute);
        }
        if (touchRoute == TOUCH_ROUTE_CANCELLED) {
            if (BrowserHelpers.isGestureEnd(event)) touchRoute = TOUCH_ROUTE_IDLE;
            return true;
        }
        return false;
    }

    private boolean routeResolvedTouch(WebView web, MotionEvent event, int route) {
        if (route == TOUCH_ROUTE_PRISM
                && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dismissInputProxy();
        }
        // The native route forwards to the browser service; the other route delivers to the
        // WebView directly, bypassing its touch listener.
        if (route == TOUCH_ROUTE_NATIVE) sendTouchToBrowser(event);
        else web.onTouchEvent(event);
        // The event that ends the gesture resets routing for the next ACTION_DOWN.
        if (BrowserHelpers.isGestureEnd(event)) touchRoute = TOUCH_ROUTE_IDLE;
        return true;
    }

    private void resolvePendingTouchRoute(int route) {
        // Only the first decision for a pending gesture takes effect.
        if (touchRoute != TOUCH_ROUTE_PENDING) return;
        touchRoute = route;
        if (route == TOUCH_ROUTE_PRISM) dismissInputProxy();
        WebView web = getBridge().webView;
        boolean gestureEnded = false;
        // Buffered events are replayed in arrival order, and each copy is recycled even if
        // delivery throws.
        while (!pendingTouchEvents.isEmpty()) {
            MotionEvent event = pendingTouchEvents.removeFirst();
            try {
                gestureEnded = BrowserHelpers.isGestureEnd(event);
                if (route == TOUCH_ROUTE_NATIVE) sendTouchToBrowser(event);
                else web.onTouchEvent(event);
            } finally {
                event.recycle();
            }
        }
        // A quick tap whose down and up were both buffered ends here; otherwise later events
        // follow the chosen route through routeResolvedTouch.
        if (gestureEnded) touchRoute = TOUCH_ROUTE_IDLE;
    }

    private void cacheTouchEvent(MotionEvent event) {
        pendingTouchEvents.addLast(MotionEvent.obtain(event));
    }

    private void cancelPendingTouchRoute() {
        MotionEvent last = pendingTouchEvents.peekLast();
        // If the buffered gesture already ended, routing goes straight to idle; otherwise
        // CANCELLED swallows the remaining events.
        touchRoute =
                last != null && BrowserHelpers.isGestureEnd(last) ? TOUCH_ROUTE_IDLE
                        : TOUCH_ROUTE_CANCELLED;
        clearPendingTouchEvents();
    }

    private void clearPendingTouchEvents() {
        while (!pendingTouchEvents.isEmpty()) {
            pendingTouchEvents.removeFirst().recycle();
        }
    }

    private void emitLiveViewHitTest(WebView web, MotionEvent event, int gestureId) {
        if (liveRequest == null) return;
        // Converts WebView pixels back to CSS viewport units for the page; for example, x = 540 at
        // a 2.7 scale is reported as 200.
        double xScale = web.getWidth() / liveRequest.bounds.viewportWidth;
        double yScale = web.getHeight() / liveRequest.bounds.viewportHeight;
        JSObject payload = new JSObject();
        payload.putString("sessionId", liveRequest.sessionId);
        payload.putInt("gestureId", gestureId);
        payload.putDouble("x", event.getX() / xScale);
        payload.putDouble("y", event.getY() / yScale);
        notifyListeners(EVENT_LIVE_VIEW_HIT_TEST, payload);
    }

    public void tryAttachLiveView() {
        // Called from several paths; it sends only once every one of these preconditions holds,
        // and attachSent keeps it from sending twice.
        if (!hostStarted || attachSent || liveRequest == null
                || serviceMessenger == null || textureView == null
                || textureSurface == null || !textureSurface.isValid()
                || !surfaceReady || pixelBounds == null) {
            return;
        }

        Bundle data =
                BrowserHelpers.sessionBundle(
                        liveRequest.sessionId);
        data.putParcelable("surface", textureSurface);
        data.putInt("width", pixelBounds.width);
        data.putInt("height", pixelBounds.height);
        // Type 1 carries the surface and its pixel size; a failed send fails the live view.
        attachSent = sendServiceMessage(1, data);
        if (!attachSent) failLiveView("Android Agent Browser disconnected.");
    }

    public void sendResizeLiveView() {
        // A resize only makes sense after the surface was handed over.
        if (liveRequest == null || pixelBounds == null || !attachSent
                || serviceMessenger == null) {
            return;
        }
        Bundle data =
                BrowserHelpers.sessionBundle(
                        liveRequest.sessionId);
        data.putInt("width", pixelBounds.width);
        data.putInt("height", pixelBounds.height);
        if (!sendServiceMessage(2, data)) {
            failLiveView("Android Agent Browser disconnected.");
        }
    }

    private boolean sendTouchToBrowser(MotionEvent event) {
        if (liveRequest == null || pixelBounds == null || serviceMessenger == null) {
            return false;
        }
        // The copy is shifted so the surface's top-left corner becomes (0, 0); a touch at (100,
        // 370) with offsets (0, 270) arrives as (100, 100).
        MotionEvent browserEvent = MotionEvent.obtain(event);
        browserEvent.offsetLocation(
                -pixelBounds.offsetX,
                -pixelBounds.offsetY);
        Bundle data =
                BrowserHelpers.sessionBundle(
                        liveRequest.sessionId);
        data.putParcelable("touchEvent", browserEvent);
        boolean sent = sendServiceMessage(5, data);
        // The local copy is recycled once the send call returns.
        browserEvent.recycle();
        return sent;
    }

    private boolean sendServiceMessage(int type, Bundle data) {
        Messenger service = serviceMessenger;
        Messenger client = clientMessenger;
        // Returns false when not connected or when the send throws RemoteException. Types used
        // here: 1 attach, 2 resize, 3 detach, 4 command, 5 touch, 6 keyboard dismissed.
        if (service == null || client == null) return false;
        Message message = Message.obtain(null, type);
        message.setData(data);
        // replyTo routes the service's answers to handleServiceMessage.
        message.replyTo = client;
        try {
            service.send(message);
            return true;
        } catch (RemoteException error) {
            return false;
        }
    }

    private void releaseLiveView(boolean notifyService, boolean clearRequest) {
        // notifyService sends the detach message; otherwise the attach flags are only cleared
        // locally, which is the path failLiveView takes.
        if (notifyService) detachRemoteLiveView();
        else {
            attachSent = false;
            liveAttached = false;
        }
        surfaceReady = false;
        touchRoute = TOUCH_ROUTE_IDLE;
        clearPendingTouchEvents();
        dismissInputProxy();
        WebView webView = getBridge().webView;
        webView.setOnTouchListener(null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        TextureView view = textureView;
        textureView = null;
        Surface surface = textureSurface;
        textureSurface = null;
        // References are cleared before the surface is released and the view removed, so later
        // callbacks find nothing to use.
        pixelBounds = null;
        if (surface != null) surface.release();
        if (view != null && view.getParent() instanceof ViewGroup parent) {
            parent.removeView(view);
        }
        // clearRequest false keeps the request and pending open call so a later handleOnStart can
        // rebuild the view.
        if (clearRequest) {
            liveRequest = null;
            PluginCall pendingOpen = pendingOpenCall;
            pendingOpenCall = null;
            if (pendingOpen != null) {
                pendingOpen.reject("The live Android browser was closed.", null, null, null);
            }
            rejectPendingCommands("The live Android browser was closed.");
        }
        // The service is unbound on every release, whichever mode was used.
        disconnectBrowserService();
    }

    public void detachRemoteLiveView() {
        // Detach (type 3) is sent only if an attach was actually delivered.
        if (liveRequest != null && attachSent) {
            sendServiceMessage(
                    3,
                    BrowserHelpers.sessionBundle(
                            liveRequest.sessionId));
            attachSent = false;
            liveAttached = false;
        }
    }

    private void connectBrowserService() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        // When already connected or bound, binding is skipped and only an attach is tried;
        // serviceBound is set at bind time, so a second call before the connection callback does
        // not bind again.
        if (serviceMessenger != null || serviceBound || liveRequest == null) {
            tryAttachLiveView();
            return;
        }
        Intent intent = new Intent(getContext(), AgentBrowserService.class);
        serviceBound = getContext().bindService(intent, browserConnection, Context.BIND_AUTO_CREATE);
        if (!serviceBound) {
            ErrorReporter.error(
                    "Android could not connect to Agent Browser.");
        }
    }

    private void disconnectBrowserService() {
        // Clearing the messenger first makes any later send report failure.
        serviceMessenger = null;
        if (serviceBound) {
            serviceBound = false;
            try {
                getContext().unbindService(browserConnection);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    private void emitLiveViewState(JSObject state) {
        notifyListeners(EVENT_LIVE_VIEW_STATE, state);
    }

    public void failLiveView(String message) {
        // A blank message is replaced by a generic one, so listeners and the stored error always
        // get text.
        String error =
                BrowserHelpers.nonBlank(message) != null
                                ? message
                                : "Android Agent Browser failed.";
        preferences().edit().putString(KEY_LAST_ERROR, error).apply();
        PluginCall pendingOpen = pendingOpenCall;
        pendingOpenCall = null;
        // The open call is rejected with the real error before release, so releaseLiveView finds
        // nothing left to reject with its generic message.
        if (pendingOpen != null) pendingOpen.reject(error, null, null, null);
        rejectPendingCommands(error);
        JSObject event = new JSObject();
        if (liveRequest != null) event.putString("sessionId", liveRequest.sessionId);
        event.putString("error", error);
        notifyListeners(EVENT_LIVE_VIEW_ERROR, event);
        // Released without notifying the service, since the failure may mean it is unreachable.
        releaseLiveView(false, true);
    }

    private void rejectPendingCommands(String message) {
        // Rejects every waiting command with the same message and empties the map.
        for (Object commandCall : pendingCommandCalls.values()) {
            ((PluginCall) commandCall).reject(message, null, null, null);
        }
        pendingCommandCalls.clear();
    }

    private void closeBrowser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(getContext(), AgentBrowserService.class);
            // The stop request is an intent with a stop action, delivered through startService.
            intent.setAction("prism4.ai.by.lawestro.action.STOP_AGENT_BROWSER");
            getContext().startService(intent);
        }
    }

    private boolean isBrowserServiceRunning() {
        ActivityManager manager =
                getContext().getSystemService(ActivityManager.class);
        List<ActivityManager.RunningServiceInfo> services =
                manager.getRunningServices(100);
        if (services.isEmpty()) return false;
        String serviceName = AgentBrowserService.class.getName();
        for (ActivityManager.RunningServiceInfo service : services) {
            ComponentName componentName = service.service;
            if (service.started
                    && CommonUtils.areEqual(componentName.getClassName(), serviceName)) {
                return true;
            }
        }
        return false;
    }

    private JSObject status() {
        JSObject status = new JSObject();
        status.putBoolean("supported", Build.VERSION.SDK_INT >= Build.VERSION_CODES.R);
        status.putString("platform", "android");
        status.putString("deviceId", PhoneControlKind.INSTANCE.getAgentDeviceId(getContext()));
        status.putString("deviceName", Build.MODEL);
        status.putBoolean("running", isBrowserServiceRunning());
        // Reports the error stored by startBrowser or failLiveView, or null after a successful
        // start.
        status.putString("lastError", preferences().getString(KEY_LAST_ERROR, null));
        return status;
    }

    private JSObject stoppedStatus() {
        JSObject status = status();
        // running is forced to false because the stop intent is handled asynchronously and the
        // service may still be listed for a moment.
        status.putBoolean("running", false);
        return status;
    }

    private String requiredSessionId(PluginCall call) {
        String sessionId =
                BrowserHelpers.nonBlank(call.getString("sessionId", null));
        // Rejects a missing, blank, or over-160-character id; the caller only needs to check for
        // null.
        if (sessionId == null || sessionId.length() > 160) {
            call.reject("Android browser session is invalid.", null, null, null);
            return null;
        }
        return sessionId;
    }

    private BrowserBounds requiredBounds(PluginCall call) {
        Double left = call.getDouble("left");
        Double top = call.getDouble("top");
        Double width = call.getDouble("width");
        Double height = call.getDouble("height");
        Double viewportWidth = call.getDouble("viewportWidth");
        Double viewportHeight = call.getDouble("viewportHeight");
        // All six values must be present and pass isValidNumber, sizes must be positive, and every
        // magnitude must be at most 100000; left and top may be negative because clipping happens
        // later.
        if (left == null
                || top == null
                || width == null
                || height == null
                || viewportWidth == null
                || viewportHeight == null
                || !BrowserHelpers.isValidNumber(left)
                || !BrowserHelpers.isValidNumber(top)
                || !BrowserHelpers.isValidNumber(width)
                || !BrowserHelpers.isValidNumber(height)
                || !BrowserHelpers.isValidNumber(viewportWidth)
                || !BrowserHelpers.isValidNumber(viewportHeight)
                || width <= 0
                || height <= 0
                || viewportWidth <= 0
                || viewportHeight <= 0
                || Math.abs(left) > 100_000
                || Math.abs(top) > 100_000
                || width > 100_000
                || height > 100_000
                || viewportWidth > 100_000
                || viewportHeight > 100_000) {
            call.reject("Android browser surface bounds are invalid.", null, null, null);
            return null;
        }
        return new BrowserBounds(
                left, top, width, height, viewportWidth, viewportHeight
        );
    }

    private SharedPreferences preferences() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
