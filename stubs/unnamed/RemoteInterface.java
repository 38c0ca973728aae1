// Stands in for Room's IMultiInstanceInvalidationCallback AIDL interface.
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteInterface extends IInterface {
    String DESCRIPTOR = "androidx.room.IMultiInstanceInvalidationCallback";

    void sendStrings(String[] tables) throws RemoteException;
}
