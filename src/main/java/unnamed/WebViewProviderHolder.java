/*
 * Builds the shared factory once, during class initialization, from the handler that
 * WebViewGlueLoader returns. Any reflective failure other than a missing class is rethrown, which
 * surfaces from the static initializer as ExceptionInInitializerError and leaves the class
 * unusable.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public abstract class WebViewProviderHolder {
   public static final WebViewProviderFactory factory;

   static {
      WebViewProviderFactory providerFactory;
      createFactory: {
         InvocationHandler handler;
         try {
            handler = WebViewGlueLoader.loadHandler();
         } catch (ClassNotFoundException exception) {
            // the boundary classes are missing, so a fallback factory is used
            providerFactory = new CallNotificationHelper((byte) 8);
            break createFactory;
         } catch (IllegalAccessException exception) {
            throw new RuntimeException(exception);
         } catch (InvocationTargetException exception) {
            throw new RuntimeException(exception);
         } catch (NoSuchMethodException exception) {
            throw new RuntimeException(exception);
         }

         // The handler is passed with the boundary interface to createProxy, and the result is
         // wrapped as a kind-13 ProviderWrapper.
         providerFactory = new ProviderWrapper(CoroutineUtilsHelper.createProxy(WebViewProviderFactoryBoundaryInterface.class, handler), (byte) 13);
      }

      factory = providerFactory;
   }
}
