package prism4.ai.by.lawestro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import unnamed.AgentBrowserPresentation;
import unnamed.BrowserChromeClient;
import unnamed.LocalNetworkWebViewClient;
import unnamed.PluginCall;

/**
 * Runs the Agent Browser against the host's backend: control socket commands, live view, wake
 * pushes, tab persistence, tab policy, the command queue and idle shutdown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class AgentBrowserTest {
    private final List<String> lines = new ArrayList<>();
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(lines::add);
    }

    @After
    public void tearDown() {
        // busy is static, so it is reset after every test or a stalled page carries over into the
        // next.
        PageShadow.busy = false;
    }

    private PluginCall call(String method, String json) throws Exception {
        return host.call("AgentBrowser", method, new JSONObject(json));
    }

    /**
     * Polls for up to 15 s of real time, moving the shadow clock 50 ms per pass so timers fire;
     * fails if done never holds.
     */
    private void until(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            host.pump();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private AgentBrowserService service() {
        return host.service(AgentBrowserService.class);
    }

    /** Signs the page in, configures the account, and starts the browser; returns the start call. */
    private PluginCall start(String user) throws Exception {
        host.signIn(host.backend.origin(), user);
        host.call("CallNotifications", "configure", new JSONObject().put("userId", user).put("apiOrigin", host.backend.origin()));
        return restart("{\"initialUrl\":\"https://example.com\"}");
    }

    /** startBrowser; once started, waits for its control socket to open. */
    private PluginCall restart(String data) throws Exception {
        // Counts earlier opens so a restart waits for a new open rather than matching an old line.
        long opened = lines.stream().filter(l -> l.contains("\"control\":\"open\"")).count();
        PluginCall started = call("startBrowser", data);
        // A rejected start opens no socket, so waiting would only time out.
        if (!started.isRejected()) {
            until(() -> lines.stream().filter(l -> l.contains("\"control\":\"open\"")).count() > opened);
        }
        return started;
    }

    private void control(String frame) {
        assertTrue(host.backend.sendControl(frame));
    }

    /** The result the browser sends back for a request id on the control socket (waits for it). */
    private JSONObject result(String id) throws Exception {
        // One-element array so the lambda can hand the match back.
        JSONObject[] found = new JSONObject[1];
        until(() -> {
            for (String frame : host.backend.controlFrames) {
                try {
                    JSONObject json = new JSONObject(frame);
                    if (id.equals(json.optString("requestId"))) {
                        // A frame with this id but no result object throws and is skipped by the
                        // catch.
                        found[0] = json.getJSONObject("result");
                        return true;
                    }
                } catch (Exception ignored) {
                }
            }
            return false;
        });
        return found[0];
    }

    private JSONObject command(String id, String command) throws Exception {
        control("{\"type\":\"command.execute\",\"requestId\":\"" + id + "\",\"command\":" + command + "}");
        return result(id);
    }

    @Test
    public void statusStartAndStop() throws Exception {
        JSONObject status = call("getStatus", "{}").getResult();
        assertTrue(status.getBoolean("supported"));
        // Fixed prefix plus 32 lowercase hex digits.
        assertTrue(status.getString("deviceId").matches("android-browser-[0-9a-f]{32}"));
        assertFalse(status.getBoolean("running"));

        PluginCall started = start("ab-start");
        assertTrue(started.getResult().getBoolean("running"));
        assertEquals("tab-1", command("st-1", "{\"kind\":\"tabs\"}").getJSONArray("tabs").getJSONObject(0).getString("id"));
        AgentBrowserPresentation browser = service().browser;

        JSONObject stopped = call("stopBrowser", "{}").getResult();
        assertFalse(stopped.getBoolean("running"));
        until(() -> host.backend.controlFrames.contains("{\"type\":\"browser.stopped\"}"));
        // The presentation kept from before the stop is marked invalid, so callbacks still holding
        // it return early.
        assertTrue(browser.surfaceInvalid);
        assertNull(service());
        assertFalse(call("getStatus", "{}").getResult().getBoolean("running"));
    }

    @Test
    public void startRefusedWithoutSignInOrWhileHidden() throws Exception {
        PluginCall unsigned = call("startBrowser", "{}");
        assertTrue(unsigned.errorMessage.startsWith("Sign in to"));
        host.visible(false);
        PluginCall hidden = start("ab-hidden");
        // Refused while hidden, and the reason stays in status as lastError.
        assertEquals("Open Prism to use its browser.", hidden.errorMessage);
        assertEquals("Open Prism to use its browser.", call("getStatus", "{}").getResult().getString("lastError"));
        assertNull(service());
    }

    @Test
    public void agentCommandsOverTheControlSocket() throws Exception {
        start("ab-agent");
        // 60 s is the largest ttl accepted; 60001 is ignored in a later test.
        control("{\"type\":\"browser.ownership\",\"owners\":[\"agent\"],\"ttlMs\":60000}");
        JSONObject navigated = command("ag-1", "{\"kind\":\"navigate\",\"url\":\"https://example.org/docs\"}");
        assertEquals("https://example.org/docs", navigated.getString("url"));
        // Refs number the page's elements from e1; e2 is the field typed into below.
        assertEquals("e2", navigated.getJSONArray("elements").getJSONObject(1).getString("ref"));
        JSONObject clicked = command("ag-2", "{\"kind\":\"click\",\"ref\":\"e1\"}");
        assertEquals("https://example.org/more", clicked.getString("url"));
        assertTrue(clicked.getBoolean("navigated"));
        assertEquals("weather", command("ag-3", "{\"kind\":\"type\",\"ref\":\"e2\",\"text\":\"weather\"}")
                .getJSONArray("elements").getJSONObject(1).getString("value"));
        assertEquals("Large", command("ag-4", "{\"kind\":\"select\",\"ref\":\"e3\",\"text\":\"Large\"}").getString("content"));
        assertEquals("example.org", command("ag-5", "{\"kind\":\"evaluate\",\"code\":\"document.title\"}").getString("content"));
        JSONObject tab = command("ag-6", "{\"kind\":\"openTab\",\"url\":\"https://example.net\"}");
        assertEquals(2, tab.getJSONArray("tabs").length());
        JSONObject shot = command("ag-7", "{\"kind\":\"screenshot\"}");
        assertEquals("image/jpeg", shot.getString("mimeType"));
        // A ref the current page does not have is reported as stale.
        assertEquals("Element ref is stale. Read browser state again before acting.",
                command("ag-8", "{\"kind\":\"click\",\"ref\":\"e9\"}").getString("error"));
        // closeTab without an id leaves one of the two tabs.
        assertEquals(1, command("ag-9", "{\"kind\":\"closeTab\"}").getJSONArray("tabs").length());
    }

    @Test
    public void liveViewTouchKeyboardAndToolbar() throws Exception {
        start("ab-live");
        host.call("AgentBrowser", "addListener", new JSONObject().put("eventName", "liveViewHitTest"));
        PluginCall opened = call("openLiveView", "{\"sessionId\":\"lv1\",\"left\":0,\"top\":100,\"width\":320,\"height\":300,\"viewportWidth\":320,\"viewportHeight\":414}");
        assertTrue(opened.getResult().getBoolean("opened"));
        assertNotNull(service().surface);
        assertEquals("https://example.com", opened.getResult().getJSONObject("state").getString("url"));
        // The app's view holds control: the agent is told to retry.
        assertTrue(command("lv-a", "{\"kind\":\"tabs\"}").getBoolean("retryable"));

        PluginCall navigate = call("commandLiveView", "{\"sessionId\":\"lv1\",\"command\":{\"kind\":\"navigate\",\"url\":\"https://example.org/a\"}}");
        assertEquals("https://example.org/a", navigate.getResult().getJSONObject("state").getString("url"));
        // Unknown kinds and non-web schemes such as file: are refused in the live view too.
        assertTrue(call("commandLiveView", "{\"sessionId\":\"lv1\",\"command\":{\"kind\":\"zoom\"}}").errorMessage.contains("unsupported"));
        assertTrue(call("commandLiveView", "{\"sessionId\":\"lv1\",\"command\":{\"kind\":\"navigate\",\"url\":\"file:///etc\"}}").isRejected());

        host.touch("down", 50, 206);
        // A touch down asks the app for a hit test as gesture 1; the touch is dispatched only once
        // the app answers.
        assertTrue(lines.stream().anyMatch(l -> l.contains("liveViewHitTest") && l.contains("\"gestureId\":1")));
        assertTrue(call("dispatchLiveViewTouch", "{\"sessionId\":\"lv1\",\"gestureId\":1,\"focus\":true}").getResult().getBoolean("dispatched"));
        host.touch("up", 50, 206);
        // With focus given, the keyboard text reaches the page's field through the input
        // connection.
        host.keyboard("hello", 0);
        assertEquals("hello", ((PageShadow) Shadow.extract(service().browser.activeView)).fieldText());

        // A gesture nobody answers within 250 ms is dropped.
        host.touch("down", 50, 206);
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        host.pump();
        assertFalse(call("dispatchLiveViewTouch", "{\"sessionId\":\"lv1\",\"gestureId\":2,\"focus\":true}").getResult().getBoolean("dispatched"));

        // The plugin is looked up on the bridge to check that closing releases both its view and
        // its live request.
        AgentBrowserPlugin plugin = (AgentBrowserPlugin) host.activity.getBridge().getPlugins().stream()
                .filter(p -> p instanceof AgentBrowserPlugin).findFirst().get();
        assertTrue(call("closeLiveView", "{\"sessionId\":\"lv1\"}").getResult().getBoolean("closed"));
        assertNull(plugin.textureView);
        assertNull(plugin.liveRequest);
    }

    @Test
    public void keepAliveWhileHiddenAndPushWake() throws Exception {
        host.signIn(host.backend.origin(), "ab-push");
        host.call("CallNotifications", "configure", new JSONObject().put("userId", "ab-push").put("apiOrigin", host.backend.origin()));
        host.visible(false);
        long now = System.currentTimeMillis();
        // Times are strings because WakeRequests parses them from text; the window is one minute.
        JSONObject push = new JSONObject().put("type", "prism.browser").put("version", "1").put("requestId", "w1")
                .put("issuedAt", String.valueOf(now)).put("expiresAt", String.valueOf(now + 60000));
        // A copy addressed to another user starts nothing.
        host.push(new JSONObject(push.toString()).put("userId", "someone-else"));
        assertNull(service());
        host.push(push.put("userId", "ab-push"));
        // Waits until the service runs and its browser has a socket.
        until(() -> service() != null && service().browser.socket != null);
        assertTrue(service().foreground);
        assertTrue(service().wakeLock.isHeld());
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The foreground notification is the only active one, with id 7402.
        assertEquals(7402, manager.getActiveNotifications()[0].getId());

        // Ownership keeps it alive past the 20 s start grace; when it runs out, the idle check closes the browser.
        control("{\"type\":\"browser.ownership\",\"owners\":[\"a\"],\"ttlMs\":40000}");
        command("ka-1", "{\"kind\":\"tabs\"}");
        // 30 s is past the 20 s grace but still inside the 40 s ownership.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        host.pump();
        assertNotNull(service());
        // 41 s in total: ownership has run out, so the idle check closes the browser and its
        // notification goes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        host.pump();
        assertNull(service());
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void tabsPersistAndInvalidSavesAreIgnored() throws Exception {
        start("ab-tabs");
        command("tp-1", "{\"kind\":\"openTab\",\"url\":\"https://example.net/x\"}");
        call("stopBrowser", "{}");
        until(() -> service() == null);
        // Restarting without initialUrl restores the saved tabs, including which one was active.
        restart("{}");
        JSONObject tabs = command("tp-2", "{\"kind\":\"tabs\"}");
        assertEquals(2, tabs.getJSONArray("tabs").length());
        assertEquals("https://example.net/x", tabs.getJSONArray("tabs").getJSONObject(1).getString("url"));
        assertTrue(tabs.getJSONArray("tabs").getJSONObject(1).getBoolean("active"));

        // Saves that break a rule (duplicate ids, nextId not past them, unknown active tab, bad id) give one fresh tab.
        android.content.SharedPreferences store = ((unnamed.TabPrefs) service().browser.prefsHolder.get()).preferences;
        call("stopBrowser", "{}");
        until(() -> service() == null);
        // In order: tab-1 twice; nextId 4 not past tab-4; activeId tab-2 absent; tab-01 as the bad
        // id; no tabs at all.
        String[] bad = {
            "{\"tabs\":[{\"id\":\"tab-1\",\"url\":\"https://a.example/\"},{\"id\":\"tab-1\",\"url\":\"https://b.example/\"}],\"activeId\":\"tab-1\",\"nextId\":2}",
            "{\"tabs\":[{\"id\":\"tab-4\",\"url\":\"https://a.example/\"}],\"activeId\":\"tab-4\",\"nextId\":4}",
            "{\"tabs\":[{\"id\":\"tab-1\",\"url\":\"https://a.example/\"}],\"activeId\":\"tab-2\",\"nextId\":3}",
            "{\"tabs\":[{\"id\":\"tab-01\",\"url\":\"https://a.example/\"}],\"activeId\":\"tab-01\",\"nextId\":3}",
            "{\"tabs\":[],\"activeId\":\"tab-1\",\"nextId\":3}"};
        for (int i = 0; i < bad.length; i++) {
            // commit writes synchronously, so the save is in place before restart reads it.
            store.edit().putString("tabs", bad[i]).commit();
            restart("{}");
            JSONObject fresh = command("tp-bad-" + i, "{\"kind\":\"tabs\"}");
            assertEquals(bad[i], 1, fresh.getJSONArray("tabs").length());
            assertTrue(bad[i], fresh.getJSONArray("tabs").getJSONObject(0).getString("url").contains("google"));
            call("stopBrowser", "{}");
            until(() -> service() == null);
        }
    }

    @Test
    public void tabPolicyBlocksPrivateNetworksSchemesPermissionsAndCapsPopups() throws Exception {
        start("ab-policy");
        AgentBrowserPresentation browser = service().browser;
        WebView tab = browser.activeView;
        LocalNetworkWebViewClient client = new LocalNetworkWebViewClient(browser);
        // Private ranges, .local, localhost and IPv6 loopback: subresources get 403 and
        // navigations are blocked.
        for (String url : new String[] {"http://192.168.1.1/", "http://10.0.0.2/x", "http://printer.local/", "http://localhost:8080/", "http://[::1]/"}) {
            assertEquals(url, 403, client.shouldInterceptRequest(tab, request(url)).getStatusCode());
            assertTrue(url, client.shouldOverrideUrlLoading(tab, request(url)));
        }
        // null lets WebView load the public https URL normally.
        assertNull(client.shouldInterceptRequest(tab, request("https://example.com/")));
        assertFalse(client.shouldOverrideUrlLoading(tab, request("https://example.com/")));
        // intent: links are kept from loading, while data: is left to WebView.
        assertTrue(client.shouldOverrideUrlLoading(tab, request("intent://scan#Intent;end")));
        assertFalse(client.shouldOverrideUrlLoading(tab, request("data:text/plain,hi")));

        // The page's camera button, file input and download link: the tab's clients refuse each.
        PageShadow page = Shadow.extract(tab);
        command("tp-cam", "{\"kind\":\"click\",\"ref\":\"e4\"}");
        assertTrue(page.bodyText().endsWith("Camera access was denied."));
        command("tp-file", "{\"kind\":\"click\",\"ref\":\"e5\"}");
        assertTrue(page.bodyText().endsWith("No file was chosen."));
        command("tp-get", "{\"kind\":\"click\",\"ref\":\"e8\"}");
        assertTrue(lines.stream().anyMatch(l -> l.contains("A download was blocked")));

        BrowserChromeClient chrome = new BrowserChromeClient(browser);
        // Popups become hidden tabs, the active one keeps focus, and the 33rd is refused.
        for (int i = browser.webViews.size(); i < 32; i++) {
            Message message = Message.obtain(new android.os.Handler(android.os.Looper.getMainLooper()), 0, tab.new WebViewTransport());
            assertTrue(chrome.onCreateWindow(tab, false, true, message));
        }
        host.pump();
        assertEquals(tab, browser.activeView);
        // At 32 tabs the next popup is refused and the count stays at 32.
        assertFalse(chrome.onCreateWindow(tab, false, true, Message.obtain(null, 0, tab.new WebViewTransport())));
        assertEquals(32, browser.webViews.size());
    }

    /**
     * A main-frame GET with a gesture, so only the URL varies between checks.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void commandQueueTimesOutCancelsAndRejectsBadInput() throws Exception {
        start("ab-queue");
        control("{\"type\":\"browser.ownership\",\"owners\":[\"a\"],\"ttlMs\":60000}");
        // A busy page holds q-1 running, so the later commands queue behind it.
        PageShadow.busy = true;
        control("{\"type\":\"command.execute\",\"requestId\":\"q-1\",\"command\":{\"kind\":\"state\"}}");
        control("{\"type\":\"command.execute\",\"requestId\":\"q-2\",\"command\":{\"kind\":\"state\"}}");
        control("{\"type\":\"command.execute\",\"requestId\":\"q-3\",\"command\":{\"kind\":\"tabs\"}}");
        // Reusing a pending id is answered with an error, while the queued q-1 carries on.
        control("{\"type\":\"command.execute\",\"requestId\":\"q-1\",\"command\":{\"kind\":\"tabs\"}}");
        assertEquals("Browser command request id is already pending.", result("q-1").getString("error"));
        // Cancelling the running command sends nothing for it and moves on; the next one times out after 55 s.
        control("{\"type\":\"command.cancel\",\"requestId\":\"q-1\"}");
        // Renews ownership and waits until it is applied, so the 56 s jump below stays inside it.
        long owned = service().lifecycleState.agentActiveUntil;
        control("{\"type\":\"browser.ownership\",\"owners\":[\"a\"],\"ttlMs\":60000}");
        until(() -> service().lifecycleState.agentActiveUntil != owned);
        // 56 s passes the 55 s command timeout for q-2.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(56));
        host.pump();
        PageShadow.busy = false;
        assertEquals("Android browser command timed out.", result("q-2").getString("error"));
        assertTrue(result("q-3").getBoolean("ok"));
        // The only frame naming q-1 is the duplicate error, since the cancelled run sent nothing.
        assertEquals(1, host.backend.controlFrames.stream().filter(f -> f.contains("\"q-1\"")).count());

        assertTrue(command("q-4", "{\"kind\":\"fly\"}").getString("error").contains("unsupported"));
        assertTrue(command("q-5", "{\"kind\":\"navigate\",\"url\":\"ftp://example.com/\"}").getString("error").startsWith("Navigation requires"));
        // Credentials in the URL are refused like a non-http scheme.
        assertTrue(command("q-6", "{\"kind\":\"navigate\",\"url\":\"https://user:pw@example.com/\"}").getString("error").startsWith("Navigation requires"));
        assertTrue(command("q-7", "{\"kind\":\"press\",\"key\":\"Control+Alt+Shift+Meta+A\"}").getString("error").contains("allowlist"));
        // A 100-wide viewport in mobile mode is answered with an error.
        assertTrue(command("q-8", "{\"kind\":\"setViewport\",\"width\":100,\"height\":800,\"deviceScaleFactor\":1,\"mode\":\"mobile\"}").has("error"));
        assertEquals("Android browser command is missing.", result2("q-9", "{\"type\":\"command.execute\",\"requestId\":\"q-9\"}"));
    }

    /**
     * Sends a raw frame and returns the error for id; used for a frame without a command.
     */
    private String result2(String id, String frame) throws Exception {
        control(frame);
        return result(id).getString("error");
    }

    @Test
    public void ownershipOutOfRangeIsIgnoredAndIdleClosesTheBrowser() throws Exception {
        start("ab-idle");
        // 60001 is above and 0 below the accepted ttl range, so neither sets agentActiveUntil.
        control("{\"type\":\"browser.ownership\",\"owners\":[\"a\"],\"ttlMs\":60001}");
        control("{\"type\":\"browser.ownership\",\"owners\":[\"a\"],\"ttlMs\":0}");
        // The round trip lets both ownership frames be handled before agentActiveUntil is read.
        command("id-1", "{\"kind\":\"tabs\"}");
        assertEquals(0, service().lifecycleState.agentActiveUntil);
        // Started by the app, no owner, no live view attached: closed when the 15 s start grace is over.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
        host.pump();
        assertNull(service());
    }
}
