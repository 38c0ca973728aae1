/*
 * Base Binder stub whose incoming transactions are dispatched according to the byte kind fixed at
 * construction. Kind 1 enforces the interface token and defers to onLocalTransact, which
 * subclasses override. Kind 0 treats the object as a SignInCallbackStub: it reads each code's
 * typed arguments, and for code 8 posts the response to the stub's handler. Any other kind treats
 * the object as an AppUpdateServiceCallback and forwards an optional Bundle to onRequestInfo for
 * code 2 or to onCompleteUpdate for code 3.
 */
package unnamed;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class BaseStub extends Binder implements IInterface {
    /**
     * Selects the branch in onTransact: 0 for sign-in callbacks, 1 for subclass dispatch through
     * onLocalTransact, and any other value for app-update callbacks.
     */
    public final byte kind;

    /**
     * Sets kind 1 and attaches this object under the descriptor, so queryLocalInterface with the
     * same descriptor returns this instance in-process instead of a proxy.
     */
    public BaseStub(String descriptor) {
        super();
        kind = 1;
        attachInterface(this, descriptor);
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    /**
     * Returning false means the code was not handled, and onTransact reports that to Binder
     * unchanged.
     */
    public boolean onLocalTransact(int code, Parcel data, Parcel reply) {
        return false;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        byte kind = this.kind;
        boolean handled = false;
        boolean result = true;
        switch (kind) {
            case 0:
                {
                    // codes above the last user call transaction are handled by Binder itself
                    if (code > 16777215) {
                        if (super.onTransact(code, data, reply, flags)) {
                            return true;
                        }
                    } else {
                        // enforceInterface throws SecurityException if the caller's interface
                        // token does not match this stub's descriptor.
                        data.enforceInterface(getInterfaceDescriptor());
                    }
                    // A kind-0 instance must be a SignInCallbackStub, otherwise this cast throws
                    // ClassCastException.
                    SignInCallbackStub callbacks = (SignInCallbackStub) this;
                    switch (code) {
                        // Codes 3, 4, 6, 7 and 9 only read and validate their arguments; the
                        // values read are not passed on anywhere.
                        case 3:
                            {
                                ResultInfo resultInfo = (ResultInfo) ParcelReader.readTyped(data, ResultInfo.CREATOR);
                                ResultExtras resultExtras = (ResultExtras) ParcelReader.readTyped(data,
                                        ResultExtras.CREATOR);
                                ParcelReader.enforceNoDataAvail(data);
                                break;
                            }
                        case 4:
                            {
                                Status status = (Status) ParcelReader.readTyped(data, Status.CREATOR);
                                ParcelReader.enforceNoDataAvail(data);
                                break;
                            }
                        case 6:
                            {
                                Status status = (Status) ParcelReader.readTyped(data, Status.CREATOR);
                                ParcelReader.enforceNoDataAvail(data);
                                break;
                            }
                        case 7:
                            {
                                Status status = (Status) ParcelReader.readTyped(data, Status.CREATOR);
                                GoogleSignInAccount account = (GoogleSignInAccount) ParcelReader.readTyped(data,
                                        GoogleSignInAccount.CREATOR);
                                ParcelReader.enforceNoDataAvail(data);
                                break;
                            }
                        case 8:
                            {
                                SignInResponse response = (SignInResponse) ParcelReader.readTyped(data,
                                        SignInResponse.CREATOR);
                                ParcelReader.enforceNoDataAvail(data);
                                // Incoming transactions run on a binder thread, so the response is
                                // wrapped in a task tagged 19 and posted to the stub's handler to
                                // be processed on that handler's looper.
                                PostedTask task = new PostedTask(callbacks, response, (byte) 19);
                                callbacks.handler.post(task);
                                break;
                            }
                        case 9:
                            {
                                CallbackResult callbackResult = (CallbackResult) ParcelReader.readTyped(data,
                                        CallbackResult.CREATOR);
                                ParcelReader.enforceNoDataAvail(data);
                                break;
                            }
                        // An unknown code returns false without writing anything to the reply.
                        default:
                            return handled;
                    }
                    // Writing the no-exception marker lets the caller's readException succeed for
                    // every recognised code.
                    reply.writeNoException();
                    return true;
                }
            case 1:
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return result;
                    }
                } else {
                    data.enforceInterface(getInterfaceDescriptor());
                }
                result = onLocalTransact(code, data, reply);
                return result;
            default:
                {
                    if (code > 16777215) {
                        if (super.onTransact(code, data, reply, flags)) {
                            return true;
                        }
                    } else {
                        data.enforceInterface(getInterfaceDescriptor());
                    }
                    AppUpdateServiceCallback callback = (AppUpdateServiceCallback) this;
                    Parcelable absent = null;
                    // Code 2 goes to onRequestInfo, code 3 to onCompleteUpdate, and any other code
                    // returns false.
                    if (code != 2) {
                        if (code != 3) {
                            return handled;
                        }
                        Parcelable.Creator<Bundle> creator = Bundle.CREATOR;
                        int holderValue = LoaderHolder.value;
                        // The leading int is a presence flag: nonzero means a Bundle follows, zero
                        // means the callback receives null.
                        Bundle bundle = (Bundle) (data.readInt() != 0 ? (Parcelable) creator.createFromParcel(data)
                                : absent);
                        int dataAvail = data.dataAvail();
                        // Leftover bytes after the Bundle are rejected, with the unread count in
                        // the exception message.
                        if (dataAvail > 0) {
                            throw new BadParcelableException(StringConcats.withPrefix(dataAvail,
                                    "Parcel data not fully consumed, unread size: "));
                        }
                        callback.onCompleteUpdate(bundle);
                    } else {
                        Parcelable.Creator<Bundle> creator = Bundle.CREATOR;
                        int holderValue = LoaderHolder.value;
                        Bundle bundle = (Bundle) (data.readInt() != 0 ? (Parcelable) creator.createFromParcel(data)
                                : absent);
                        int dataAvail = data.dataAvail();
                        if (dataAvail > 0) {
                            throw new BadParcelableException(StringConcats.withPrefix(dataAvail,
                                    "Parcel data not fully consumed, unread size: "));
                        }
                        callback.onRequestInfo(bundle);
                    }
                    // No no-exception marker is written for these codes; returning true only tells
                    // Binder the code was handled.
                    return true;
                }
        }
    }

    /**
     * Unlike the descriptor constructor, this one attaches no interface and lets the caller pick
     * the dispatch kind.
     */
    public BaseStub(byte kind) {
        super();
        this.kind = kind;
    }
}
