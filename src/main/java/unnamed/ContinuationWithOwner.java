package unnamed;

import kotlin.Unit;

/**
 * Wraps a waiter on SuspendLock. Every call except suspendRun passes straight to the delegate, and
 * suspendRun also clears the lock's owner.
 */
public final class ContinuationWithOwner implements CancellableTarget, WaitingHandle {
  public final SuspendLock owner;
  public final ContinuationHandle delegate;

  public ContinuationWithOwner(SuspendLock owner, ContinuationHandle delegate) {
    this.owner = owner;
    this.delegate = delegate;
  }

  @Override
  public final void onEvent(QueueSegment contextView, int sequence) {
      this.delegate.onEvent(contextView, sequence);
  }

  @Override
  public final void resume(Object obj) {
      this.delegate.resume(obj);
  }

  @Override
  public final SlotState suspendRun(Object input, CancelHandler link) {
      // The cast requires the resumed value to be Unit.
      Unit intrinsic = (Unit) input;
      SuspendLock lock = this.owner;
      // The handler is given this wrapper rather than the bare delegate.
      UnlockHandler handler = new UnlockHandler(lock, this);
      SlotState suspendRun = this.delegate.suspendRun(intrinsic, handler);
      // A non-null state means the delegate accepted the wait, so the lock no longer records an
      // owner.
      if (suspendRun != null) {
          // Clears the owner recorded on the lock.
          SuspendLock.OWNER.set(lock, null);
      }
      return suspendRun;
  }

  @Override
  public final ExecutionContext getContext() {
      // Shares the delegate's context so resumption behaves as if the delegate were called
      // directly.
      return this.delegate.context;
  }

  @Override
  public final void resumeWith(Object obj) {
      this.delegate.resumeWith(obj);
  }
}
