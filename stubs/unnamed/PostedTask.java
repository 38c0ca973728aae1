// Stands in for GMS sign-in's posted completion runnable: hands the sign-in response to the callbacks on the handler thread.
package unnamed;

public final class PostedTask implements Runnable {
    public final SignInCallbackStub callbacks;
    public final SignInResponse response;
    public final byte kind;

    public PostedTask(SignInCallbackStub callbacks, SignInResponse response, byte kind) {
        this.callbacks = callbacks;
        this.response = response;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
