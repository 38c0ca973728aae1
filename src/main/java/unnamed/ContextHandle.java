package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import kotlin.jvm.functions.Function0;

/**
 * Kind 0 answers whether the app may use shared storage: storage must be mounted and, from API 30,
 * all-files access granted, or before that both legacy storage permissions.
 */
public final class ContextHandle implements Function0<Boolean> {
    public final Context context;
    public final byte kind;

    public ContextHandle(Context context, byte kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Boolean invoke() {
        // Unmounted or read-only storage fails at once. MEDIA_MOUNTED_READ_ONLY is not accepted.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        // From API 30 only all-files access counts, and the legacy permissions are not consulted.
        if (Build.VERSION.SDK_INT >= 30) {
            return Environment.isExternalStorageManager();
        }
        // Read and write must both be granted. Either one alone gives false.
        return CoroutineUtilsHelper.checkAppOpPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && CoroutineUtilsHelper.checkAppOpPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
