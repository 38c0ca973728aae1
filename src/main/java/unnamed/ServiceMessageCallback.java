package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import prism4.ai.by.lawestro.AgentBrowserService;

/**
 * Handles the live view's messages on the service's main thread. A failing request is answered
 * with message 104 carrying the error.
 */
public final class ServiceMessageCallback implements Handler.Callback {
    public final AgentBrowserService service;
    public final byte kind;

    public ServiceMessageCallback(AgentBrowserService service, byte kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Only RuntimeException is caught. It is answered to replyTo with the session and request
        // ids taken from the message data.
        try {
            switch (message.what) {
                case 1:
                    service.handleOpen(message);
                    break;
                case 2:
                    service.handleResize(message);
                    break;
                case 3:
                    // Validated first, so an invalid request throws and gets an error reply before
                    // the host is detached.
                    service.validateRequest(message);
                    service.detachHost(true);
                    break;
                case 4:
                    service.handleCommand(message);
                    break;
                case 5:
                    service.handleTouch(message);
                    break;
                case 6:
                    // Validated first, so an invalid request never resets control.
                    service.validateRequest(message);
                    AgentBrowserPresentation browser = service.browser;
                    if (browser != null) {
                        browser.resetControl();
                    }
                    break;
                default:
                    // Unknown codes are only reported; the sender gets no reply.
                    ErrorReporter.reportWarning("Android browser message is unsupported.");
                    break;
            }
        } catch (RuntimeException error) {
            Bundle data = message.getData();
            AgentBrowserService.sendError(message.replyTo, data.getString("sessionId"), data.getString("requestId"),
                    LiveBrowserHelpers.errorMessage(error));
        }
        // Always true: every message counts as handled, so the Handler's own handleMessage never
        // runs.
        return true;
    }
}
