package prism4.ai.by.lawestro;

import android.os.Bundle;

import unnamed.BridgeActivity;
import unnamed.Flags;
import unnamed.PhoneControlKind;

/**
 * The app's single activity: hosts the web app and its native plugins, and tells the agent
 * browser whether the app is on screen.
 */
public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(ActivityNotificationsPlugin.class);
        registerPlugin(AgentBrowserPlugin.class);
        registerPlugin(CallAudioRoutePlugin.class);
        registerPlugin(CallMediaPlugin.class);
        registerPlugin(CallNotificationsPlugin.class);
        registerPlugin(LocalFilesPlugin.class);
        registerPlugin(PhoneDownloadsPlugin.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // The flag is set before the plugins' start hooks run, so a live view rebuilt there
        // already sees the host as visible.
        Flags.hostVisible = true;
        PhoneControlKind.updateBrowserVisibility(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Flags.hostVisible = false;
        PhoneControlKind.updateBrowserVisibility(this);
    }
}
