package prism4.ai.by.lawestro;

import android.graphics.Picture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the web engine that Robolectric's WebView lacks (it renders nothing and runs no JavaScript). In the agent
 * browser's tabs, each loaded URL becomes one small page: a link (e1), a text field (e2), a select (e3), and elements that
 * ask the tab's clients what a page may do: a camera button (e4, a permission request), a file input (e5, a file chooser),
 * a popup link (e6, a new window at <origin>/popup), a close button (e7, window.close) and a download link (e8). Element en
 * stands 80n page pixels from the top of a 412 x 732 viewport. The page reports its load to the WebView's clients (asking
 * shouldInterceptRequest first, as the engine does) and puts it in the WebView's history, answers the scripts the agent
 * browser's commands evaluate the way that page would, gives its field (focused on load) an input connection, and acts on
 * a tap (an agent's click or a touch) on an element. Tapping the link loads <origin>/more.
 */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
    /**
     * Each pattern captures a JSON string literal from a command script, and string() decodes it.
     * TEXT and CODE accept escaped characters such as \" inside the quotes.
     */
    private static final Pattern REF = Pattern.compile("const ref = (\"e[0-9]+\")");
    private static final Pattern TEXT = Pattern.compile("const (?:text|requested|needle|pattern) = (\"(?:[^\"\\\\]|\\\\.)*\")");
    private static final Pattern CODE = Pattern.compile("\\(0, eval\\)\\((\"(?:[^\"\\\\]|\\\\.)*\")\\)");
    /**
     * In select scripts the ref is concatenated into an attribute selector instead of being
     * declared as a constant.
     */
    private static final Pattern SELECT_REF = Pattern.compile("agent-ref=\"' \\+ (\"e[0-9]+\")");

    /** A busy page: its scripts never answer (as a page stuck in a long task). */
    public static volatile boolean busy;

    @RealObject private WebView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Starts at 100 so a view never loaded reports itself done. load() drops it to 10 until the
     * posted load runs.
     */
    private int progress = 100;
    private String title = "";
    /**
     * Non-null while the current page is a block page. It holds the intercepted response's status
     * and reason, e.g. "403 Forbidden".
     */
    private String blocked;
    private String size = "Small";
    /** What the page last showed of a refused request (e.g. "Camera access was denied."). */
    private String said = "";
    private final Editable field = new SpannableStringBuilder();

    /** The text in the page's field (e2). */
    public String fieldText() {
        return field.toString();
    }

    /** The body text the page shows, or the block page's text. */
    public String bodyText() {
        return blocked != null ? blocked : title + ". This page stands in for " + getUrl() + ". More information" + said;
    }

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        // Only a new URL gets a history entry. reload, goBack and goForward reload getUrl()
        // without pushing one.
        pushEntryToHistory(url);
        load(url);
    }

    @Implementation
    protected void reload() {
        super.reload();
        load(getUrl());
    }

    @Implementation
    protected void goBack() {
        super.goBack();
        load(getUrl());
    }

    @Implementation
    protected void goForward() {
        super.goForward();
        load(getUrl());
    }

    /** Only the agent browser's tabs get the page; other WebViews (the app's own) keep Robolectric's plain shadow. */
    private boolean isTab() {
        return getWebViewClient() instanceof unnamed.LocalNetworkWebViewClient;
    }

    private void load(String url) {
        if (!isTab()) {
            return;
        }
        // The rest is posted to the main looper, so clients see the load only after the looper
        // runs, as they would with an asynchronous engine.
        progress = 10;
        main.post(() -> {
            // A view destroyed between the post and the run gets no callbacks.
            if (wasDestroyCalled()) {
                return;
            }
            // Every load starts a fresh page: empty field, no block, no refusal message.
            field.clear();
            blocked = null;
            said = "";
            WebViewClient client = getWebViewClient();
            if (client != null) {
                client.onPageStarted(view, url, null);
                // A non-null response turns the whole page into the block page, with no elements
                // and no input connection.
                WebResourceResponse response = client.shouldInterceptRequest(view, request(url));
                if (response != null) {
                    blocked = response.getStatusCode() + " " + response.getReasonPhrase();
                }
            }
            Uri uri = Uri.parse(String.valueOf(url));
            // The title is the URL's host. It is empty on a block page and for a URL without a
            // host, such as about:blank.
            title = blocked != null ? "" : uri.getHost() == null ? "" : uri.getHost();
            progress = 100;
            if (getWebChromeClient() != null) {
                getWebChromeClient().onReceivedTitle(view, title);
            }
            // Clients get onReceivedTitle before onPageFinished.
            if (client != null) {
                client.onPageFinished(view, url);
            }
        });
    }

    private WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** The engine sizes and places a WebView in the space its parent gives it (Robolectric's stays 0 x 0). */
    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        // getDefaultSize takes the spec's size for EXACTLY and AT_MOST and 0 for UNSPECIFIED.
        ReflectionHelpers.callInstanceMethod(View.class, view, "setMeasuredDimension",
                ClassParameter.from(int.class, View.getDefaultSize(0, widthSpec)), ClassParameter.from(int.class, View.getDefaultSize(0, heightSpec)));
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Goes straight to View's setFrame so getHeight() reflects layout. tapped() scales touches
        // by that height.
        return Shadow.directlyOn(view, View.class, "setFrame", ClassParameter.from(int.class, left), ClassParameter.from(int.class, top),
                ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
    }

    @Implementation
    protected int getProgress() {
        return progress;
    }

    @Implementation
    protected String getTitle() {
        return title;
    }

    @Implementation
    protected Picture capturePicture() {
        Picture picture = new Picture();
        picture.beginRecording(412, 1200);
        picture.endRecording();
        return picture;
    }

    @Implementation
    protected void postVisualStateCallback(long requestId, WebView.VisualStateCallback callback) {
        // The callback runs on a later main-looper turn, after anything already posted there, such
        // as a pending load.
        main.post(() -> callback.onComplete(requestId));
    }

    @Implementation
    protected InputConnection onCreateInputConnection(EditorInfo info) {
        // The keyboard gets no connection on other WebViews or on a block page.
        if (!isTab() || blocked != null) {
            return null;
        }
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.imeOptions = EditorInfo.IME_ACTION_SEARCH;
        return new BaseInputConnection(view, true) {
            @Override
            public Editable getEditable() {
                return field;
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // Only Delete acts, removing one character from the end. Every other key is
                // consumed and ignored.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL && field.length() > 0) {
                    field.delete(field.length() - 1, field.length());
                }
                return true;
            }
        };
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // The call still goes to Robolectric, so its record of the last script stays current.
        super.evaluateJavascript(script, callback);
        // For a busy page or a non-tab WebView, the callback is never called.
        if (!isTab() || busy) {
            return;
        }
        JSONObject answer;
        try {
            answer = answer(script);
        } catch (Exception e) {
            answer = null;
        }
        if (answer != null && callback != null) {
            // The engine hands a script's result over JSON-encoded, so the object arrives as a
            // quoted JSON string.
            String value = JSONObject.quote(answer.toString());
            main.post(() -> callback.onReceiveValue(value));
        }
    }

    /** A tap on the page: the element under the finger (in page pixels) does what it does in a browser. */
    @Implementation(methodName = "onTouchEvent")
    protected boolean tapped(MotionEvent event) {
        if (!isTab() || blocked != null || event.getActionMasked() != MotionEvent.ACTION_UP) {
            // Tabs consume every touch event, but only ACTION_UP acts. Other WebViews return
            // false.
            return isTab();
        }
        // Converts view pixels to the 732-pixel-high page. Example: view height 1464, touch at 320
        // gives page y 160, which is e2. An unmeasured view uses the raw y.
        float y = view.getHeight() > 0 ? event.getY() * 732 / view.getHeight() : event.getY();
        int element = Math.round(y / 80);
        // A tap counts only within 20 page pixels of 80n. y 150 rounds to 2 and is 10 off, so it
        // hits e2. y 130 also rounds to 2 but is 30 off, so it hits nothing.
        if (Math.abs(y - 80 * element) > 20) {
            return true;
        }
        // The page URL with its path set to "/", so "more" and "popup" append directly.
        String origin = Uri.parse(getUrl()).buildUpon().path("/").build().toString();
        WebChromeClient chrome = getWebChromeClient();
        switch (element) {
            // Posted, so the new load starts after this touch event has returned.
            case 1 -> main.post(() -> view.loadUrl(origin + "more"));
            case 4 -> chrome.onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
                // grant and deny only record the outcome, which bodyText() then shows.
                public void grant(String[] resources) { said = " Camera access was granted."; }
                public void deny() { said = " Camera access was denied."; }
            });
            // A null array means the chooser was cancelled.
            case 5 -> chrome.onShowFileChooser(view, (ValueCallback<Uri[]>) files -> said = files == null ? " No file was chosen." : " " + files.length + " file(s) chosen.",
                    new WebChromeClient.FileChooserParams() {
                        public int getMode() { return MODE_OPEN; }
                        public String[] getAcceptTypes() { return new String[0]; }
                        public boolean isCaptureEnabled() { return false; }
                        public CharSequence getTitle() { return null; }
                        public String getFilenameHint() { return null; }
                        public android.content.Intent createIntent() { return null; }
                    });
            case 6 -> {
                // The engine loads the popup into the WebView the client hands back, if it opens one.
                Message opened = Message.obtain(new Handler(Looper.getMainLooper(), message -> {
                    WebView popup = ((WebView.WebViewTransport) message.obj).getWebView();
                    if (popup != null) {
                        popup.loadUrl(origin + "popup");
                    }
                    return true;
                }), 0, view.new WebViewTransport());
                if (!chrome.onCreateWindow(view, false, true, opened)) {
                    said = " The popup was blocked.";
                }
            }
            case 7 -> chrome.onCloseWindow(view);
            // The arguments are URL, user agent, content disposition, MIME type and length in
            // bytes.
            case 8 -> getDownloadListener().onDownloadStart(origin + "report.pdf", "", "attachment; filename=report.pdf", "application/pdf", 1024);
            default -> { }
        }
        return true;
    }

    private static String string(Pattern pattern, String script) throws Exception {
        Matcher m = pattern.matcher(script);
        // Returns null when the pattern is absent. Otherwise JSONTokener decodes the literal's
        // escapes.
        return m.find() ? (String) new JSONTokener(m.group(1)).nextValue() : null;
    }

    private static JSONObject ok(Object content) throws Exception {
        return new JSONObject().put("ok", true).put("content", String.valueOf(content));
    }

    /** What the page's script returns, or null for a script this page doesn't know (it then never answers). */
    private JSONObject answer(String script) throws Exception {
        String ref = string(REF, script);
        if (ref == null) {
            ref = string(SELECT_REF, script);
        }
        // A script without a ref counts as known. Only e1 to e8 exist, so e9 and beyond are stale.
        boolean known = ref == null || ref.matches("e[1-8]");
        // The snapshot is checked before staleness, so it is answered whatever ref the script
        // holds.
        if (script.contains("const refAttribute")) {
            JSONArray elements = new JSONArray()
                    .put(new JSONObject().put("ref", "e1").put("role", "link").put("name", "More information"))
                    .put(new JSONObject().put("ref", "e2").put("role", "textbox").put("name", "Search").put("value", fieldText()))
                    .put(new JSONObject().put("ref", "e3").put("role", "combobox").put("name", "Size").put("value", size))
                    .put(new JSONObject().put("ref", "e4").put("role", "button").put("name", "Use camera"))
                    .put(new JSONObject().put("ref", "e5").put("role", "button").put("name", "Upload a file"))
                    .put(new JSONObject().put("ref", "e6").put("role", "link").put("name", "Open in a new window"))
                    .put(new JSONObject().put("ref", "e7").put("role", "button").put("name", "Close window"))
                    .put(new JSONObject().put("ref", "e8").put("role", "link").put("name", "Download report"));
            return new JSONObject().put("url", getUrl()).put("title", title).put("elements", blocked != null ? new JSONArray() : elements)
                    .put("viewport", new JSONObject().put("width", 412).put("height", 732))
                    .put("scroll", new JSONObject().put("x", 0).put("y", 0));
        }
        if (!known) {
            return new JSONObject().put("error", "Element ref is stale. Read browser state again before acting.");
        }
        if (script.contains("viewportWidth: innerWidth")) {
            // Element centres: x 100 and y 80n, e.g. e3 is at y 240.
            return new JSONObject().put("x", 100).put("y", 80 * Integer.parseInt(ref.substring(1))).put("viewportWidth", 412).put("viewportHeight", 732);
        }
        if (script.contains("Math.max(1,innerWidth)")) {
            return new JSONObject().put("width", 412).put("height", 732);
        }
        if (script.contains("window.scrollBy")) {
            return new JSONObject().put("ok", true);
        }
        if (script.contains("document.activeElement")) {
            // Typing always goes to the field, whatever element the script names.
            field.append(string(TEXT, script));
            return new JSONObject().put("ok", true);
        }
        if (script.contains("element.focus()")) {
            if ("e2".equals(ref)) {
                // This marker means replace: the field is cleared before the text is added.
                // Otherwise the text is appended.
                if (script.contains("true ? text")) {
                    field.clear();
                }
                field.append(string(TEXT, script));
            }
            return new JSONObject().put("ok", true);
        }
        if (script.contains("HTMLSelectElement")) {
            if (!"e3".equals(ref)) {
                return new JSONObject().put("error", "Element is not a select control.");
            }
            String requested = string(TEXT, script);
            if (requested == null) {
                return ok(new JSONArray().put(new JSONObject().put("text", "Small").put("value", "s").put("selected", size.equals("Small")).put("disabled", false))
                        .put(new JSONObject().put("text", "Large").put("value", "l").put("selected", size.equals("Large")).put("disabled", false)));
            }
            if (!requested.matches("Small|s|Large|l")) {
                return new JSONObject().put("error", "Dropdown option was not found.");
            }
            // "Small" and "s" choose Small. "Large" and "l" choose Large.
            size = requested.startsWith("S") || requested.equals("s") ? "Small" : "Large";
            return ok(size);
        }
        if (script.contains("const names")) {
            String selector = script.contains("querySelectorAll(\"a\")") ? "a" : script.contains("querySelectorAll(\"input\")") ? "input" : "";
            JSONArray found = new JSONArray();
            if (selector.equals("a")) {
                found.put(new JSONObject().put("tag", "a").put("text", "More information"));
            } else if (selector.equals("input")) {
                found.put(new JSONObject().put("tag", "input").put("text", ""));
            }
            return ok(found);
        }
        if (script.contains("const haystack") || script.contains("createTreeWalker")) {
            String needle = string(TEXT, script);
            // A case-insensitive search of bodyText(), which is the block text on a block page.
            boolean found = bodyText().toLowerCase().contains(needle.toLowerCase());
            if (script.contains("createTreeWalker")) {
                return ok(found ? bodyText() : "Text was not found on the page.");
            }
            return ok(found ? new JSONArray().put(needle) : new JSONArray());
        }
        if (script.contains("(0, eval)(")) {
            String code = string(CODE, script).trim();
            if (code.equals("document.title")) {
                return ok(title);
            }
            if (code.equals("location.href")) {
                return ok(getUrl());
            }
            return new JSONObject().put("error", "The page stand-in evaluates only document.title and location.href.");
        }
        // Returning null means the callback is never called, as with a busy page.
        return null;
    }
}
