package unnamed;

import android.app.NotificationManager;
import android.app.Service;
import android.media.AudioManager;
import android.os.Vibrator;

import kotlin.jvm.functions.Function0;

/** Looks up one system service of the ringing service for its lazy holders. */
public final class ServiceSupplier implements Function0<Object> {
    public final Service service;
    public final byte kind;

    public ServiceSupplier(Service service, byte kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        // Kind 0 gives the vibrator and 1 the audio manager; any other value gives the
        // notification manager. The lookup may return null.
        switch (kind) {
            case 0:
                return service.getSystemService(Vibrator.class);
            case 1:
                return service.getSystemService(AudioManager.class);
            default:
                return service.getSystemService(NotificationManager.class);
        }
    }
}
