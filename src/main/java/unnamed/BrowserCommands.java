/*
 * Commands enter through enqueue, which rejects blank or duplicate ids and appends the rest to a
 * first-in-first-out deque. startNext takes one command at a time, arms a 55-second delayed
 * runnable on the handler and lets execute dispatch on the payload's kind. A branch either
 * completes at once through completeActive or leaves the command active while a WebView script, a
 * delayed poll or an executor task runs. Those later steps carry the command id, and isActive
 * tells them whether their command is still the current one. finish ends the active command: it
 * cancels the timer, clears activeCommand, sends the result unless the id was cancelled or the
 * object is closed, and then starts the next command. collectSnapshot tags visible interactive
 * elements with a ref attribute, and the ref-based actions (click, type, select, dropdownOptions)
 * clear every tag once their target is found, so a fresh state read is needed before the next
 * ref-based action.
 */
package unnamed;

import android.graphics.Picture;
import android.os.Handler;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

// Queues browser commands and runs them one at a time against the presentation's WebView tabs.
public final class BrowserCommands {
  /**
   * Allows up to three modifiers, each followed by '+', then one named key, F1 to F12, or a single
   * letter or digit, anchored at both ends. For example "Control+Shift+A" and "F12" match, while
   * "F13", "Control+" and four stacked modifiers do not. Modifiers are not checked for repeats, so
   * "Shift+Shift+A" also matches.
   */
  public static final Pattern KEY_PATTERN =
      Pattern.compile(
          "^(?:(?:Control|Meta|Alt|Shift)\\+){0,3}(?:Enter|Tab|Escape|Backspace|Delete|Space|Arrow(?:Up|Down|Left|Right)|Page(?:Up|Down)|Home|End|F(?:[1-9]|1[0-2])|[A-Za-z0-9])$");
  /**
   * Describes the ref shape that collectSnapshot assigns: the letter e followed by one to three
   * digits, as in e1 to e200.
   */
  public static final Pattern REF_PATTERN = Pattern.compile("e[0-9]{1,3}");
  /**
   * Used to post the per-command timeout, the delayed viewport replies and the 200 ms and 100 ms
   * load and tab polls.
   */
  public final Handler handler;
  public final BrowserTabList browser;
  /**
   * Being single-threaded, it runs screenshot tasks one after another and never in parallel.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Holds commands waiting behind activeCommand in arrival order. enqueue keeps ids unique across
   * this deque and the active command.
   */
  public final ArrayDeque<BrowserCommand> pendingCommands = new ArrayDeque<>();
  /**
   * Holds ids of active commands that were cancelled. finish removes the id and, when the removal
   * succeeds, skips sending that command's result.
   */
  public final HashSet<String> cancelledIds = new HashSet<>();
  /**
   * Holds the single running command, or null when idle. startNext refuses to start another while
   * this is set.
   */
  public BrowserCommand activeCommand;
  /**
   * Holds the timeout runnable armed for activeCommand, so that finish can remove it from the
   * handler.
   */
  public ExecuteRunnable timeout;
  /**
   * Once true, enqueue drops commands without replying, startNext starts nothing, isActive reports
   * false, and finish sends no results.
   */
  public boolean closed;
  /**
   * Holds the width, height, mode and scale from the last setViewport. resetViewport sets it back
   * to null.
   */
  public JSONObject viewport;

  public BrowserCommands(Handler handler, BrowserTabList browser) {
    this.handler = handler;
    this.browser = browser;
  }

  /**
   * Null or blank ids are ignored, and an id that is neither queued nor running changes nothing.
   */
  public final void cancelCommand(String commandId) {
    if (commandId == null || StringChecks.isBlank(commandId)) {
      return;
    }
    // Queued copies are dropped without any reply being sent for them.
    pendingCommands.removeIf(command -> commandId.equals(command.id));
    BrowserCommand active = activeCommand;
    if (active != null && commandId.equals(active.id)) {
      // finish removes this mark again and skips sending, so the cancellation result passed next
      // is not delivered. Any callbacks that arrive later fail isActive and are dropped.
      cancelledIds.add(commandId);
      finish(commandId, EmojiInitCallback.errorResult("Android browser command was cancelled."));
    }
  }

  /**
   * The callback's presentation is used only for the immediate rejections here. Accepted commands
   * reply later through the presentation stored in the queued BrowserCommand.
   */
  public final void enqueue(String id, JSONObject payload, CommandCompletion callback) {
    AgentBrowserPresentation presentation = callback.presentation;
    // A closed instance drops the command without sending any result.
    if (closed) {
      return;
    }
    if (id == null || StringChecks.isBlank(id)) {
      // A null id is answered under the empty string, because sendResult needs some id to reply
      // under.
      presentation.sendResult(id == null ? "" : id, EmojiInitCallback.errorResult("Browser command is invalid."));
      return;
    }
    BrowserCommand active = activeCommand;
    // The id is checked against both the running command and every queued one, since either kind
    // of clash would make two results share one id.
    if ((active != null && id.equals(active.id))
        || pendingCommands.stream().anyMatch(command -> id.equals(command.id))) {
      presentation.sendResult(id, EmojiInitCallback.errorResult("Browser command request id is already pending."));
      return;
    }
    // startNext does nothing if another command is still running, so the new command simply waits
    // its turn.
    pendingCommands.addLast(new BrowserCommand(id, payload, callback));
    startNext();
  }

  public final void startNext() {
    if (closed || activeCommand != null) {
      return;
    }
    // pollFirst returns null on an empty deque, which leaves the queue idle.
    activeCommand = pendingCommands.pollFirst();
    if (activeCommand == null) {
      return;
    }
    // The timer must be armed before execute runs. A branch that finishes synchronously calls
    // finish, which removes this timer and may already start and arm the next command. If the
    // timer were armed afterward, it would overwrite that newer timer and outlive its own command.
    timeout = new ExecuteRunnable(this, activeCommand.id, (byte) 0);
    handler.postDelayed(timeout, 55_000);
    try {
      execute(activeCommand.payload);
    } catch (Throwable exception) {
      completeActive(EmojiInitCallback.errorResult(EmojiInitCallback.errorMessage(exception)));
    }
  }

  /**
   * Each case either finishes the command directly or hands off to an asynchronous step that
   * finishes it later. An unknown kind falls to the default case, which replies with an error.
   */
  public final void execute(JSONObject payload) {
    String kind = EmojiInitCallback.readString(payload, "kind", 64, true);
    switch (kind) {
      case "state" -> sendState(null);
      // With fullPage set, the WebView captures its whole picture. Otherwise only the currently
      // visible area is recorded into a new Picture.
      case "screenshot" -> {
        String commandId = activeCommandId();
        boolean fullPage = EmojiInitCallback.readBoolean(payload, "fullPage", false);
        WebView view = activeWebView();
        Picture picture;
        if (fullPage) {
          picture = view.capturePicture();
        } else {
          // Both sizes are raised to at least 1, so a view that has not been laid out yet (size 0)
          // still gets a valid recording size.
          int width = Math.max(1, view.getWidth());
          int height = Math.max(1, view.getHeight());
          picture = new Picture();
          view.draw(picture.beginRecording(width, height));
          picture.endRecording();
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        // Sizes are multiplied as long to avoid int overflow: 50,000 × 50,000 is 2.5 billion,
        // which would wrap in int. For example, 4,000 × 6,000 = 24,000,000 passes, while 4,000 ×
        // 6,001 is rejected.
        if (width <= 0
            || height <= 0
            || (long) width * height > 24_000_000L) {
          completeActive(EmojiInitCallback.errorResult("Screenshot dimensions are outside the Android safety limit."));
          return;
        }
        // This branch does not finish the command; it stays active while the task runs on the
        // executor.
        executor.execute(new ScreenshotTask(this, commandId, picture, width, height, (byte) 1));
      }
      // JSONObject.quote produces a double-quoted JavaScript string literal, which the script
      // joins into the attribute selector. Each option's text and value is cut to 2,000
      // characters, and the whole serialized list to 32,000.
      case "dropdownOptions" ->
          runScript(
              String.format(
                  Locale.ROOT,
                  """
                  (function(){
                    try {
                      const element = document.querySelector('[data-prism-agent-ref="' + %s + '"]');
                      if (!element) return JSON.stringify({error:'Element ref is stale. Read browser state again before acting.'});
                      if (!(element instanceof HTMLSelectElement)) return JSON.stringify({error:'Element is not a select control.'});
                      document.querySelectorAll('[data-prism-agent-ref]').forEach(
                        candidate => candidate.removeAttribute('data-prism-agent-ref')
                      );
                      const options = Array.from(element.options).map(option => ({
                        text:String(option.text || '').slice(0,2000),
                        value:String(option.value || '').slice(0,2000),
                        selected:Boolean(option.selected),
                        disabled:Boolean(option.disabled)
                      }));
                      return JSON.stringify({ok:true, content:JSON.stringify(options).slice(0,32000)});
                    } catch (error) {
                      return JSON.stringify({error:String(error && error.message || error).slice(0,1000)});
                    }
                  })()
                  """,
                  JSONObject.quote(EmojiInitCallback.readRef(payload))));
      // The script first looks for an option whose text or value equals the request exactly, and
      // only then for one whose text contains it. For example, with options "Navy Blue" and
      // "Blue", a request of "Blue" picks "Blue". Input and change events are then fired so that
      // page listeners see the new value.
      case "select" -> {
        String reference = EmojiInitCallback.readRef(payload);
        String text = EmojiInitCallback.readString(payload, "text", 2_000, false);
        runScript(
            String.format(
                Locale.ROOT,
                """
                (function(){
                  try {
                    const element = document.querySelector('[data-prism-agent-ref="' + %s + '"]');
                    if (!element) return JSON.stringify({error:'Element ref is stale. Read browser state again before acting.'});
                    if (!(element instanceof HTMLSelectElement)) return JSON.stringify({error:'Element is not a select control.'});
                    const requested = %s;
                    const options = Array.from(element.options);
                    const option = options.find(candidate => candidate.text === requested || candidate.value === requested)
                      || options.find(candidate => candidate.text.includes(requested));
                    if (!option) return JSON.stringify({error:'Dropdown option was not found.'});
                    element.value = option.value;
                    element.dispatchEvent(new Event('input', {bubbles:true}));
                    element.dispatchEvent(new Event('change', {bubbles:true}));
                    document.querySelectorAll('[data-prism-agent-ref]').forEach(
                      candidate => candidate.removeAttribute('data-prism-agent-ref')
                    );
                    return JSON.stringify({ok:true, content:String(option.text).slice(0,2000)});
                  } catch (error) {
                    return JSON.stringify({error:String(error && error.message || error).slice(0,1000)});
                  }
                })()
                """,
                JSONObject.quote(reference),
                JSONObject.quote(text)));
      }
      // The script only measures the page's innerWidth and innerHeight, each at least 1. The
      // requested x and y travel with the view inside ClickCoordinatesCallback.
      case "clickCoordinates" -> {
        double x = EmojiInitCallback.readDouble("x", payload);
        double y = EmojiInitCallback.readDouble("y", payload);
        WebView view = activeWebView();
        evaluateScript(
            view,
            "JSON.stringify({width:Math.max(1,innerWidth),height:Math.max(1,innerHeight)})",
            new ClickCoordinatesCallback(this, x, y, view));
      }
      case "scroll" -> {
        // Each delta is clamped to ±5,000 and rounded before being written into the script. For
        // example, 7200.4 becomes 5000, and -12.6 becomes -13.
        double dx = Math.max(-5_000, Math.min(5_000, EmojiInitCallback.readDouble("deltaX", payload)));
        double dy = Math.max(-5_000, Math.min(5_000, EmojiInitCallback.readDouble("deltaY", payload)));
        WebView view = activeWebView();
        evaluateScript(
            view,
            "(function(){window.scrollBy(" + Math.round(dx) + "," + Math.round(dy) + ");return JSON.stringify({ok:true});})()",
            new ScriptResultCallback(this, true, view));
      }
      // The normalized URL is loaded first, and awaitLoad then polls until progress reaches 100
      // before replying.
      case "navigate" -> {
        String url = CoroutineUtilsHelper.normalizeNavigationUrl(EmojiInitCallback.readString(payload, "url", 8_192, true));
        WebView view = activeWebView();
        view.loadUrl(url);
        awaitLoad(view, null);
      }
      // Even when there is no history to go back to, awaitLoad still runs, so the reply is the
      // state of the current page after a poll. forward, by contrast, replies at once in that
      // case.
      case "back" -> {
        WebView view = activeWebView();
        if (view.canGoBack()) {
          view.goBack();
        }
        awaitLoad(view, null);
      }
      case "forward" -> {
        WebView view = activeWebView();
        if (view.canGoForward()) {
          view.goForward();
          awaitLoad(view, null);
        } else {
          sendState(null);
        }
      }
      case "reload" -> {
        WebView view = activeWebView();
        view.reload();
        awaitLoad(view, null);
      }
      // A missing url opens about:blank, and a given one is normalized like navigate's. The new
      // tab is selected before loading, so activeWebView refers to it during the wait.
      case "openTab" -> {
        String url = EmojiInitCallback.readOptionalString(payload, "url", 8_192, true);
        if (url == null) {
          url = "about:blank";
        } else {
          url = CoroutineUtilsHelper.normalizeNavigationUrl(url);
        }
        AgentBrowserPresentation presentation = browser.presentation;
        WebView view = presentation.createTab(null);
        presentation.selectTab(view);
        view.loadUrl(url);
        awaitTab(view);
      }
      case "switchTab" -> {
        String id = EmojiInitCallback.readString(payload, "tabId", 64, true);
        AgentBrowserPresentation presentation = browser.presentation;
        // Tabs are looked up by the caller's id in tabsById. The stored value is cast to WebView.
        WebView view = (WebView) presentation.tabsById.get(id);
        if (view == null) {
          ErrorReporter.rejectArgument("Tab does not exist.");
          return;
        }
        presentation.selectTab(view);
        awaitTab(view);
      }
      // tabId is optional here, and the WebView returned by closeTab is the one awaited.
      case "closeTab" -> awaitTab(browser.closeTab(EmojiInitCallback.readOptionalString(payload, "tabId", 64, true)));
      // This is the only tab command that replies synchronously: the tab descriptions are sent
      // without any wait.
      case "tabs" -> {
        JSONObject result = EmojiInitCallback.jsonOf("ok", Boolean.TRUE);
        EmojiInitCallback.put(result, "tabs", browser.describeTabs());
        completeActive(result);
      }
      case "setViewport" -> {
        int width = EmojiInitCallback.readInt(payload, "width", 240, 4_096);
        int height = EmojiInitCallback.readInt(payload, "height", 240, 4_096);
        double scale = EmojiInitCallback.readDouble("deviceScaleFactor", payload);
        // The range check is inclusive at both ends: 0.5 and 4 are accepted, while 0.49 and 4.01
        // are rejected.
        if (scale < 0.5 || scale > 4) {
          ErrorReporter.rejectArgument("deviceScaleFactor must be from 0.5 to 4.");
          return;
        }
        String mode = EmojiInitCallback.readString(payload, "mode", 16, true);
        if (!"desktop".equals(mode) && !"mobile".equals(mode)) {
          ErrorReporter.rejectArgument("Viewport mode must be desktop or mobile.");
          return;
        }
        viewport =
            EmojiInitCallback.jsonOf(
                "width", width,
                "height", height,
                "mode", mode,
                "deviceScaleFactor", scale);
        AgentBrowserPresentation presentation = browser.presentation;
        presentation.widthDp = width;
        presentation.heightDp = height;
        // Every tab gets freshly built layout params after widthDp and heightDp change, not only
        // the active tab.
        for (WebView tab : presentation.webViews) {
          tab.setLayoutParams(presentation.buildLayoutParams());
        }
        // The reply is deferred 200 ms on the handler. The current command id goes into
        // SwitchRunnable with ViewportCallback variant 1, while resetViewport passes variant 0.
        handler.postDelayed(new SwitchRunnable(this, activeCommandId(), new ViewportCallback(this, (byte) 1), (byte) 1), 200);
      }
      case "resetViewport" -> {
        viewport = null;
        AgentBrowserPresentation presentation = browser.presentation;
        presentation.widthDp = null;
        presentation.heightDp = null;
        for (WebView tab : presentation.webViews) {
          tab.setLayoutParams(presentation.buildLayoutParams());
        }
        handler.postDelayed(new SwitchRunnable(this, activeCommandId(), new ViewportCallback(this, (byte) 0), (byte) 1), 200);
      }
      // The optional attribute list is checked before use: at most 20 entries, each a non-blank
      // string of at most 64 characters. A number or null entry is rejected.
      case "findElements" -> {
        JSONArray names = payload.optJSONArray("attributes");
        if (names != null) {
          if (names.length() > 20) {
            ErrorReporter.rejectArgument("attributes has too many values.");
            return;
          }
          for (int index = 0; index < names.length(); index++) {
            Object value = names.opt(index);
            if (!(value instanceof String)
                || StringChecks.isBlank((String) value)
                || ((String) value).length() > 64) {
              ErrorReporter.rejectArgument("attributes contains an invalid name.");
              return;
            }
          }
        }
        String selector = EmojiInitCallback.readString(payload, "selector", 2_000, true);
        int limit = EmojiInitCallback.readInt(payload, "maxResults", 1, 100);
        boolean includeText = EmojiInitCallback.readBoolean(payload, "includeText", true);
        String nameArray;
        if (names == null) {
          nameArray = "[]";
        } else {
          // JSONArray.toString yields a JSON array of strings, which is also a valid JavaScript
          // array literal.
          nameArray = names.toString();
        }
        // Locale.ROOT keeps %d free of locale digits or grouping separators, so the number stays
        // valid JavaScript. A boolean formatted with %s prints true or false, which the script
        // reads as a literal.
        runScript(
            String.format(
                Locale.ROOT,
                """
                (function(){
                  try {
                    const names = %s;
                    const results = [];
                    for (const element of document.querySelectorAll(%s)) {
                      if (results.length >= %d) break;
                      const item = {tag:String(element.tagName || '').toLowerCase()};
                      if (%s) item.text = String(element.innerText || element.textContent || '').replace(/ +/g,' ').trim().slice(0,2000);
                      if (names.length) {
                        item.attributes = {};
                        for (const name of names) {
                          const value = element.getAttribute(name);
                          if (value !== null) item.attributes[name] = String(value).slice(0,2000);
                        }
                      }
                      results.push(item);
                    }
                    return JSON.stringify({ok:true, content:JSON.stringify(results).slice(0,32000)});
                  } catch (error) {
                    return JSON.stringify({error:String(error && error.message || error).slice(0,1000)});
                  }
                })()
                """,
                nameArray,
                JSONObject.quote(selector),
                limit,
                includeText));
      }
      // The format arguments must follow the placeholder order in the script exactly: scope flag,
      // quoted scope, pattern, regex flag, case flag, then limits and context for the regex path,
      // and the case flags, limit and context again for the plain path. An absent scope becomes ""
      // but is skipped because its flag is false.
      case "searchPage" -> {
        int contextChars = EmojiInitCallback.readInt(payload, "contextChars", 0, 2_000);
        int maxResults = EmojiInitCallback.readInt(payload, "maxResults", 1, 100);
        String scope = EmojiInitCallback.readOptionalString(payload, "cssScope", 2_000, false);
        String pattern = EmojiInitCallback.readString(payload, "pattern", 4_000, false);
        boolean regular = EmojiInitCallback.readBoolean(payload, "regex", false);
        boolean sensitive = EmojiInitCallback.readBoolean(payload, "caseSensitive", false);
        // Each match is returned with contextChars of text on both sides. For example, with
        // contextChars 5, a three-character match at index 20 yields source.slice(15, 28). An
        // empty regex match moves lastIndex forward by one so the loop cannot stall. The plain
        // search moves offset past each hit, so "aa" in "aaaa" gives two matches, at 0 and 2.
        runScript(
            String.format(
                Locale.ROOT,
                """
                (function(){
                  try {
                    const root = %s ? document.querySelector(%s) : (document.body || document.documentElement);
                    if (!root) return JSON.stringify({error:'CSS scope did not match an element.'});
                    const source = String(root.innerText || root.textContent || '');
                    const pattern = %s;
                    const matches = [];
                    if (%s) {
                      const expression = new RegExp(pattern, %s ? 'g' : 'gi');
                      let match;
                      while ((match = expression.exec(source)) && matches.length < %d) {
                        const start = Math.max(0, match.index - %d);
                        const end = Math.min(source.length, match.index + Math.max(1, match[0].length) + %d);
                        matches.push(source.slice(start, end).replace(/ +/g, ' ').trim());
                        if (match[0].length === 0) expression.lastIndex += 1;
                      }
                    } else {
                      const haystack = %s ? source : source.toLocaleLowerCase();
                      const needle = %s ? pattern : pattern.toLocaleLowerCase();
                      let offset = 0;
                      while (matches.length < %d) {
                        const index = haystack.indexOf(needle, offset);
                        if (index < 0) break;
                        const start = Math.max(0, index - %d);
                        const end = Math.min(source.length, index + Math.max(1, needle.length) + %d);
                        matches.push(source.slice(start, end).replace(/ +/g, ' ').trim());
                        offset = index + Math.max(1, needle.length);
                      }
                    }
                    return JSON.stringify({ok:true, content:JSON.stringify(matches).slice(0,32000)});
                  } catch (error) {
                    return JSON.stringify({error:String(error && error.message || error).slice(0,1000)});
                  }
                })()
                """,
                scope != null,
                JSONObject.quote(scope == null ? "" : scope),
                JSONObject.quote(pattern),
                regular,
                sensitive,
                maxResults,
                contextChars,
                contextChars,
                sensitive,
                sensitive,
                maxResults,
                contextChars,
                contextChars));
      }
      // The script stops at the first text node that contains the needle, ignoring case, and
      // scrolls that node's parent into view. A miss still returns ok with a message as the
      // content, rather than an error.
      case "findText" ->
          runScript(
              String.format(
                  Locale.ROOT,
                  """
                  (function(){
                    try {
                      const needle = %s.toLocaleLowerCase();
                      const walker = document.createTreeWalker(document.body || document.documentElement, NodeFilter.SHOW_TEXT);
                      let node;
                      while ((node = walker.nextNode())) {
                        const value = String(node.nodeValue || '').replace(/ +/g, ' ').trim();
                        if (!value.toLocaleLowerCase().includes(needle)) continue;
                        const parent = node.parentElement;
                        if (parent) parent.scrollIntoView({block:'center', inline:'nearest'});
                        return JSON.stringify({ok:true, content:value.slice(0,32000)});
                      }
                      return JSON.stringify({ok:true, content:'Text was not found on the page.'});
                    } catch (error) {
                      return JSON.stringify({error:String(error && error.message || error).slice(0,1000)});
                    }
                  })()
                  """,
                  JSONObject.quote(EmojiInitCallback.readString(payload, "text", 4_000, false))));
      // The indirect (0, eval) call runs the code in global scope. A result that has a then method
      // is refused, because the script must return its answer synchronously.
      case "evaluate" ->
          runScript(
              String.format(
                  Locale.ROOT,
                  """
                  (function(){
                    try {
                      const value = (0, eval)(%s);
                      if (value && typeof value.then === 'function') {
                        return JSON.stringify({error:'Async JavaScript evaluation is unavailable in Android WebView.'});
                      }
                      let content;
                      if (typeof value === 'string') content = value;
                      else if (value === undefined) content = 'undefined';
                      else {
                        try { content = JSON.stringify(value); }
                        catch (_) { content = String(value); }
                      }
                      return JSON.stringify({ok:true, content:String(content).slice(0,32000)});
                    } catch (error) {
                      return JSON.stringify({error:String(error && error.message || error).slice(0,1000)});
                    }
                  })()
                  """,
                  JSONObject.quote(EmojiInitCallback.readString(payload, "code", 32_000, false))));
      // The script centres the element, measures its rectangle, clears every ref tag, and returns
      // the element's centre along with innerWidth and innerHeight. ClickResultCallback variant 0
      // takes over from there.
      case "click" -> {
        String reference = EmojiInitCallback.readRef(payload);
        WebView view = activeWebView();
        evaluateScript(
            view,
            String.format(
                Locale.ROOT,
                """
                (function(){
                  try {
                    const ref = %s;
                    const element = document.querySelector('[data-prism-agent-ref="' + ref + '"]');
                    if (!element) return JSON.stringify({error:'Element ref is stale. Read browser state again before acting.'});
                    element.scrollIntoView({block:'center', inline:'center'});
                    const rect = element.getBoundingClientRect();
                    document.querySelectorAll('[data-prism-agent-ref]').forEach(
                      candidate => candidate.removeAttribute('data-prism-agent-ref')
                    );
                    return JSON.stringify({
                      x: rect.left + rect.width / 2,
                      y: rect.top + rect.height / 2,
                      viewportWidth: innerWidth,
                      viewportHeight: innerHeight
                    });
                  } catch (error) {
                    return JSON.stringify({error:String(error && error.message || error).slice(0,1000)});
                  }
                })()
                """,
                JSONObject.quote(reference)),
            new ClickResultCallback(this, view, (byte) 0));
      }
      // A missing text becomes "". With clear true the new text replaces the content; with clear
      // false it is appended to the current value or textContent.
      case "type" -> {
        String reference = EmojiInitCallback.readRef(payload);
        String text = EmojiInitCallback.readOptionalString(payload, "text", 32_000, false);
        if (text == null) {
          text = "";
        }
        boolean clear = EmojiInitCallback.readBoolean(payload, "clear", true);
        WebView view = activeWebView();
        // For inputs and textareas, the script calls the value setter from the element prototype
        // instead of assigning. This bypasses any value property redefined on the element itself,
        // so the input event that follows reports the new value.
        evaluateScript(
            view,
            String.format(
                Locale.ROOT,
                """
                (function(){
                  try {
                    const ref = %s;
                    const text = %s;
                    const element = document.querySelector('[data-prism-agent-ref="' + ref + '"]');
                    if (!element) return JSON.stringify({error:'Element ref is stale. Read browser state again before acting.'});
                    document.querySelectorAll('[data-prism-agent-ref]').forEach(
                      candidate => candidate.removeAttribute('data-prism-agent-ref')
                    );
                    element.focus();
                    if (element.isContentEditable) {
                      element.textContent = %s ? text : String(element.textContent || '') + text;
                    } else {
                      const next = %s ? text : String(element.value || '') + text;
                      const prototype = element instanceof HTMLTextAreaElement
                        ? HTMLTextAreaElement.prototype
                        : element instanceof HTMLInputElement
                          ? HTMLInputElement.prototype
                          : null;
                      const setter = prototype && Object.getOwnPropertyDescriptor(prototype, 'value').set;
                      if (setter) setter.call(element, next); else element.value = next;
                    }
                    element.dispatchEvent(new InputEvent('input', {bubbles:true, inputType:'insertText', data:text}));
                    element.dispatchEvent(new Event('change', {bubbles:true}));
                    return JSON.stringify({ok:true});
                  } catch (error) {
                    return JSON.stringify({error:String(error && error.message || error).slice(0,1000)});
                  }
                })()
                """,
                JSONObject.quote(reference),
                JSONObject.quote(text),
                clear,
                clear),
            new ScriptResultCallback(this, true, view));
      }
      // The text is inserted at the focused field's selection, replacing the selected range. For
      // example, value "hello" with selection 1 to 3 and text "X" becomes "hXlo", with the cursor
      // left at 2. Contenteditable elements use execCommand insertText instead.
      case "typeFocused" -> {
        WebView view = activeWebView();
        evaluateScript(
            view,
            String.format(
                Locale.ROOT,
                """
                (function(){
                  try {
                    const text = %s;
                    const element = document.activeElement;
                    if (!element || element === document.body || element === document.documentElement) {
                      return JSON.stringify({error:'Tap a text field before typing.'});
                    }
                    if (element.isContentEditable) {
                      document.execCommand('insertText', false, text);
                    } else if (element instanceof HTMLInputElement || element instanceof HTMLTextAreaElement) {
                      const start = Number.isInteger(element.selectionStart) ? element.selectionStart : element.value.length;
                      const end = Number.isInteger(element.selectionEnd) ? element.selectionEnd : start;
                      const next = String(element.value || '').slice(0, start) + text + String(element.value || '').slice(end);
                      const prototype = element instanceof HTMLTextAreaElement
                        ? HTMLTextAreaElement.prototype
                        : HTMLInputElement.prototype;
                      const setter = Object.getOwnPropertyDescriptor(prototype, 'value').set;
                      if (setter) setter.call(element, next); else element.value = next;
                      const cursor = start + text.length;
                      element.setSelectionRange(cursor, cursor);
                    } else {
                      return JSON.stringify({error:'The focused element does not accept text.'});
                    }
                    element.dispatchEvent(new InputEvent('input', {bubbles:true, inputType:'insertText', data:text}));
                    return JSON.stringify({ok:true});
                  } catch (error) {
                    return JSON.stringify({error:String(error && error.message || error).slice(0,1000)});
                  }
                })()
                """,
                JSONObject.quote(EmojiInitCallback.readString(payload, "text", 8_192, false))),
            new ScriptResultCallback(this, false, view));
      }
      case "press" -> {
        String key = EmojiInitCallback.readString(payload, "key", 64, true);
        // Matching the whole allowlist first means every later token is a known modifier or a key
        // form handled below.
        if (!KEY_PATTERN.matcher(key).matches()) {
          ErrorReporter.rejectArgument("Key is not in the browser press allowlist.");
          return;
        }
        WebView view = activeWebView();
        // The last '+'-separated token is the key, and earlier tokens are ORed into metaState. For
        // example, "Control+Shift+A" gives META_CTRL_ON | META_SHIFT_ON with the key "A".
        String[] tokens = key.split("\\+");
        String main = tokens[tokens.length - 1];
        int metaState = 0;
        for (int index = 0; index < tokens.length - 1; index++) {
          metaState |= switch (tokens[index]) {
            case "Control" -> KeyEvent.META_CTRL_ON;
            case "Alt" -> KeyEvent.META_ALT_ON;
            case "Shift" -> KeyEvent.META_SHIFT_ON;
            case "Meta" -> KeyEvent.META_META_ON;
            default -> 0;
          };
        }
        int keyCode =
            switch (main) {
      case "Enter" -> KeyEvent.KEYCODE_ENTER;
      case "Tab" -> KeyEvent.KEYCODE_TAB;
      case "Escape" -> KeyEvent.KEYCODE_ESCAPE;
      case "Backspace" -> KeyEvent.KEYCODE_DEL;
      case "Delete" -> KeyEvent.KEYCODE_FORWARD_DEL;
      case "Space" -> KeyEvent.KEYCODE_SPACE;
      case "ArrowUp" -> KeyEvent.KEYCODE_DPAD_UP;
      case "ArrowDown" -> KeyEvent.KEYCODE_DPAD_DOWN;
      case "ArrowLeft" -> KeyEvent.KEYCODE_DPAD_LEFT;
      case "ArrowRight" -> KeyEvent.KEYCODE_DPAD_RIGHT;
      case "PageUp" -> KeyEvent.KEYCODE_PAGE_UP;
      case "PageDown" -> KeyEvent.KEYCODE_PAGE_DOWN;
      case "Home" -> KeyEvent.KEYCODE_MOVE_HOME;
      case "End" -> KeyEvent.KEYCODE_MOVE_END;
      default -> {
        // Android's KEYCODE_F1 to KEYCODE_F12 are consecutive, so "F5" maps to KEYCODE_F1 + 4. A
        // lone "F" does not match this pattern and resolves to KEYCODE_F below.
        if (Pattern.compile("F(?:[1-9]|1[0-2])").matcher(main).matches()) {
          yield KeyEvent.KEYCODE_F1 + Integer.parseInt(main.substring(1)) - 1;
        }
        // Single letters and digits map by name, so "a" becomes KEYCODE_A and "7" becomes
        // KEYCODE_7.
        String androidName =
            "KEYCODE_" + main.toUpperCase(Locale.ROOT);
        int code = KeyEvent.keyCodeFromString(androidName);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
          ErrorReporter.rejectArgument("Key is unsupported by Android.");
          yield 0;
        }
        yield code;
      }
            };
        // KEYCODE_UNKNOWN is 0, so this stops the branch when the rejection above returns
        // normally.
        if (keyCode == 0) {
          return;
        }
        long time = SystemClock.uptimeMillis();
        // Down and up share one timestamp and a repeat count of 0, which forms a single key press.
        view.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0, metaState));
        view.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_UP, keyCode, 0, metaState));
        // Waiting for the load afterward covers keys such as Enter that can submit a form or start
        // a navigation.
        awaitLoad(view, null);
      }
      default ->
          completeActive(
              EmojiInitCallback.errorResult("Browser command is unsupported on Android: " + kind));
    }
  }

  /**
   * Captured ids let asynchronous steps compare against activeCommand later through isActive.
   */
  public final String activeCommandId() {
    BrowserCommand active = activeCommand;
    if (active == null) {
      ErrorReporter.rejectState("Android browser has no active command.");
      return null;
    }
    return active.id;
  }

  public final WebView activeWebView() {
    WebView view = browser.presentation.activeView;
    if (view == null) {
      ErrorReporter.rejectState("Android browser has no active tab.");
    }
    return view;
  }

  /**
   * The tab is first checked 200 ms later, with a deadline 20 seconds from now that AwaitTabTask
   * carries.
   */
  public final void awaitTab(WebView view) {
    String commandId = activeCommandId();
    long deadline = SystemClock.uptimeMillis() + 20_000;
    handler.postDelayed(
        new AwaitTabTask(this, commandId, view, deadline),
        200);
  }

  /**
   * The same 200 ms first delay and 20-second deadline apply, with previousUrl passed through to
   * ActionPollTask.
   */
  public final void awaitLoad(WebView view, String previousUrl) {
    String commandId = activeCommandId();
    long deadline = SystemClock.uptimeMillis() + 20_000;
    handler.postDelayed(
        new ActionPollTask(this, commandId, view, previousUrl, deadline),
        200);
  }

  /**
   * While progress is below 100 and the deadline has not passed, this re-posts itself every 100
   * ms. If the command stops being active, the chain ends silently. Reaching 100 replies with a
   * snapshot or the state; hitting the deadline first replies with a timeout error.
   */
  public final void pollLoad(
      String commandId, WebView view, String previousUrl, boolean waitForChange, long deadline) {
    if (!isActive(commandId)) {
      return;
    }
    if (view.getProgress() < 100 && SystemClock.uptimeMillis() < deadline) {
      handler.postDelayed(
          () -> pollLoad(commandId, view, previousUrl, waitForChange, deadline),
          100);
      return;
    }
    if (view.getProgress() < 100) {
      completeActive(EmojiInitCallback.errorResult("Android browser page load timed out."));
    } else if (waitForChange) {
      collectSnapshot(new SnapshotConsumer(this));
    } else {
      sendState(previousUrl);
    }
  }

  public final void sendState(String previousUrl) {
    collectSnapshot(new StateConsumer(previousUrl, this));
  }

  /**
   * The script first strips old ref tags so that refs always restart at e1. It then walks up to
   * 200 visible interactive elements, skipping those with display none, visibility hidden, zero
   * opacity, an empty rectangle or aria-hidden. Elements without a role get one from their tag: a
   * checkbox input becomes "checkbox", an email input "textbox", and a div keeps "div". The name
   * comes from the first non-empty of aria-label, labels, alt, title, innerText, placeholder, then
   * value. Password values are never included.
   */
  public final void collectSnapshot(Consumer callback) {
    WebView view = activeWebView();
    evaluateScript(
        view,
        """
        (function(){
          try {
            const refAttribute = 'data-prism-agent-ref';
            document.querySelectorAll('[' + refAttribute + ']').forEach(
              element => element.removeAttribute(refAttribute)
            );
            const selector = [
              'a[href]', 'button', 'input:not([type="hidden"])', 'textarea',
              'select', 'summary', '[role]', '[contenteditable="true"]',
              '[tabindex]:not([tabindex="-1"])', '[onclick]'
            ].join(',');
            const elements = [];
            const candidates = document.querySelectorAll(selector);
            for (const element of candidates) {
              if (elements.length >= 200) break;
              const style = getComputedStyle(element);
              const rect = element.getBoundingClientRect();
              if (
                style.display === 'none' || style.visibility === 'hidden' ||
                Number(style.opacity) === 0 || rect.width <= 0 || rect.height <= 0 ||
                element.getAttribute('aria-hidden') === 'true'
              ) continue;
              const ref = 'e' + (elements.length + 1);
              element.setAttribute(refAttribute, ref);
              const tag = element.tagName.toLowerCase();
              const type = String(element.getAttribute('type') || '').toLowerCase();
              let role = element.getAttribute('role') || '';
              if (!role) {
                if (tag === 'a') role = 'link';
                else if (tag === 'button') role = 'button';
                else if (tag === 'select') role = 'combobox';
                else if (tag === 'textarea') role = 'textbox';
                else if (tag === 'input') {
                  role = ['checkbox', 'radio'].includes(type) ? type : 'textbox';
                } else role = tag || 'interactive';
              }
              const labels = element.labels
                ? Array.from(element.labels).map(label => label.innerText).join(' ')
                : '';
              const rawName =
                element.getAttribute('aria-label') || labels ||
                element.getAttribute('alt') || element.getAttribute('title') ||
                element.innerText || element.getAttribute('placeholder') ||
                (type === 'password' ? '' : element.value) || '';
              const item = {
                ref,
                role: String(role).slice(0, 64),
                name: String(rawName).replace(/ +/g, ' ').trim().slice(0, 300)
              };
              if (type !== 'password' && typeof element.value === 'string') {
                item.value = element.value.slice(0, 500);
              }
              if (element.disabled || element.getAttribute('aria-disabled') === 'true') {
                item.disabled = true;
              }
              if (typeof element.checked === 'boolean') item.checked = element.checked;
              elements.push(item);
            }
            return JSON.stringify({
              url: String(location.href || '').slice(0, 16384),
              title: String(document.title || '').replace(/ +/g, ' ').trim().slice(0, 500),
              elements,
              viewport: {
                width: Math.max(1, Math.round(innerWidth || 1)),
                height: Math.max(1, Math.round(innerHeight || 1))
              },
              scroll: { x: Number(scrollX || 0), y: Number(scrollY || 0) }
            });
          } catch (error) {
            return JSON.stringify({error: String(error && error.message || error).slice(0, 1000)});
          }
        })()
        """,
        new SnapshotCallback(this, view, callback, (byte) 0));
  }

  /**
   * Used for scripts that answer with {ok, content} or {error}. ClickResultCallback variant 1
   * turns that answer into the command result.
   */
  public final void runScript(String script) {
    WebView view = activeWebView();
    evaluateScript(view, script, new ClickResultCallback(this, view, (byte) 1));
  }

  /**
   * The command id is captured before evaluation so that EvalCallback can tie the late answer to
   * this command. If evaluateJavascript throws, the callback gets the error message and a null
   * value, but only while the command is still active.
   */
  public final void evaluateScript(WebView view, String script, ScriptCallback callback) {
    String commandId = activeCommandId();
    try {
      view.evaluateJavascript(
          script,
          new EvalCallback(this, commandId, callback));
    } catch (Throwable exception) {
      if (isActive(commandId)) {
        callback.onResult(EmojiInitCallback.errorMessage(exception), null);
      }
    }
  }

  /**
   * A stale or mismatched id is ignored, so a late timeout or callback cannot end a newer command.
   * activeCommand must be cleared before startNext, which refuses to start while a command is
   * active.
   */
  public final void finish(String commandId, JSONObject result) {
    BrowserCommand active = activeCommand;
    if (active == null || !CommonUtils.areEqual(commandId, active.id)) {
      return;
    }
    if (timeout != null) {
      handler.removeCallbacks(timeout);
    }
    timeout = null;
    activeCommand = null;
    String id = active.id;
    // remove returns true only for a cancelled id, which both consumes the mark and suppresses the
    // reply.
    if (!cancelledIds.remove(id) && !closed) {
      active.callback.presentation.sendResult(id, result);
    }
    startNext();
  }

  public final void completeActive(JSONObject result) {
    BrowserCommand active = activeCommand;
    if (active == null) {
      return;
    }
    finish(active.id, result);
  }

  /**
   * Late timers and callbacks use this check to tell whether their command is still the one
   * running.
   */
  public final boolean isActive(String commandId) {
    return !closed
        && activeCommand != null
        && CommonUtils.areEqual(commandId, activeCommand.id);
  }

  /**
   * Coordinates are in page units and must lie in the half-open range from 0 to the given width
   * and height. They are then scaled to view pixels: for example, x 200 on a 400-wide page over a
   * 1,080-pixel view becomes 540. The up event is stamped 40 ms after the down. recycle in finally
   * returns both pooled events even if dispatching throws.
   */
  public static void dispatchClick(WebView view, double x, double y, double width, double height) {
    if (width <= 0
        || height <= 0
        || x < 0
        || y < 0
        || x >= width
        || y >= height) {
      ErrorReporter.rejectArgument("Click coordinates are outside the browser viewport.");
      return;
    }
    float scaledX = (float) (x * view.getWidth() / width);
    float scaledY = (float) (y * view.getHeight() / height);
    long time = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, scaledX, scaledY, 0);
    down.setSource(InputDevice.SOURCE_TOUCHSCREEN);
    MotionEvent up =
        MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, scaledX, scaledY, 0);
    up.setSource(InputDevice.SOURCE_TOUCHSCREEN);
    try {
      view.dispatchTouchEvent(down);
      view.dispatchTouchEvent(up);
    } finally {
      down.recycle();
      up.recycle();
    }
  }
}
