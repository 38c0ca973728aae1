// Stands in for GMS sign-in's callbacks stub (ISignInCallbacks.Stub): the binder kind 0 of BaseStub.
package unnamed;

import android.os.Handler;

public abstract class SignInCallbackStub extends BaseStub {
    public Handler handler;

    public SignInCallbackStub() {
        super((byte) 0);
        attachInterface(this, "com.google.android.gms.signin.internal.ISignInCallbacks");
    }
}
