/*
 * Ensures a completion handler runs at most once on cancellation, however many threads call
 * cancelWith. A compare-and-swap on _invoked$volatile from 0 to 1, through the field offset found
 * at class load, decides the single winner.
 */
package unnamed;

public final class OnceCancelHandler extends JobCancellingNode {

	public static final long INVOKED_OFFSET;
	public final CompletionHandler handler;
	private volatile int _invoked$volatile;

	@Override
	public final boolean isCancellable() {
		return true;
	}

	@Override
	public final void cancelWith(Throwable cause) {
		// the handler runs only for the first caller
		if (!UnsafeAccess.UNSAFE.compareAndSwapInt(this, INVOKED_OFFSET, 0, 1)) {
			return;
		}
		handler.h(cause);
	}


	static {
		try {
			// A failed field lookup is rethrown unchecked from the static initializer, so the
			// class fails to load.
			INVOKED_OFFSET = UnsafeAccess.UNSAFE.objectFieldOffset(OnceCancelHandler.class.getDeclaredField("_invoked$volatile"));
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public OnceCancelHandler(CompletionHandler handler) {
		this.handler = handler;
		this._invoked$volatile = 0;
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
