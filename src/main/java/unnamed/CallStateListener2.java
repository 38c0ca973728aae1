package unnamed;

import android.content.Context;

/**
 * Callback surface for call state. Implementations decide whether to accept an action, handle a
 * request, or remove one.
 */
public interface CallStateListener2 {
    void dispatch(CallEvent callEvent);

    boolean isReady();

    void reset();

    void notifyState(CallInfo callInfo, boolean isInCall);

    boolean accept(CallAction callAction);

    boolean canHandle(CallRequest callRequest);

    boolean canRemove(CallRequest callRequest);

    void init(Context context, CallInfo callInfo);
}
