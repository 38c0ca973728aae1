package unnamed;

import android.webkit.DownloadListener;

/** Tabs never download files; the attempt is only logged. */
public final class TabDownloadListener implements DownloadListener {
    public final AgentBrowserPresentation presentation;

    public TabDownloadListener(AgentBrowserPresentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        // Nothing is started or saved, and the url and its details are not logged.
        AgentBrowserPresentation.logInfo("A download was blocked; Agent Browser does not save files.");
    }
}
