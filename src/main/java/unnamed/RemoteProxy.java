/*
 * Client-side Binder proxy that sends a string array as one-way transaction code 1, headed by
 * RemoteInterface.DESCRIPTOR so the receiver can check the interface.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteProxy implements RemoteInterface {
   public IBinder remote;

   @Override
   public final IBinder asBinder() {
      return this.remote;
   }

   @Override
   public final void sendStrings(String[] value) throws RemoteException {
      Parcel parcel0 = Parcel.obtain();

      try {
         parcel0.writeInterfaceToken(RemoteInterface.DESCRIPTOR);
         parcel0.writeStringArray(value);
         // One-way call: no reply parcel.
         this.remote.transact(1, parcel0, null, 1);
      }
      finally {
         // Recycling in finally returns the parcel even when transact throws.
         parcel0.recycle();
      }

   }
}
