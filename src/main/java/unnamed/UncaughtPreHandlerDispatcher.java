/*
 * On API levels 26 and 27 only, finds Thread's getUncaughtExceptionPreHandler by reflection,
 * caches the result, and passes the exception and the current thread to the handler it returns. On
 * other levels, or when the method or handler is missing, nothing happens.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class UncaughtPreHandlerDispatcher extends BaseContextElement implements ContextElement {

    // Holds this instance until the pre-handler lookup has run, then the found method or null
    private volatile Object _preHandler;

    public UncaughtPreHandlerDispatcher() {
        super(CallNotificationHelper.key);
        // The instance itself marks "not yet looked up", because null is kept for a lookup that
        // found nothing usable.
        this._preHandler = this;
    }

    public final void handleException(Throwable exception) throws IllegalAccessException, InvocationTargetException {
        if (26 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 28) {
            Method accessible = null;
            Method getter = null;
            Object cached = this._preHandler;
            if (cached != this) {
                getter = (Method) cached;
            } else {
                try {
                    Method found =
                            Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", null);
                    // The method is only used when it is both public and static; otherwise null is
                    // cached.
                    if (Modifier.isPublic(found.getModifiers())
                            && Modifier.isStatic(found.getModifiers())) {
                        accessible = found;
                    }
                    getter = accessible;
                } catch (Throwable unused) {
                }
                // Caching even a null result means the reflective lookup runs at most once per
                // instance after it completes, though concurrent first calls may each run it.
                this._preHandler = getter;
            }
            // Invoked as a static method with no arguments.
            Object handlerObject = getter != null ? getter.invoke(null, null) : null;
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler =
                    handlerObject instanceof Thread.UncaughtExceptionHandler
                            ? (Thread.UncaughtExceptionHandler) handlerObject
                            : null;
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
