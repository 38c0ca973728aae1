package unnamed;

import android.content.DialogInterface;

import prism4.ai.by.lawestro.AgentBrowserService;

/** A dismissed presentation that is still the current browser ends the service. */
public final class BrowserDismissListener implements DialogInterface.OnDismissListener {
    public final AgentBrowserService service;
    public final AgentBrowserPresentation presentation;
    public final byte kind;

    public BrowserDismissListener(AgentBrowserService service, AgentBrowserPresentation presentation, byte kind) {
        this.service = service;
        this.presentation = presentation;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A service already destroyed, or a presentation already replaced by a newer one, must not
        // shut the service down again.
        if (!service.destroyed && service.browser == presentation) {
            service.shutdown();
        }
    }
}
