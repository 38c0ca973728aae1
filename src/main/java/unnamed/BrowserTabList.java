package unnamed;

import android.webkit.WebView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The presentation's tab list as the commands and the service see it. */
public final class BrowserTabList {
    public final AgentBrowserPresentation presentation;
    public final byte kind;

    public BrowserTabList(AgentBrowserPresentation presentation, byte kind) {
        this.presentation = presentation;
        this.kind = kind;
    }

    public JSONArray tabsJson() {
        return describeTabs();
    }

    /** Every tab in creation order with its id, url (at most 4096), title (at most 256) and whether it is active. */
    public JSONArray describeTabs() {
        JSONArray tabs = new JSONArray();
        // Raw entries are cast, so the map must hold tab id keys and WebView values.
        for (Object item : presentation.tabsById.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            WebView view = (WebView) entry.getValue();
            try {
                tabs.put(new JSONObject()
                        .put("id", entry.getKey())
                        .put("url", PhoneControlKind.truncate(4096, view.getUrl()))
                        .put("title", PhoneControlKind.truncate(256, view.getTitle()))
                        .put("active", view == presentation.activeView));
            } catch (JSONException e) {
                // Only invalid values such as non-finite numbers make put fail. The failure is
                // wrapped so callers need not declare JSONException.
                throw new IllegalStateException("Could not encode Android browser data.", e);
            }
        }
        return tabs;
    }

    /**
     * Closes the tab with the given id, or the active tab for null. The last tab is kept, as for
     * window.close. Returns the tab that is active afterwards.
     */
    public WebView closeTab(String tabId) {
        WebView view = tabId == null ? presentation.currentView() : (WebView) presentation.tabsById.get(tabId);
        if (view == null) {
            // The call is rejected for an unknown id, or for null when there is no current view.
            ErrorReporter.rejectArgument("Tab does not exist.");
            return null;
        }
        // With one tab left nothing is closed or pushed, and that same tab is returned.
        if (presentation.webViews.size() > 1) {
            // Captured before the tab is destroyed, because only closing the active tab changes
            // the selection.
            boolean wasActive = view == presentation.activeView;
            presentation.destroyTab(view);
            if (wasActive) {
                presentation.selectLastTab();
            }
            // State is pushed only when a tab was actually closed.
            presentation.pushState();
        }
        return presentation.currentView();
    }
}
