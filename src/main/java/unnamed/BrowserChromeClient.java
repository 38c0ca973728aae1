/*
 * Chrome client for a multi-tab browser surface: closing and opening windows is routed to the
 * presentation's tab list, a received title triggers pushState, and every permission or
 * file-chooser request is refused with a logged notice. The getClass calls on parameters serve as
 * null checks that throw before any state is touched.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;

public final class BrowserChromeClient extends WebChromeClient {
   public final AgentBrowserPresentation presentation;

   public BrowserChromeClient(AgentBrowserPresentation presentation) {
      super();
      this.presentation = presentation;
   }

    @Override
    public void onCloseWindow(WebView view) {
      view.getClass();

      ArrayList webViews = this.presentation.webViews;
      if (webViews.contains(view)) {
         int tabCount = webViews.size();
         // the last remaining tab is never closed
         if (tabCount > 1) {
            // This is read before destroyTab so the decision reflects the view's status when the
            // close began; only an active tab's closing leads to selecting the last tab.
            boolean wasActive = view == this.presentation.activeView;
            this.presentation.destroyTab(view);
            if (wasActive) {
               this.presentation.selectLastTab();
            }
         }
      }

   }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      view.getClass();
      resultMsg.getClass();
      // At 32 open tabs, returning false declines the popup and no WebView is created.
      if (this.presentation.webViews.size() >= 32) {
         AgentBrowserPresentation.logInfo("A website tried to exceed the 32-tab safety limit.");
         return false;
      } else {
         WebView newTab = this.presentation.createTab((String)null);
         Object transport = resultMsg.obj;
         transport.getClass();
         ((WebView.WebViewTransport)transport).setWebView(newTab);
         // The new tab must be placed in the transport before the message is sent, since sending
         // hands the popup's content to that WebView.
         resultMsg.sendToTarget();
         Handler mainHandler = this.presentation.mainHandler;
         // The task is posted to the main handler rather than run inline, so it executes after
         // this callback returns.
         Runnable task = new SwitchRunnable(this.presentation, newTab, view, (byte) 4);
         mainHandler.post(task);
         return true;
      }
   }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
      request.getClass();
      request.deny();
      AgentBrowserPresentation.logInfo("A website permission was blocked; Agent Browser never grants device access silently.");
   }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      view.getClass();
      title.getClass();
      this.presentation.pushState();
   }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
      webView.getClass();
      filePathCallback.getClass();
      fileChooserParams.getClass();
      // Passing null cancels the chooser, and returning true tells WebView the callback has been
      // answered.
      filePathCallback.onReceiveValue((Object)null);
      AgentBrowserPresentation.logInfo("File upload requires opening orbitdesk.example and explicit user interaction.");
      return true;
   }
}
