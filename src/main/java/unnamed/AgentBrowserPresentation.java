/*
 * Runs a multi-tab WebView browser on a secondary display as a Presentation, driven by a remote
 * controller over a socket and, at times, held by one client session of the hosting service.
 * onCreate builds the HTTP client and the FrameLayout that hosts every tab, and reads the control
 * URL and ticket from the launch intent. It then restores saved tabs or opens one fresh tab, and
 * calls connectControl last. Tabs live in webViews with a two-way id mapping in tabsById and
 * tabIds, while recentViews keeps selection order for selectLastTab. openControl and
 * releaseControl hand the surface to a session id, and pushState and snapshotView report to
 * whoever holds it.
 */
package unnamed;

import android.app.Presentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import prism4.ai.by.lawestro.AgentBrowserService;

public final class AgentBrowserPresentation extends Presentation {

    /**
     * Process-wide monitor that serializes the check-and-set of debugInitDone in onCreate across
     * every instance.
     */
    public static final PhoneControlKind INIT_LOCK = new PhoneControlKind((byte) 13);

    /**
     * Set once WebViewInitializer.initialize has run in this process; read and written only while
     * holding INIT_LOCK.
     */
    public static boolean debugInitDone;

    /**
     * Posted on mainHandler 1.5 seconds after onCreate finds no ticket in the intent and takes no
     * debug bootstrap path.
     */
    public final ServiceRunnable ticketTimeout;
    public final ServiceCallback tabStore;
    public final Handler mainHandler;
    public final ExecutorService executor;
    /**
     * Id-to-tab map in insertion order; tabIds is its reverse, keyed by WebView identity, and
     * createTab and destroyTab always update both together.
     */
    public final LinkedHashMap tabsById;
    public final IdentityHashMap tabIds;
    /**
     * Every open tab in creation order; its size is what caps createTab at 32 tabs.
     */
    public final ArrayList<WebView> webViews;
    /**
     * Tabs ordered from least to most recently selected, each at most once; selectLastTab walks it
     * from the end.
     */
    public final ArrayList recentViews;
    public final BrowserTabList sessionCallback;
    public final Intent launchIntent;
    public final Context appContext;

    /**
     * Non-null while a client session holds the surface; openControl refuses a second holder, and
     * pushState, snapshotView and resetControl act only through it.
     */
    public FileBridgeCommand pendingRequest;

    public String controlUrl;
    public String deviceTicket;
    public String sessionId;
    /**
     * Optional fixed tab size in dp; only when both dimensions are set does buildLayoutParams use
     * them instead of filling the container.
     */
    public Integer widthDp;
    public Integer heightDp;

    public FrameLayout container;
    public WebView activeView;
    /**
     * Once true, openControl and requireAttached fail, and connectControl, pushState, snapshotView
     * and releaseControl return without doing anything.
     */
    public boolean surfaceInvalid;
    public boolean released;
    public BrowserCommands browser;
    /**
     * Volatile so that a connection assigned by connectControl is seen by sendResult on any
     * thread.
     */
    public volatile ControlMessageSource socket;
    public InputSession watchdog;
    /**
     * Incremented by resetControl and snapshotView; snapshotView passes the new value to the
     * visual-state callback as its request id.
     */
    public int revision;

    public final PrefsHolder prefsHolder;
    public OkHttpClient httpClient;

    /**
     * Counter for generated tab ids; starts at 1 and is replaced by the saved nextId when tabs are
     * restored.
     */
    public int nextTabId;

    public AgentBrowserPresentation(
            AgentBrowserService service,
            Display display,
            Intent launchIntent,
            ServiceRunnable ticketTimeout,
            ServiceCallback tabStore
    ) {
        super(service, display);
        this.ticketTimeout = ticketTimeout;
        this.tabStore = tabStore;
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newCachedThreadPool();
        tabsById = new LinkedHashMap();
        tabIds = new IdentityHashMap();
        webViews = new ArrayList();
        recentViews = new ArrayList();
        sessionCallback = new BrowserTabList(this, (byte) 2);
        nextTabId = 1;
        PrefsLoader prefsLoader = new PrefsLoader(this, launchIntent, (byte) 0);
        prefsHolder = new PrefsHolder(prefsLoader);
        Context contextR = getContext();
        // Calling getClass() on a value, here and throughout, is a null check that throws
        // NullPointerException at once instead of later.
        contextR.getClass();
        appContext = contextR;
        // Copies the intent so later changes by the caller do not alter the extras that onCreate
        // reads.
        this.launchIntent = new Intent(launchIntent);
    }

    public static void logInfo(String message) {
        Log.i("AgentBrowser", message);
    }

    /**
     * Callers such as buildState use the result directly, so a missing selection is reported
     * through ErrorReporter rather than handed back as null.
     */
    public WebView currentView() {
        WebView view = activeView;
        if (view == null) {
            ErrorReporter.fail("Android browser has no active tab.");
            return null;
        }
        return view;
    }

    /**
     * Gives the surface to one client session. A pending request always blocks a new one;
     * otherwise the trimmed id must be non-null, at most 160 characters, and equal to any id
     * already held. For example, with sessionId "a" held and no request pending, "a" is accepted
     * but "b" fails.
     */
    public void openControl(String sessionId, FileBridgeCommand request) {
        if (surfaceInvalid) {
            ErrorReporter.failInvalid("Android live browser surface is invalid.");
            return;
        }
        if (pendingRequest != null) {
            ErrorReporter.fail("Agent Browser is already open in another Prism view.");
            return;
        }

        String trimmed = PhoneControlKind.trimToNull(sessionId);
        if (trimmed != null && trimmed.length() <= 160) {
            String current = this.sessionId;
            if (current != null && !current.equals(trimmed)) {
                ErrorReporter.fail("Agent Browser is already open in another Prism view.");
            } else {
                this.sessionId = trimmed;
                logInfo("User control — Browser is open in Prism");
                pendingRequest = request;
            }
        } else {
            ErrorReporter.fail("Agent Browser is already open in another Prism view.");
        }
    }

    /**
     * Does nothing unless both controlUrl and deviceTicket are set, so onCreate's final call is a
     * no-op when the ticket is missing; it also needs httpClient and sends the ticket as a bearer
     * token.
     */
    public void connectControl() {
        if (surfaceInvalid || controlUrl == null || deviceTicket == null) {
            return;
        }

        ComponentContainer builder = new ComponentContainer();
        String url = controlUrl;
        url.getClass();
        builder.setUrl(url);
        builder.header("Authorization", "Bearer " + deviceTicket);

        TaskScheduler request = new TaskScheduler(builder);
        OkHttpClient client = httpClient;
        client.getClass();
        socket = ControlMessageSource.connect(client, request, new ControlConnectCallback(this));
    }

    /**
     * Creates a hidden tab, adds it to the container and registers it under idOrNull when
     * restoring, or under an id built from nextTabId with the prefix "tab-". In the generated case
     * nextTabId advances, e.g. 3 is used and 4 remains; at 32 open tabs it fails instead.
     */
    public WebView createTab(String idOrNull) {
        int size = webViews.size();
        if (size >= 32) {
            ErrorReporter.fail("Android Agent Browser supports at most 32 tabs.");
            return null;
        }

        WebView web = new WebView(appContext);

        WebSettings settings = web.getSettings();
        settings.getClass();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        // 1 is WebSettings.MIXED_CONTENT_NEVER_ALLOW, so secure pages do not load plain-HTTP
        // subresources.
        settings.setMixedContentMode(1);
        // With multiple windows and automatic window opening enabled, page requests for new
        // windows go to BrowserChromeClient.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(true);
        NotificationBuilderCompat.enableSafeBrowsing(settings);

        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        cookies.setAcceptThirdPartyCookies(web, true);
        web.setWebViewClient(new LocalNetworkWebViewClient(this));
        web.setWebChromeClient(new BrowserChromeClient(this));
        web.setDownloadListener(new TabDownloadListener(this));
        // Starts hidden; in this class only selectTab makes a tab visible.
        web.setVisibility(View.GONE);

        ViewGroup container = this.container;
        container.getClass();
        container.addView(web, buildLayoutParams());
        webViews.add(web);

        String tabId = idOrNull != null ? idOrNull : StringConcats.withPrefix(nextTabId++, "tab-");
        tabsById.put(tabId, web);
        tabIds.put(web, tabId);
        return web;
    }

    /**
     * Fails unless sessionId matches the attached session. It then reports the active tab with its
     * URL cut to 4096 characters and its title to 256, loading as true while progress is under
     * 100, and the tab list from sessionCallback.
     */
    public JSONObject buildState(String sessionId) {
        requireAttached(sessionId);
        WebView view = currentView();

        String id = this.sessionId;
        String urlTruncated = PhoneControlKind.truncate(4096, view.getUrl());
        String titleTruncated = PhoneControlKind.truncate(256, view.getTitle());
        boolean canGoBack = view.canGoBack();
        boolean canGoForward = view.canGoForward();
        boolean loading = view.getProgress() < 100;
        Object tabs = sessionCallback.tabsJson();

        Object[] pairs = {
            "sessionId", id,
            "url", urlTruncated,
            "title", titleTruncated,
            "canGoBack", canGoBack,
            "canGoForward", canGoForward,
            "loading", loading,
            "tabs", tabs
        };

        JSONObject root = new JSONObject();
        // pairs alternates keys and values, so the loop steps by two; any put failure is rethrown
        // as IllegalStateException.
        int i = 0;
        while (i < pairs.length) {
            try {
                root.put(String.valueOf(pairs[i]), pairs[i + 1]);
                i += 2;
            } catch (Exception e) {
                throw new IllegalStateException("Could not encode Android browser data.", e);
            }
        }
        return root;
    }

    /**
     * Removes the tab from every list and map first, clearing activeView if it was selected, then
     * detaches and tears down the WebView. It selects no replacement, so closing the active tab
     * leaves none selected until a caller picks one, for example with selectLastTab.
     */
    public void destroyTab(WebView view) {
        if (activeView == view) {
            activeView = null;
        }
        webViews.remove(view);
        recentViews.remove(view);
        String id = (String) tabIds.remove(view);
        if (id != null) {
            tabsById.remove(id);
        }
        ViewGroup container = this.container;
        container.getClass();
        container.removeView(view);
        // The page and its history are blanked before destroy() is called.
        view.stopLoading();
        view.loadUrl("about:blank");
        view.clearHistory();
        view.removeAllViews();
        view.destroy();
    }

    /**
     * Releases the surface only while a request is pending and the trimmed requestId equals the
     * held session id; any other id is ignored without an error.
     */
    public void releaseControl(String requestId) {
        requestId.getClass();
        if (surfaceInvalid || pendingRequest == null) return;
        String current = sessionId;
        if (current == null || !current.equals(PhoneControlKind.trimToNull(requestId))) {
            return;
        }
        resetControl();
        pendingRequest = null;
        current = sessionId;
        if (current != null && current.equals(PhoneControlKind.trimToNull(requestId))) {
            sessionId = null;
            logInfo("Ready — controller running on this phone");
        }
    }

    /**
     * Bumps revision, deactivates and drops the current input watchdog, and tells the pending
     * request that its input connection is gone by passing nulls.
     */
    public void resetControl() {
        revision += 1;
        InputSession watchdog = this.watchdog;
        if (watchdog != null) {
            watchdog.active = false;
        }
        this.watchdog = null;
        FileBridgeCommand request = pendingRequest;
        if (request != null) {
            request.sendInputConnection(null, null);
        }
    }

    /**
     * Sends buildState to the client on a best-effort basis, only when request.primary still
     * equals the service's sessionId. It uses message code 102, and a failed send makes the
     * service detach its host.
     */
    public void pushState() {
        FileBridgeCommand request = pendingRequest;
        if (request == null || activeView == null || surfaceInvalid) {
            return;
        }
        try {
            JSONObject state = buildState(sessionId);
            String requestId = (String) request.primary;
            AgentBrowserService service = (AgentBrowserService) request.secondary;

            if (requestId.equals(service.sessionId)) {
                int flags = AgentBrowserService.FLAG_NONE;
                Bundle msg = LiveBrowserHelpers.sessionBundle(requestId);
                msg.putString("state", state.toString());
                if (!AgentBrowserService.sendMessage(service.clientMessenger, 102, msg)) {
                    service.detachHost(true);
                }
            }
        } catch (RuntimeException e) {
            // State updates are best effort.
        }
    }

    /**
     * Passes only while the surface is valid and the trimmed id equals the held session id; a null
     * held id always fails.
     */
    public void requireAttached(String sessionId) {
        if (!surfaceInvalid) {
            String current = this.sessionId;
            if (current != null && current.equals(PhoneControlKind.trimToNull(sessionId))) {
                return;
            }
        }
        ErrorReporter.fail("The live Android browser is not attached.");
    }

    /**
     * Example: revision 7 becomes 8, and 8 is both stored and passed to postVisualStateCallback as
     * the request id.
     */
    public void snapshotView() {
        WebView view = activeView;
        if (view == null || pendingRequest == null || surfaceInvalid) return;

        int nextRevision = revision + 1;
        revision = nextRevision;
        view.postVisualStateCallback(nextRevision, new VisualStateCallback(nextRevision, this, view));
    }

    /**
     * Wraps result as type "command.result" with the requestId and sends it on the socket if one
     * exists; JSON or send failures are only logged.
     */
    public void sendResult(String commandId, JSONObject result) {
        try {
            JSONObject envelope = new JSONObject();
            envelope.put("type", "command.result");
            envelope.put("requestId", commandId);
            envelope.put("result", result);
            ControlMessageSource socket = this.socket;
            if (socket != null) {
                String payload = envelope.toString();
                payload.getClass();
                socket.send(payload);
            }
            logInfo("Ready — controller running on this phone");
        } catch (Exception e) {
            logInfo("Could not return Android browser command result.");
        }
    }

    /**
     * Walks recentViews from newest to oldest and selects the first view still open. Failing that,
     * it selects the last created tab, and with no tabs it does nothing.
     */
    public void selectLastTab() {
        ArrayList recent = recentViews;

        int i = recent.size() - 1;
        while (i >= 0) {
            Object candidate = recent.get(i);
            candidate.getClass();
            WebView web = (WebView) candidate;
            if (webViews.contains(web)) {
                selectTab(web);
                return;
            }
            i--;
        }

        if (!webViews.isEmpty()) {
            ArrayList ordinary = webViews;
            Object candidate = ordinary.get(ordinary.size() - 1);
            candidate.getClass();
            selectTab((WebView) candidate);
        }
    }

    /**
     * Views that are not open are ignored. Input control is reset before the switch, and the new
     * state is pushed after activeView changes.
     */
    public void selectTab(WebView view) {
        if (!webViews.contains(view)) return;
        resetControl();
        Iterator iterator = webViews.iterator();
        for (Iterator it = iterator; it.hasNext(); ) {
            Object next = it.next();
            next.getClass();
            View v = (WebView) next;
            v.setVisibility(v == view ? View.VISIBLE : View.GONE);
        }
        activeView = view;
        // Removing and then re-adding moves the view to the end, marking it as most recent without
        // duplicating it.
        recentViews.remove(view);
        recentViews.add(view);
        view.requestFocus();
        pushState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs WebViewInitializer once per process even if several presentations are created.
        synchronized (INIT_LOCK) {
            if (!debugInitDone) {
                WebViewInitializer.initialize();
                debugInitDone = true;
            }
        }
        WebView.setWebContentsDebuggingEnabled(false);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.callTimeout(20L, timeUnit);
        builder.followRedirects(false);
        builder.followSslRedirects(false);

        // Zero disables the read timeout, which suits a long-lived connection kept alive by the
        // 20-second ping interval.
        builder.readTimeout(0L, TimeUnit.MILLISECONDS);

        timeUnit.getClass();
        builder.pingInterval(20L, timeUnit);

        httpClient = new OkHttpClient(builder);

        container = new FrameLayout(appContext);
        container.setBackgroundColor(Color.WHITE);

        View container = this.container;
        container.getClass();
        container.setFocusable(true);

        View container2 = this.container;
        container2.getClass();
        container2.setFocusableInTouchMode(true);

        FrameLayout container3 = this.container;
        container3.getClass();
        setContentView(container3);

        browser = new BrowserCommands(mainHandler, sessionCallback);

        // Both values are trimmed to null. If either is missing, a debuggable build may start
        // ExecuteRunnable with a bootstrap URL, and otherwise ticketTimeout is scheduled.
        controlUrl = PhoneControlKind.trimToNull(launchIntent.getStringExtra("controlUrl"));
        deviceTicket = PhoneControlKind.trimToNull(launchIntent.getStringExtra("deviceTicket"));

        if (controlUrl == null || deviceTicket == null) {
            String bootstrapUrl = PhoneControlKind.trimToNull(launchIntent.getStringExtra("debugBootstrapUrl"));
            // A debuggable build with no URL in the intent falls back to a built-in default.
            if (bootstrapUrl == null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                bootstrapUrl = "http://10.0.2.2:8765/lab/bootstrap";
            }

            // In a non-debuggable build any supplied bootstrap URL is ignored and the
            // missing-ticket path runs.
            if ((appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && bootstrapUrl != null) {
                Uri uri = Uri.parse(bootstrapUrl);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                boolean validScheme = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
                boolean validHost = "10.0.2.2".equals(host) || "127.0.0.1".equals(host) || "localhost".equalsIgnoreCase(host);
                // Only http or https to one of the three listed hosts passes; anything else is
                // logged, and then neither ExecuteRunnable nor ticketTimeout is scheduled.
                if (!validScheme || !validHost) {
                    logInfo("Invalid debug Agent Browser bootstrap URL.");
                } else {
                    executor.execute(new ExecuteRunnable(this, bootstrapUrl, (byte) 4));
                }
            } else {
                logInfo("Agent Browser ticket is missing.");
                mainHandler.postDelayed(ticketTimeout, 1500L);
            }
        }

        TabPrefs prefs = (TabPrefs) prefsHolder.get();
        prefs.getClass();

        // Any malformed saved state is ignored and a fresh tab is opened instead.
        TabSnapshot restoredSnapshot = null;
        try {
            String saved = prefs.preferences.getString("tabs", null);
            // Saved JSON longer than 8388608 characters (8 × 1024 × 1024) is skipped, which leads
            // to a fresh tab.
            if (saved != null && saved.length() <= 8388608) {
                JSONObject savedRoot = new JSONObject(saved);
                JSONArray savedTabs = savedRoot.getJSONArray("tabs");
                int length = savedTabs.length();
                // Accepts 1 to 32 tabs, matching the createTab cap; any failed check below throws
                // and discards the whole snapshot.
                if (length < 1 || length > 32) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                // Ids must be "tab-" plus 1 to 9 digits with no leading zero, e.g. tab-12 but not
                // tab-0 or tab-012; nine digits keep the number inside int range for parseInt
                // below.
                Pattern idPattern = Pattern.compile("tab-[1-9][0-9]{0,8}");
                ArrayList records = new ArrayList(length);
                for (int index = 0; index < length; index++) {
                    JSONObject savedTab = savedTabs.getJSONObject(index);
                    String id = savedTab.getString("id");
                    if (!idPattern.matcher(id).matches()) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    String url = savedTab.getString("url");
                    // optString yields an empty string when the key is absent, and blank history
                    // becomes null, so that tab reloads from its URL.
                    String history = savedTab.optString("history");
                    if (StringChecks.isBlank(history)) {
                        history = null;
                    }
                    records.add(new TabRecord(id, url, history));
                }

                HashSet ids = new HashSet();
                for (Object record : records) {
                    ids.add(((TabRecord) record).id);
                }
                // Duplicate ids collapse in the set, making it smaller than the list.
                if (ids.size() != records.size()) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                int nextId = savedRoot.getInt("nextId");
                int maxId = 0;
                for (Object record : records) {
                    int number = Integer.parseInt(StringChecks.removePrefix(((TabRecord) record).id, "tab-"));
                    if (maxId < number) {
                        maxId = number;
                    }
                }
                // nextId must exceed every restored number so that new tabs cannot reuse an id;
                // for example, tabs tab-2 and tab-5 need a nextId of at least 6.
                if (nextId <= maxId) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                String activeId = savedRoot.getString("activeId");
                boolean activeKnown = false;
                for (Object record : records) {
                    if (((TabRecord) record).id.equals(activeId)) {
                        activeKnown = true;
                        break;
                    }
                }
                if (!activeKnown) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                restoredSnapshot = new TabSnapshot(records, activeId, nextId);
            }
        } catch (Exception e) {
            restoredSnapshot = null;
        }

        // Tabs are recreated in saved order under their saved ids, so they do not consume
        // nextTabId.
        if (restoredSnapshot != null) {
            nextTabId = restoredSnapshot.nextId;
            ArrayList tabs = restoredSnapshot.tabs;

            int i = 0;
            while (i < tabs.size()) {
                Object item = tabs.get(i);
                i++;
                TabRecord record = (TabRecord) item;
                WebView restoredTab = createTab(record.id);

                TabPrefs prefs2 = (TabPrefs) prefsHolder.get();
                prefs2.getClass();
                String encodedState = record.history;
                boolean result = false;

                // History is a Base64 (flag 2, NO_WRAP) parcel holding a Bundle for
                // WebView.restoreState. If it is absent, unreadable or not restored, the saved URL
                // is loaded instead.
                if (encodedState != null) {
                    Parcel parcel = Parcel.obtain();
                    parcel.getClass();
                    try {
                        byte[] bytes = Base64.decode(encodedState, 2);
                        parcel.unmarshall(bytes, 0, bytes.length);
                        parcel.setDataPosition(0);
                        Bundle bundle = parcel.readBundle(WebView.class.getClassLoader());
                        if (bundle != null) {
                            WebBackForwardList list = restoredTab.restoreState(bundle);
                            result = list != null;
                        }
                    } catch (Exception e) {
                        // Unreadable history falls back to loading the saved URL.
                    } finally {
                        // Recycling in finally returns the parcel to the pool even when decoding
                        // throws.
                        parcel.recycle();
                    }
                }

                if (!result) {
                    restoredTab.loadUrl(PhoneControlKind.normalizeUrl(record.url));
                }
            }

            String selectedTabId = restoredSnapshot.activeId;
            selectTab((WebView) MapUtils.getValue(tabsById, selectedTabId));

            // A non-blank initialUrl from the intent replaces the restored active tab's page,
            // except for one fixed default URL, which leaves the restored tabs as they were.
            String initialUrl = launchIntent.getStringExtra("initialUrl");
            if (initialUrl != null && !StringChecks.isBlank(initialUrl) && !initialUrl.equals("https://www.google.com")) {
                WebView active = activeView;
                active.getClass();
                active.loadUrl(PhoneControlKind.normalizeUrl(initialUrl));
            }
        } else {
            // Without a valid snapshot, one fresh tab opens on the intent's initialUrl after it
            // passes through normalizeUrl.
            WebView newTab = createTab(null);
            selectTab(newTab);
            newTab.loadUrl(PhoneControlKind.normalizeUrl(launchIntent.getStringExtra("initialUrl")));
        }

        connectControl();
    }

    /**
     * With both dimensions set, converts dp to pixels by display density, rounds, caps each side
     * at 8192 and pins the tab to the top-start corner; for example, 400 dp at density 2.75 gives
     * 1100 px. Otherwise the tab fills the container.
     */
    public FrameLayout.LayoutParams buildLayoutParams() {
        Integer widthObj = widthDp;
        if (widthObj != null && heightDp != null) {
            Integer w = widthObj;
            w.getClass();
            float widthF = w.intValue();
            Context context = appContext;
            int tinyIndex = Math.round(widthF * context.getResources().getDisplayMetrics().density);
            int physical = Math.min(8192, tinyIndex);

            Integer h = heightDp;
            h.getClass();
            int heightPhysical = Math.round(h.intValue() * context.getResources().getDisplayMetrics().density);
            int physicalHeight = Math.min(8192, heightPhysical);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(physical, physicalHeight);
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            return layoutParams;
        }

        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
