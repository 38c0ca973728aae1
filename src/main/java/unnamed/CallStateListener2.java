package unnamed;

import android.content.Context;

/**
 * Callback surface for call state. Implementations decide whether to accept an action, handle a
 * request, or remove one.
 */
public interface CallStateListener2 {
    void dispatch(ir callEvent);

    boolean isReady();

    void reset();

    void notifyState(xd0 callInfo, boolean isInCall);

    boolean accept(CallAction callAction);

    boolean canHandle(MenuEntry callRequest);

    boolean canRemove(MenuEntry callRequest);

    void init(Context context, xd0 callInfo);
}
